/*
 * The wait step of the cable flow. start copies the calling screen's extras, then sets the found
 * device's id and the cable flag. initData disables the button and runs a two-minute BindWatcher
 * for that id. A bind opens AddSuccessfullyActivity with an empty master id. A timeout opens
 * AddDeviceCableFailActivity rather than the shared failure screen. onDestroy stops the watcher.
 */
package net.jalvinex.wansviewplus.main.device.addDevice.cable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.addDevice.AddStepActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.BindWatcher;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.addDevice.AddSuccessfullyActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.PairingManager;
import net.jalvinex.wansviewplus.support.core.bean.DeviceSearchBean;

/** Cable pairing: waits for the camera found on the LAN to bind to the account (2 min). */
public class AddDeviceCableWaitingActivity extends AddStepActivity implements BindWatcher.Listener {
    private BindWatcher watcher;
    private boolean isCable;

    public static void start(Context context, DeviceSearchBean device, boolean isCable) {
        Intent intent = new Intent(context, AddDeviceCableWaitingActivity.class);
        // Copying first keeps the caller's type and isBind; the puts after it overwrite any
        // deviceId and isCable the caller had.
        if (context instanceof Activity) {
            intent.putExtras(((Activity) context).getIntent());
        }
        intent.putExtra("deviceId", device.getDeviceID());
        intent.putExtra("isCable", isCable);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        getToolbar().setTittle(getResources().getString(R.string.add_cable_confirm_nav));
        isCable = getIntent().getBooleanExtra("isCable", true);
        PairingManager pairingManager = PairingManager.getInstance(this);
        if (pairingManager.cableWaitingPage != null) {
            stepImage.setImageResource(pairingManager.cableWaitingPage.getValue());
        }
        // The text names the device id being waited for.
        stepText.setText(getString(R.string.add_gateway_control_tips, deviceId));
        nextButton.setEnabled(false);
        watcher = new BindWatcher(deviceId, this);
        // Because deviceId is set, only that camera counts, not any new device.
        watcher.start(120);
    }

    @Override
    public void onBound(String id) {
        AddSuccessfullyActivity.start(this, "", id, isBind, deviceType);
        finish();
    }

    @Override
    public void onTimeout() {
        AddDeviceCableFailActivity.start(this, isBind, deviceType);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        watcher.stop();
    }
}
