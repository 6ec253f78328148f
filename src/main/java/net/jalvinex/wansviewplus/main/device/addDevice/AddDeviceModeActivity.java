/*
 * Reads the flow extras and gives the PairingManager singleton the device type before taking its
 * wayPage pictures. It shows the Wi-Fi choice and, when the model has a cable picture, the cable
 * choice. Wi-Fi opens AddDeviceCameraSettingActivity with the device id. Cable opens
 * AddDeviceCableConfirmActivity, which gets only the type and isBind. All other clicks go to the
 * base class.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.cable.AddDeviceCableConfirmActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceCameraSettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.PairingManager;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.WayPage;

/** Chooses how the camera joins the network: Wi-Fi, or a network cable when the model has one. */
public class AddDeviceModeActivity extends BaseTittleActivity {
    private String deviceId;
    private int deviceType;
    private boolean isBind;

    public static void start(Context context, String deviceId, int deviceType, boolean isBind) {
        Intent intent = new Intent(context, AddDeviceModeActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceType);
        intent.putExtra("isBind", isBind);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_mode;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_mode_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        findViewById(R.id.btn_wifi).setOnClickListener(this);
        findViewById(R.id.btn_cable).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("deviceId");
        // A missing type defaults to 1 here but to 2 in AddStepActivity; isBind defaults to true
        // in both.
        deviceType = getIntent().getIntExtra("type", 1);
        isBind = getIntent().getBooleanExtra("isBind", true);
        PairingManager pairingManager = PairingManager.getInstance(this);
        // The type is set before wayPage is read, so the pictures taken next go with this flow's
        // type.
        pairingManager.setPairType(deviceType);
        WayPage way = pairingManager.wayPage;
        // Without a wayPage, the layout's own pictures and both buttons stay as inflated.
        if (way != null) {
            ((ImageView) findViewById(R.id.iv_wifi)).setImageResource(way.getWifiImg());
            // A cable picture id of 0 means the model offers no cable option. Both the picture and
            // the button are hidden, so btn_cable can't be tapped.
            if (way.getCableImg() == 0) {
                findViewById(R.id.iv_cable).setVisibility(View.GONE);
                findViewById(R.id.btn_cable).setVisibility(View.GONE);
            } else {
                ((ImageView) findViewById(R.id.iv_cable)).setImageResource(way.getCableImg());
            }
        }
    }

    @Override
    public void onClickView(View v) {
        if (v.getId() == R.id.btn_wifi) {
            AddDeviceCameraSettingActivity.start(this, deviceId, deviceType, isBind);
        } else if (v.getId() == R.id.btn_cable) {
            AddDeviceCableConfirmActivity.start(this, deviceType, isBind);
        } else {
            super.onClickView(v);
        }
    }
}
