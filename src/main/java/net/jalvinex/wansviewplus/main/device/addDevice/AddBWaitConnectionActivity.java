/*
 * Shows a second-by-second countdown while a BindWatcher polls for the camera; both run for the
 * same number of seconds, taken from the intent. A bind opens AddSuccessfullyActivity with the
 * master id carried along. A timeout opens the failure screen through openFailure. onDestroy stops
 * both, so no poll or tick outlives the screen.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.addDevice.AddSuccessfullyActivity;

/**
 * Battery camera paired through a gateway: waits the seconds left of the pairing countdown for
 * the camera to show up in the account, then reports success or failure.
 */
public class AddBWaitConnectionActivity extends AddStepActivity implements BindWatcher.Listener {
    private String masterId;
    private BindWatcher watcher;
    private CountDownTimer timer;

    public static void start(Context context, String masterId, String deviceId, int secondsLeft, int pairType, boolean isBind) {
        Intent intent = new Intent(context, AddBWaitConnectionActivity.class);
        intent.putExtra("master", masterId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("seconds", secondsLeft);
        intent.putExtra("type", pairType);
        intent.putExtra("isBind", isBind);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        getToolbar().setTittle(getResources().getString(R.string.add_battery_camera));
        masterId = getIntent().getStringExtra("master");
        // A missing extra means 60 s, and anything below 1 is raised to 1, so the timer and the
        // watcher always get a positive span. For example, 0 becomes 1 s.
        int seconds = Math.max(getIntent().getIntExtra("seconds", 60), 1);
        stepImage.setImageResource(R.mipmap.ic_pair_waitting_q);
        // There is no manual next step; the outcome comes only from the watcher.
        nextButton.setEnabled(false);
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down. For example, 45500 ms left shows 45.
                stepText.setText(getString(R.string.add_waiting_tips, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
            }
        }.start();
        // This waits for the deviceId from the intent. If that id is empty, the first device not
        // already in the cache counts as bound.
        watcher = new BindWatcher(deviceId, this);
        watcher.start(seconds);
    }

    @Override
    public void onBound(String id) {
        AddSuccessfullyActivity.start(this, masterId, id, isBind, deviceType);
        finish();
    }

    @Override
    public void onTimeout() {
        openFailure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        watcher.stop();
        timer.cancel();
    }
}
