/*
 * Looks up the camera in the device cache by the extra and fills labeled lines of the form "label:
 * value".
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting;

import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.device.Camera;

/**
 * The information of the camera named by the extra "deviceId" (opened from a type-1010 push).
 */
public class DeviceSettingInfoActivity extends BaseTittleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting_info;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(R.string.device_info_title);
        getToolbar().setLeftImg(R.mipmap.ic_back);
    }

    @Override
    protected void initData() {
        // A missing extra leaves this null, which string concatenation then shows as "null" in the
        // id line.
        String deviceId = getIntent().getStringExtra("deviceId");
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        ((TextView) findViewById(R.id.tv_device_id)).setText(getString(R.string.device_info_id) + ": " + deviceId);
        // The id line above comes from the extra and is shown even for a device not in the cache;
        // name and model need the cached camera and otherwise keep the layout's text.
        if (camera != null) {
            ((TextView) findViewById(R.id.tv_device_name)).setText(getString(R.string.device_info_name) + ": " + camera.aliasName);
            ((TextView) findViewById(R.id.tv_device_model)).setText(getString(R.string.device_info_model) + ": " + camera.deviceMode);
        }
    }
}
