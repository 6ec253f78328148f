/*
 * Shows a camera setup step with an image taken from the pairing configuration and instruction
 * texts chosen by brand flavor and device type. initData reads the device id, type and bind flag
 * that start puts into the Intent, registers the type with the shared PairingManager, and fills in
 * the views found by initView, so initView must have run first. The main button moves on to the
 * pair screen or the Wi-Fi setting screen, and the not-flashing link opens a help screen. Both
 * pass on the type as it stands after any remapping.
 */
package net.jalvinex.wansviewplus.main.device.addDevice.wifi;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceCameraPairActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceNotFlashActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.PairingManager;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;

public class AddDeviceCameraSettingActivity extends BaseTittleActivity {
    private Button flashButton;
    private TextView noFlashText;
    private TextView oneText;
    private TextView threeText;
    private ImageView cameraImage;
    private String deviceId;
    /**
     * Filled from the Intent in initData; initData and onClickView can rewrite it before it is
     * passed to the next screen.
     */
    private int deviceType;
    private boolean isBind;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_camera_setting;
    }

    /**
     * These extra keys must match the ones read in initData; the type goes under "type", not under
     * "deviceType".
     */
    public static void start(Context context, String deviceId, int deviceType, boolean isBind) {
        Intent intent = new Intent(context, AddDeviceCameraSettingActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceType);
        intent.putExtra("isBind", isBind);
        context.startActivity(intent);
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            isBind = getIntent().getBooleanExtra("isBind", false);
            deviceId = getIntent().getStringExtra("deviceId");
            // A missing type falls back to 6, and a missing id leaves deviceId null, which is
            // passed on unchanged.
            deviceType = getIntent().getIntExtra("type", 6);
            // The remap happens before setPairType, so the pairing configuration and every later
            // screen see type 2. For example, a licensed-brand type 9 shows type 2's power image.
            if (ApiConfig.isLicensedBrand() && deviceType == 9) {
                deviceType = 2;
            }
            PairingManager pairingManager = PairingManager.getInstance(this);
            // The type is registered before powerPage is read in each branch below.
            pairingManager.setPairType(deviceType);
            // The brand checks are tried in order and only the first match applies; a type with no
            // listed case keeps the layout's default texts.
            if (ApiConfig.isPrimaryFlavor()) {
                // The primary flavor loads the image through ImageLoader, while most other
                // branches call setImageResource directly.
                ImageLoader.getInstance().loadActivityResourceOriginal(this, pairingManager.powerPage.getValue(), cameraImage);
                if (deviceType == 11) {
                    oneText.setText(R.string.add_check_flash_other_tips);
                } else if (deviceType == 12) {
                    oneText.setText(R.string.add_check_flash_other_tips);
                } else if (deviceType == 18) {
                    oneText.setText(R.string.add_check_flash_other_tips);
                } else if (deviceType == 17) {
                    flashButton.setText(R.string.common_next);
                    oneText.setText(R.string.add_single_battery_power);
                    threeText.setText(R.string.add_single_battery_power_tips);
                    threeText.setGravity(Gravity.START);
                    noFlashText.setVisibility(View.GONE);
                }
            } else if (ApiConfig.isPartnerFlavor() || ApiConfig.isPartnerCnBrand()) {
                cameraImage.setImageResource(pairingManager.powerPage.getValue());
                if (deviceType == 4) {
                    oneText.setText(R.string.add_check_flash_other_tips);
                } else if (deviceType == 5 || deviceType == 55) {
                    oneText.setText(R.string.add_camera_enter_pair);
                    threeText.setText(R.string.add_press_until_led_flash);
                    flashButton.setText(R.string.common_next);
                }
            } else if (ApiConfig.isResellerBrand()) {
                if (deviceType == 4) {
                    oneText.setText(R.string.add_check_flash_other_tips);
                } else if (deviceType == 5) {
                    oneText.setText(R.string.add_camera_enter_pair);
                    threeText.setText(R.string.add_press_until_led_flash);
                    flashButton.setText(R.string.common_next);
                }else if(deviceType == 71){
                    oneText.setText(R.string.add_check_flash_other_tips);
                }
                cameraImage.setImageResource(pairingManager.powerPage.getValue());
            } else if (ApiConfig.isLicensedBrand()) {
                ImageLoader.getInstance().loadActivityResource(this, pairingManager.powerPage.getValue(), cameraImage);
                if(deviceType == 4){
                    oneText.setText(R.string.add_check_flash_other_tips);
                }
            } else {
                if (deviceType == 4) {
                    oneText.setText(R.string.add_check_flash_other_tips);
                } else if (deviceType == 42) {
                    oneText.setText(R.string.add_check_flash_w_single_tips);
                }
                cameraImage.setImageResource(pairingManager.powerPage.getValue());
            }
        }
    }

    @Override
    protected void initListener() {
        flashButton.setOnClickListener(this);
        noFlashText.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_camera_setting_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        flashButton = (Button) findViewById(R.id.btn_flash);
        noFlashText = (TextView) findViewById(R.id.tv_no_flash);
        oneText = (TextView) findViewById(R.id.tv_one);
        threeText = (TextView) findViewById(R.id.tv_three);
        cameraImage = (ImageView) findViewById(R.id.iv_camera);
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                finish();
                break;
            case R.id.btn_flash:
                // Only reseller and licensed brands map 41 to 4. The field itself changes, so
                // later taps and the not-flashing link on this same screen also use 4.
                if (ApiConfig.isResellerBrand() || ApiConfig.isLicensedBrand()) {
                    if (deviceType == 41) {
                        deviceType = 4;
                    }
                }
                // Type 17 goes by the pair screen, whose start asks for the Wi-Fi first.
                if (deviceType == 17) {
                    AddDeviceCameraPairActivity.start(this, deviceId, deviceType, isBind);
                } else {
                    AddDeviceWifiSettingActivity.start(this, deviceId, deviceType, isBind);
                }
                break;
            case R.id.tv_no_flash:
                // Only the type is passed; the id and bind flag do not reach that screen.
                AddDeviceNotFlashActivity.start(this, deviceType);
                break;
        }
    }
}
