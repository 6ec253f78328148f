/*
 * One step of the add flow on the shared AddStepActivity layout. initData sets the picture and
 * text for powering on a battery camera. The button forwards the deviceId, type and isBind extras,
 * read by the base class, to the Wi-Fi setting screen.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceWifiSettingActivity;

/** Battery camera: power it on and put it in pairing mode, then set its Wi-Fi. */
public class AddBConfirmPowerActivity extends AddStepActivity {

    /**
     * These three extras are the ones AddStepActivity.initView reads back.
     */
    public static void start(Context context, String deviceId, int deviceType, boolean isBind) {
        Intent intent = new Intent(context, AddBConfirmPowerActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceType);
        intent.putExtra("isBind", isBind);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        getToolbar().setTittle(getResources().getString(R.string.add_battery_camera));
        stepImage.setImageResource(R.mipmap.ic_pair_power_on_q);
        stepText.setText(R.string.add_power_tips);
    }

    @Override
    protected void onNext() {
        AddDeviceWifiSettingActivity.start(this, deviceId, deviceType, isBind);
    }
}
