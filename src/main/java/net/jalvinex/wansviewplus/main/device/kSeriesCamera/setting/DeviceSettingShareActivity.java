package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting;

import android.content.Context;

/** The settings screen of a device shared with the account. */
public class DeviceSettingShareActivity extends DeviceSettingActivity {

    public static void start(Context context, String deviceId) {
        start(context, deviceId, DeviceSettingShareActivity.class);
    }
}
