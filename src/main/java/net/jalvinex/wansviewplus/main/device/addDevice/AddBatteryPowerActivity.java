package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.content.Intent;

/** Battery camera added through a gateway: the same power-on step as AddBConfirmPowerActivity. */
public class AddBatteryPowerActivity extends AddBConfirmPowerActivity {

    public static void start(Context context, String deviceId, int deviceType, boolean isBind) {
        Intent intent = new Intent(context, AddBatteryPowerActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceType);
        intent.putExtra("isBind", isBind);
        context.startActivity(intent);
    }
}
