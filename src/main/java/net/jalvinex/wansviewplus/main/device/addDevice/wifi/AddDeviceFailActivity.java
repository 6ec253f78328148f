/*
 * Shows the failure screen of the add-device flow: an image from the pairing configuration for the
 * device type, numbered tips adjusted by type, and two buttons. initData reads the id, bind flag
 * and type from the Intent, with type defaulting to 6, and registers the type with PairingManager.
 * updateFailTips then rewrites tip texts, so it relies on the views found in initView. The
 * reconnect button routes back to a setup screen chosen by type, and the other button opens a
 * diagnosis screen.
 */
package net.jalvinex.wansviewplus.main.device.addDevice.wifi;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.GSeriesGateway.addDevice.AddGControlActivity;
import net.jalvinex.wansviewplus.main.device.GSeriesGateway.addDevice.AddGSelectActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceModeActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.PairingManager;
import net.jalvinex.wansviewplus.main.mine.ContactActivity;
import net.jalvinex.wansviewplus.main.test.DiagnosedActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.utils.TextStyleUtils;

public class AddDeviceFailActivity extends BaseTittleActivity {

    private Button knowButton;
    private Button reconnectButton;

    private String deviceId;

    private ImageView failImage;
    private TextView tipsText;
    private TextView tipOneText;
    private TextView tipTwoText;

    private int deviceType;

    private boolean isBind;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_fail;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initData() {
        if (null != getIntent()) {
            deviceId = getIntent().getStringExtra("deviceId");
            isBind = getIntent().getBooleanExtra("isBind", false);
            deviceType = getIntent().getIntExtra("type", 6);
            PairingManager pairingManager = PairingManager.getInstance(this);
            // The type is registered before failurePage is read for the image.
            pairingManager.setPairType(deviceType);
            failImage.setImageResource(pairingManager.failurePage.getValue());
        }
        // This runs even without an Intent. deviceType then stays 0, which matches no case and
        // leaves the layout's tips.
        updateFailTips();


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
        reconnectButton = (Button)findViewById(R.id.btn_reconnect);
        failImage = (ImageView)findViewById(R.id.iv_fail);
        tipsText = (TextView)findViewById(R.id.tv_fail_tips);
        tipOneText = (TextView)findViewById(R.id.tv_fail_tip_1);
        tipTwoText = (TextView)findViewById(R.id.tv_fail_tip_2);
        // These brands hide the third tip entirely, and all others turn it into a contact link.
        // updateFailTips can still replace its text later.
        if(ApiConfig.isPartnerFlavor() || ApiConfig.isPartnerCnBrand() || ApiConfig.isResellerBrand()){
            tipsText.setVisibility(View.GONE);
        }else {
            applyContactLink();
        }
    }

    private void applyContactLink(){
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Clearing the highlight color stops the TextView from tinting the tapped span's
                // background.
                if(widget instanceof TextView){
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                }

                Intent contactIntent = new Intent(AddDeviceFailActivity.this, ContactActivity.class);
                startActivity(contactIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The span is drawn in the paint's link color with no underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The "3." prefix numbers this text as the third tip.
        String tips = "3."+getResources().getString(R.string.add_not_flashing_tips_2);
        String tipsMatch = getResources().getString(R.string.add_not_flashing_tips_2_match);
        // LinkMovementMethod is what lets the TextView deliver taps to the ClickableSpan; without
        // it the span would only be styled.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());
        tipsText.setText(TextStyleUtils.buildClickableText(tips, tipsMatch, getResources().getColor(R.color.colorPrimary),clickableSpan));
    }

    private void updateFailTips(){
        if(deviceType == 14){
            tipOneText.setText(getResources().getString(R.string.add_gateway_fail_1));
            tipTwoText.setText(getResources().getString(R.string.add_gateway_fail_2));
            // This plain text replaces any contact link set up in initView.
            tipsText.setText(getResources().getString(R.string.add_gateway_fail_3));
        }else if(deviceType == 15){
            String gZbTips2 = getResources().getString(R.string.add_gateway_fail_3);
            // Every '3' character in the string becomes '2', so "3. ..." shows as "2. ..."; any
            // other 3 in the message changes as well.
            gZbTips2 = gZbTips2.replace("3","2");
            tipTwoText.setText(gZbTips2);
        }else if(deviceType == 16){
            // Types 16 and 22 share the same timeout texts and relabel the reconnect button.
            tipOneText.setText(getResources().getString(R.string.add_battery_timeout_tips_1));
            tipTwoText.setText(getResources().getString(R.string.add_battery_timeout_tips_2));
            reconnectButton.setText(getResources().getString(R.string.add_battery_repair));
        } else if (deviceType == 22) {
            tipOneText.setText(getResources().getString(R.string.add_battery_timeout_tips_1));
            tipTwoText.setText(getResources().getString(R.string.add_battery_timeout_tips_2));
            reconnectButton.setText(getResources().getString(R.string.add_battery_repair));
        }
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_know:
                DiagnosedActivity.start(this,4);
                break;
            case R.id.btn_reconnect:
                // Any type not listed, such as the default 6, falls through to the camera setting
                // screen, the same as this first group.
                if(deviceType == 3
                        || deviceType == 2
                        || deviceType == 5
                        || deviceType == 55
                        || deviceType == 71){
                    AddDeviceCameraSettingActivity.start(this, deviceId, deviceType, isBind);
                }else if(deviceType == 1 || deviceType == 4){
                    AddDeviceModeActivity.start(this, deviceId, deviceType, isBind);
                }else if(deviceType == 15
                        || deviceType == 16){
                    // The gateway selection screen receives only the type; the id and bind flag
                    // are dropped.
                    AddGSelectActivity.start(this, deviceType);
                }else if(deviceType == 14){
                    AddGControlActivity.start(this,deviceId,isBind);
                }else if(deviceType == -11){
                    // For -11 the screen simply closes, returning to whatever is below it on the
                    // back stack.
                    finish();
                }else {
                    AddDeviceCameraSettingActivity.start(this, deviceId, deviceType, isBind);
                }
                break;
        }
    }
}
