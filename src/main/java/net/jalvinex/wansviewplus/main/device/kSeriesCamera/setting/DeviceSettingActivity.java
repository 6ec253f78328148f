/*
 * Reads the cached camera named by the "deviceId" extra and fills the title, model and id from it.
 * For a camera the account owns, it shows and wires the share and maintenance rows, whose taps
 * open those screens with the device id. Subclasses reuse the same layout and open themselves
 * through the protected start with their own class.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;

/** A device's settings screen: the device's name, model and id; an own device can be shared and maintained. */
public class DeviceSettingActivity extends BaseTittleActivity {
    private Camera camera;

    public static void start(Context context, String deviceId) {
        start(context, deviceId, DeviceSettingActivity.class);
    }

    /**
     * Subclass start methods pass their own class here, so their screen gets the same "deviceId"
     * extra that initView reads.
     */
    protected static void start(Context context, String deviceId, Class<?> screen) {
        context.startActivity(new Intent(context, screen).putExtra("deviceId", deviceId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initView() {
        camera = MainApplication.getInstance().getDeviceCache().get(getIntent().getStringExtra("deviceId"));
        getToolbar().setTittle(DeviceInfoDictionary.getNameByDevice(camera));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        // With no cached camera the rows keep their layout state and get no click handler, so
        // onClickView reaches camera only through the rows wired below.
        if (camera != null) {
            ((TextView) findViewById(R.id.tv_device_model)).setText(camera.prodName);
            ((TextView) findViewById(R.id.tv_device_id)).setText(camera.deviceId);
            if (!camera.isShare()) {
                for (int row : new int[]{R.id.item_share, R.id.item_maintenance}) {
                    findViewById(row).setVisibility(View.VISIBLE);
                    findViewById(row).setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        if (v.getId() == R.id.item_share) {
            ShareDeviceActivity.Companion.start(this, camera.deviceId);
        } else if (v.getId() == R.id.item_maintenance) {
            MaintenanceActivity.start(this, camera.deviceId);
        }
    }
}
