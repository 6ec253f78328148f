/*
 * Waits up to 120 seconds for the scanned device id to come online and bind, with the next button
 * disabled. BindWatcher calls back onBound, which opens the success screen and closes this one, or
 * onTimeout, which opens the failure screen. onDestroy stops the watcher.
 */
package net.jalvinex.wansviewplus.main.device.GSeriesGateway.addDevice;

import android.content.Context;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.addDevice.AddStepActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.BindWatcher;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.addDevice.AddSuccessfullyActivity;

/**
 * Gateway (type 14) whose id was read from its QR code: waits (2 min) for it to come online and
 * bind to the account, then success; else the failure screen (type 14).
 */
public class AddGControlActivity extends AddStepActivity implements BindWatcher.Listener {
    private BindWatcher watcher;

    public static void start(Context context, String deviceId, boolean isBind) {
        Intent intent = new Intent(context, AddGControlActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The type is fixed at 14 for every start from here.
        intent.putExtra("type", 14);
        intent.putExtra("isBind", isBind);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        getToolbar().setTittle(getResources().getString(R.string.add_device_gateway));
        stepImage.setImageResource(R.mipmap.ic_pair_waitting_q);
        stepText.setText(getString(R.string.add_gateway_control_tips, deviceId));
        // Disabled so the user cannot move on while the watcher is still waiting.
        nextButton.setEnabled(false);
        watcher = new BindWatcher(deviceId, this);
        // The start(120) call runs the watcher for 120 seconds.
        watcher.start(120);
    }

    @Override
    public void onBound(String id) {
        // The first argument is passed as an empty string. The device type comes from the extras
        // AddStepActivity read.
        AddSuccessfullyActivity.start(this, "", id, isBind, deviceType);
        // Finished so back from the success screen does not return to the waiting step.
        finish();
    }

    @Override
    public void onTimeout() {
        openFailure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped on destroy so no callback runs after the screen is gone.
        watcher.stop();
    }
}
