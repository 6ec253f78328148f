/*
 * Shows the failure screen for cable pairing and lets the user open diagnostics or go back to
 * add-device mode selection. start passes the bind flag and device type. initData stores the type
 * on the shared PairingManager and shows its cableFailurePage image. initView fills the extra tip
 * line according to flavor. initData uses the image view assigned in initView, so initView must
 * run first.
 */
package net.jalvinex.wansviewplus.main.device.addDevice.cable;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceModeActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.IntValueCell;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.PairingManager;
import net.jalvinex.wansviewplus.main.test.DiagnosedActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;

public class AddDeviceCableFailActivity extends BaseTittleActivity {

    private Button knowButton;
    private Button reconnectButton;

    private boolean bindRequested;
    private int deviceType;
    private ImageView failImage;
    private TextView failTipsText;

    /**
     * Same extra keys as the confirm screen, but the arguments come in the opposite order: bind
     * flag first, then type.
     */
    public static void start(Context mContext, boolean bindRequested,int deviceType) {
        Intent intent = new Intent(mContext, AddDeviceCableFailActivity.class);
        intent.putExtra("isBind",bindRequested);
        intent.putExtra("type", deviceType);
        mContext.startActivity(intent);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            bindRequested = getIntent().getBooleanExtra("isBind",false);
            // Defaults to 8 when the extra is missing; unlike the confirm screen, type 9 is not
            // remapped here before it reaches PairingManager.
            deviceType = getIntent().getIntExtra("type", 8);
            PairingManager.getInstance(this).setPairType(deviceType);
            IntValueCell cell = PairingManager.getInstance(this).cableFailurePage;
            failImage.setImageResource(cell.getValue());
        }
    }

    @Override
    protected void initListener() {
        knowButton.setOnClickListener(this);
        reconnectButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_bind_fail_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        knowButton = (Button) findViewById(R.id.btn_know);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        failImage = (ImageView) findViewById(R.id.iv_fail);
        failTipsText = (TextView) findViewById(R.id.tv_fail_tips);
        // China, global and retail builds hide the tip line; every other build shows the
        // add_not_flashing_tips_2 text with "3." prepended.
        if (ApiConfig.isChinaFlavor() || ApiConfig.isGlobalFlavor() || ApiConfig.isRetailFlavor()) {
            failTipsText.setVisibility(View.GONE);
        } else {
            String failTips = "3." + getResources().getString(R.string.add_not_flashing_tips_2);
            failTipsText.setText(failTips);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_cable_fail;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_know:
                // Opens diagnostics with the fixed argument 4; neither the type nor the bind flag
                // is passed along.
                DiagnosedActivity.start(this, 4);
                break;
            case R.id.btn_reconnect:
                // Returns to mode selection with null as the second argument, carrying the current
                // type and bind flag so the retry keeps the same device and binding choice.
                AddDeviceModeActivity.start(this,null, deviceType,bindRequested);
                break;
        }
    }
}
