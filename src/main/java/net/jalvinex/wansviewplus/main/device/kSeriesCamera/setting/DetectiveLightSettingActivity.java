/*
 * Loads the cached camera named by the "deviceId" extra and shows its floodlight auto policy on a
 * switch. On each toggle it writes the new enable value into that cached config and sends the
 * whole config to the camera. On failure the value and the switch are put back. With no camera,
 * config or policy the switch is disabled, so the user cannot toggle it into the listener's
 * unchecked reads of those fields.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/**
 * Motion light: whether the floodlight switches on by motion (its auto policy), saved to the camera.
 */
public class DetectiveLightSettingActivity extends BaseTittleActivity {
    private SwitchCompat motionSwitch;
    private Camera camera;

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, DetectiveLightSettingActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detective_light_setting;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(R.string.set_motion_light);
        motionSwitch = findViewById(R.id.sc_motion_light);
    }

    @Override
    protected void initData() {
        camera = MainApplication.getInstance().getDeviceCache().get(getIntent().getStringExtra("deviceId"));
        if (camera == null || camera.floodlightConfig == null || camera.floodlightConfig.getAutoPolicy() == null) {
            motionSwitch.setEnabled(false);
            return;
        }
        motionSwitch.setChecked(camera.floodlightConfig.isAutoPolicyEnable());
    }

    @Override
    protected void initListener() {
        motionSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Skips when the policy already holds the value; this stops the rollback in onFail
            // from sending a second request when its setChecked fires this listener again.
            if (camera.floodlightConfig.getAutoPolicy().enable == (checked ? 1 : 0)) {
                return;
            }
            // Set before the request, so the config that is sent carries the new value.
            camera.floodlightConfig.getAutoPolicy().enable = checked ? 1 : 0;
            new DeviceApi(this).setFloodLightConfig(camera.deviceId, camera.floodlightConfig, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    ToastUtils.show(R.string.common_success);
                }

                @Override
                public void onFail(int errCode, String errInfo) {
                    // Restored before setChecked: a failed turn-on puts enable back to 0,
                    // setChecked(false) fires the listener with 0 == 0, and the listener returns.
                    camera.floodlightConfig.getAutoPolicy().enable = checked ? 0 : 1;
                    motionSwitch.setChecked(!checked);
                    ToastUtils.show(R.string.common_error);
                }
            });
        });
    }
}
