/*
 * Screen in the add-device flow that offers a double or single light choice and forwards a mode to
 * AddDeviceModeActivity. start packs the id, type and bind flag into the intent, and initData
 * reads them back under the same keys. initView binds the views and wires the buttons, and
 * initData then picks the image pair by type. The double button forwards the type unchanged, while
 * the single button remaps it first.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;

public class AddSelectLightActivity extends BaseTittleActivity {

    /**
     * 设备ID
     */
    private String deviceId;
    private int deviceType;

    private boolean isBind;

    // 双控灯泡
    private ImageView twoLedImage;
    // 单控灯泡
    private ImageView singleLedImage;

    /**
     * The keys here must match those read in initData; the type goes under "type", not
     * "deviceType".
     */
    public static void start(Context context, String deviceId, int deviceType, boolean isBind) {
        Intent intent = new Intent(context, AddSelectLightActivity.class);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("type",deviceType);
        intent.putExtra("isBind",isBind);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_select_light;
    }
    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        // If the type extra is absent it falls back to 1, which is not 42, so the default image
        // pair is shown.
        if(getIntent() != null){
            deviceId = getIntent().getStringExtra("deviceId");
            isBind = getIntent().getBooleanExtra("isBind",false);
            deviceType = getIntent().getIntExtra("type",1);
        }
        // This uses the image views assigned in initView, so initView must already have run or
        // these calls would hit null references.
        if (deviceType == 42){
            twoLedImage.setImageResource(R.mipmap.ic_pair_led_two_w9);
            singleLedImage.setImageResource(R.mipmap.ic_pair_led_single_w9);
        }else {
            twoLedImage.setImageResource(R.mipmap.ic_pair_led_two_w);
            singleLedImage.setImageResource(R.mipmap.ic_pair_led_single_w);
        }

    }

    @Override
    protected void initView() {
        super.initView();
        getToolbar().setLeftImg(R.mipmap.ic_back);
        getToolbar().setTittle(getResources().getString(R.string.add_select_led_type));

        twoLedImage = findViewById(R.id.iv_tow_led);
        singleLedImage = findViewById(R.id.iv_single_led);

        Button buttonLed = findViewById(R.id.btn_double_select);
        Button buttonSwitch = findViewById(R.id.btn_single_select);
        buttonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // map the device type to its single-LED mode
                int mode = deviceType;
                // Worked example: type 4 becomes 41, type 42 becomes 43, and any other type, such
                // as 7, passes through as 7.
                if (deviceType == 4){
                    mode = 41;
                }else if (deviceType == 42){
                    mode = 43;
                }
                AddDeviceModeActivity.start(AddSelectLightActivity.this,null,mode,true);
            }
        });
        buttonLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double button keeps the incoming type as is, so type 4 stays 4 here while
                // the single button sends 41.
                AddDeviceModeActivity.start(AddSelectLightActivity.this,null,deviceType,true);
            }
        });
    }
}
