/*
 * Base of the step screens. initView finds the picture, text and button and reads the extras.
 * Subclasses fill the views in initData and may override onNext. openFailure passes the same
 * extras to AddDeviceFailActivity and closes this step.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceFailActivity;

/**
 * A plain add-flow step: a picture, a text and a button. Reads the flow's extras "deviceId",
 * "type" and "isBind"; the button runs onNext.
 */
public abstract class AddStepActivity extends BaseTittleActivity {
    protected String deviceId;
    protected int deviceType;
    protected boolean isBind;
    protected ImageView stepImage;
    protected TextView stepText;
    protected Button nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_step;
    }

    @Override
    protected void initView() {
        getToolbar().setLeftImg(R.mipmap.ic_back);
        stepImage = findViewById(R.id.iv_step);
        stepText = findViewById(R.id.tv_step);
        nextButton = findViewById(R.id.btn_next);
        // Taps come back through this class's onClickView.
        nextButton.setOnClickListener(this);
        deviceId = getIntent().getStringExtra("deviceId");
        // A missing type defaults to 2 and a missing isBind to true.
        deviceType = getIntent().getIntExtra("type", 2);
        isBind = getIntent().getBooleanExtra("isBind", true);
    }

    @Override
    public void onClickView(View v) {
        if (v.getId() == R.id.btn_next) {
            onNext();
        } else {
            super.onClickView(v);
        }
    }

    /**
     * Default for steps that only inform; flow steps override it to open the next screen.
     */
    protected void onNext() {
        finish();
    }

    /** Opens the Wi-Fi pairing failure screen with this flow's extras. */
    protected void openFailure() {
        Intent intent = new Intent(this, AddDeviceFailActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceType);
        intent.putExtra("isBind", isBind);
        startActivity(intent);
        // Finishing after the start means Back from the failure screen skips this step.
        finish();
    }
}
