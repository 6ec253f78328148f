/*
 * Final step of the add flow. Shows the device's alias from the device cache, or its id when the
 * cache has none. It posts DeviceBindSuccessEvent only when the flow's isBind is true. The button
 * returns to the home screen, named by a class-name string.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.addDevice;

import android.content.Context;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceBindSuccessEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.addDevice.AddStepActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;

import org.greenrobot.eventbus.EventBus;

/**
 * The end of every add flow: the new device is bound (DeviceBindSuccessEvent: the device list
 * reloads, Home may offer cloud storage); the button goes back to the device list.
 */
public class AddSuccessfullyActivity extends AddStepActivity {

    /**
     * type and isBind are read back by AddStepActivity; deviceId names the bound device.
     */
    public static void start(Context context, String masterId, String deviceId, boolean isBind, int pairType) {
        Intent intent = new Intent(context, AddSuccessfullyActivity.class);
        intent.putExtra("master", masterId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("isBind", isBind);
        intent.putExtra("type", pairType);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        getToolbar().setTittle(getResources().getString(R.string.add_success_nav));
        stepImage.setImageResource(R.mipmap.ic_pair_success_q);
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        String name = camera != null && camera.aliasName != null ? camera.aliasName : deviceId;
        stepText.setText(getString(R.string.add_success_tips, name));
        nextButton.setText(R.string.common_done);
        if (isBind) {
            EventBus.getDefault().post(new DeviceBindSuccessEvent(deviceId));
        }
    }

    @Override
    protected void onNext() {
        Intent intent = new Intent().setClassName(this, "net.jalvinex.wansviewplus.main.home.HomeActivity");
        // CLEAR_TOP closes every screen above an existing home screen in the task, and SINGLE_TOP
        // reuses that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
