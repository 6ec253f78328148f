/*
 * Shows the cable-power confirmation step of adding a device, then moves on to discovery or to the
 * not-flashing help screen. start passes the bind flag and device type as extras. initData reads
 * them, normalises the type and records it on the shared PairingManager singleton. It then picks
 * the camera image and tip text by build flavor and type, and onClickView forwards the possibly
 * remapped type. initData dereferences views found in initView, so initView must run first.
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
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceNotFlashActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.IntValueWrapper;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.PairingManager;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;

public class AddDeviceCableConfirmActivity extends BaseTittleActivity {

    private Button nextButton;
    private TextView noFlashText,tipText;

    /**
     * Whether the flow binds the device; taken from the isBind extra, false when absent, and
     * passed unchanged to discovery.
     */
    private boolean bindRequested;
    /**
     * Device model code from the type extra, 8 when absent; it may be rewritten in initData and
     * again on the Next click, and later screens get the rewritten value.
     */
    private int deviceType;
    private ImageView cameraImage;

    /**
     * The extra keys isBind and type must match the ones read in initData.
     */
    public static void start(Context mContext, int type,boolean isBind) {
        Intent intent = new Intent(mContext, AddDeviceCableConfirmActivity.class);
        intent.putExtra("isBind",isBind);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            bindRequested = getIntent().getBooleanExtra("isBind",false);
            deviceType = getIntent().getIntExtra("type", 8);
            // On global, China and partner flavors type 9 is treated as type 1; a start with type
            // 9 gives deviceType 1 everywhere after, including the PairingManager entry.
            if ((ApiConfig.isGlobalFlavor() || ApiConfig.isChinaFlavor() || ApiConfig.isPartnerFlavor()) && deviceType == 9) {
                deviceType = 1;
            }
            // The type is set on PairingManager before cablePowerPage is read, so the image value
            // is fetched after the type is in place.
            PairingManager.getInstance(this).setPairType(deviceType);
            IntValueWrapper intValueWrapper = PairingManager.getInstance(this).cablePowerPage;
            // The flavor decides how the image loads: primary through
            // loadActivityResourceOriginal, partner through loadActivityResource, all others by
            // setting the resource id directly. Types with no case keep the layout's tip text.
            if (ApiConfig.isPrimaryFlavor()) {
                ImageLoader.getInstance().loadActivityResourceOriginal(this, intValueWrapper.getValue(), cameraImage);
                switch (deviceType) {
                    case 11:
                        tipText.setText(R.string.add_check_flash_other_tips);
                        break;
                    case 12:
                        tipText.setText(R.string.add_check_flash_other_tips);
                        break;
                    case 18:
                        tipText.setText(R.string.add_check_flash_other_tips);
                        break;
                }
            } else if (ApiConfig.isPartnerFlavor()) {
                ImageLoader.getInstance().loadActivityResource(this, intValueWrapper.getValue(), cameraImage);
                switch (deviceType) {
                    case 4:
                        tipText.setText(R.string.add_check_flash_other_tips);
                        break;
                }
            } else {
                switch (deviceType) {
                    case 4:
                        tipText.setText(R.string.add_check_flash_other_tips);
                        break;
                    case 42:
                        tipText.setText(R.string.add_check_flash_other_tips);
                        break;
                }
                cameraImage.setImageResource(intValueWrapper.getValue());
                // Only reached in the fallback branch, after the switch above already set type 4
                // and 42 tips; retail additionally uses add_check_flash_w_single_tips for type 41.
                if ((ApiConfig.isGlobalFlavor() || ApiConfig.isChinaFlavor())) {
                    switch (deviceType) {
                        case 4:
                            tipText.setText(R.string.add_check_flash_other_tips);
                            break;
                    }
                } else if (ApiConfig.isRetailFlavor()) {
                    switch (deviceType) {
                        case 4:
                            tipText.setText(R.string.add_check_flash_other_tips);
                            break;
                        case 41:
                            tipText.setText(R.string.add_check_flash_w_single_tips);
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(this);
        noFlashText.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_cable_confirm_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        nextButton = (Button) findViewById(R.id.btn_next);
        noFlashText = (TextView) findViewById(R.id.tv_no_flash);
        tipText = (TextView) findViewById(R.id.tv_two);
        cameraImage = (ImageView) findViewById(R.id.iv_camera);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_cable_confirm;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Map variant model types onto their base type before discovery
                if (ApiConfig.isPartnerFlavor() || ApiConfig.isResellerFlavor()) {
                    if (deviceType == 41) {
                        deviceType = 4;
                    } else if (deviceType == 43 || deviceType == 44) {
                        deviceType = 42;
                    }
                }
                AddDeviceDiscoveryActivity.start(this, deviceType, bindRequested);
                break;
            case R.id.tv_no_flash:
                // Only the type is forwarded; the bind flag is not passed on this path.
                AddDeviceNotFlashActivity.start(this, deviceType);
                break;
        }
    }
}
