/*
 * Screen in the add-device flow that asks whether the device has a tail and routes to the next
 * step. start stores the id, type and bind flag under the keys that initData reads back. initView
 * binds the views and buttons, and initData swaps in an alternate image pair only for type 42. The
 * tail option goes on to AddSelectLightActivity with the type unchanged, while the tailless option
 * goes straight to AddDeviceModeActivity with a possibly remapped type.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;

public class AddSelectTailActivity extends BaseTittleActivity {

    private ImageView tailImage;
    private ImageView taillessImage;

    private boolean isBind;

    /**
     * 设备ID
     */
    private String deviceId;
    private int deviceType;

    public static void start(Context context, String deviceId, int deviceType, boolean isBind) {
        Intent intent = new Intent(context, AddSelectTailActivity.class);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("type",deviceType);
        intent.putExtra("isBind",isBind);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        if(getIntent() != null){
            deviceId = getIntent().getStringExtra("deviceId");
            isBind = getIntent().getBooleanExtra("isBind",false);
            deviceType = getIntent().getIntExtra("type",1);
        }
        // Only type 42 changes the images; any other type, including the default 1, keeps what the
        // views already show. This relies on initView having assigned both image views first.
        if (deviceType == 42){
            tailImage.setImageResource(R.mipmap.ic_pair_type_w9_tail);
            taillessImage.setImageResource(R.mipmap.ic_pair_type_w9_tailless);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        getToolbar().setTittle(R.string.add_select_device_type_nav);
        getToolbar().setLeftImg(R.mipmap.ic_back);

        tailImage = findViewById(R.id.iv_tail);
        taillessImage = findViewById(R.id.iv_tail_less);
        Button buttonTail = (AppCompatButton) findViewById(R.id.btn_tail);
        Button buttonTailless = (AppCompatButton) findViewById(R.id.btn_tail_less);

        buttonTail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is passed through unchanged so the light screen applies its own
                // remapping; for example, 42 later becomes 43 there if the single option is
                // chosen.
                AddSelectLightActivity.start(AddSelectTailActivity.this,null,deviceType,true);
            }
        });

        buttonTailless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // map the device type to its tailless mode
                int mode = deviceType;
                // Worked example: type 42 becomes 44, and anything else, such as 4, is sent
                // unchanged.
                if (deviceType == 42){
                    mode = 44;
                }
                AddDeviceModeActivity.start(AddSelectTailActivity.this,null,mode,true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_select_tail;
    }
    @Override
    protected boolean hasTittle() {
        return true;
    }
}
