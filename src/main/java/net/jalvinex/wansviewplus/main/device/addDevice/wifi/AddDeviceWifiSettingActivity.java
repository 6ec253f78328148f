/*
 * Collects a Wi-Fi name and password and opens AddDeviceCameraPairActivity. The two values are
 * added to a copy of this screen's own extras, so deviceId, type and isBind travel on.
 * AddDeviceCameraPairActivity.start routes here first, making this the entry to that pairing.
 */
package net.jalvinex.wansviewplus.main.device.addDevice.wifi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceCameraPairActivity;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/** The Wi-Fi name and password the camera is to join; handed on to the pairing (QR) screen. */
public class AddDeviceWifiSettingActivity extends BaseTittleActivity {
    private EditText nameEdit;
    private EditText passwordEdit;

    public static void start(Context context, String deviceId, int deviceType, boolean isBind) {
        Intent intent = new Intent(context, AddDeviceWifiSettingActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceType);
        intent.putExtra("isBind", isBind);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_wifi_setting;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_wifi_setting_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        nameEdit = findViewById(R.id.et_wifi_name);
        passwordEdit = findViewById(R.id.et_wifi_password);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v.getId() != R.id.btn_next) {
            super.onClickView(v);
            return;
        }
        // The name is trimmed and must not be empty; otherwise a toast shows and nothing opens.
        String ssid = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.show(R.string.add_wifi_empty);
            return;
        }
        Intent intent = new Intent(this, AddDeviceCameraPairActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("ssid", ssid);
        // The password is passed as typed: untrimmed, and empty is allowed.
        intent.putExtra("password", passwordEdit.getText().toString());
        // This screen is not finished, so Back from the QR screen returns here for editing.
        startActivity(intent);
    }
}
