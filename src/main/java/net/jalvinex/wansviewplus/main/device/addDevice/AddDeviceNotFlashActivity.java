/*
 * A help step on the shared step layout. The model's reset picture comes from PairingManager once
 * the type is set. The relabelled button runs the default onNext, which only finishes and so
 * returns to the previous screen.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.PairingManager;

/** Help when the camera's light does not flash: how to reset it; the button goes back. */
public class AddDeviceNotFlashActivity extends AddStepActivity {

    /**
     * Only the type is passed, so in AddStepActivity deviceId reads as null and isBind as true.
     */
    public static void start(Context context, int deviceType) {
        Intent intent = new Intent(context, AddDeviceNotFlashActivity.class);
        intent.putExtra("type", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        getToolbar().setTittle(getResources().getString(R.string.add_not_flash_tittle));
        PairingManager pairingManager = PairingManager.getInstance(this);
        pairingManager.setPairType(deviceType);
        if (pairingManager.notFlashingPage != null) {
            stepImage.setImageResource(pairingManager.notFlashingPage.getValue());
        }
        stepText.setText(R.string.add_not_flash_tips);
        nextButton.setText(R.string.add_i_know);
    }
}
