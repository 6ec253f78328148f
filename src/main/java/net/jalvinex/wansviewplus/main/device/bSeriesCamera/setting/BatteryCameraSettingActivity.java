/*
 * Opens the device settings screen, inherited unchanged, under its own activity class, passing the
 * device id through the shared start helper as the "deviceId" extra.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.setting;

import android.content.Context;

import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;

/** The settings screen of a battery camera. */
public class BatteryCameraSettingActivity extends DeviceSettingActivity {

    public static void start(Context context, String deviceId, boolean fromList) {
        start(context, deviceId, BatteryCameraSettingActivity.class);
    }
}
