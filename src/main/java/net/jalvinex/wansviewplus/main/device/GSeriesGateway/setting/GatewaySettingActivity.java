/*
 * Opens the device settings screen for a gateway by passing this subclass to the three-argument
 * start helper that DeviceSettingActivity provides.
 */
package net.jalvinex.wansviewplus.main.device.GSeriesGateway.setting;

import android.content.Context;

import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;

/** The settings screen of a gateway. */
public class GatewaySettingActivity extends DeviceSettingActivity {

    public static void start(Context context, String deviceId) {
        start(context, deviceId, GatewaySettingActivity.class);
    }
}
