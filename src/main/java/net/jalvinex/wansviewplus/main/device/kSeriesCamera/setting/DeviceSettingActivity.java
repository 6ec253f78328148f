package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;

/** A device's settings screen: the device's name, model and id; an own device can be shared and maintained. */
public class DeviceSettingActivity extends AppCompatActivity {

    public static void start(Context context, String deviceId) {
        start(context, deviceId, DeviceSettingActivity.class);
    }

    protected static void start(Context context, String deviceId, Class<?> screen) {
        context.startActivity(new Intent(context, screen).putExtra("deviceId", deviceId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Camera camera = MainApplication.getInstance().getDeviceCache().get(getIntent().getStringExtra("deviceId"));
        setTitle(DeviceInfoDictionary.getNameByDevice(camera));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        if (camera != null) {
            for (String line : new String[]{camera.prodName, camera.deviceId}) {
                TextView text = new TextView(this);
                text.setText(line);
                content.addView(text);
            }
            if (!camera.isShare()) {
                addRow(content, R.string.set_share_device, () -> ShareDeviceActivity.Companion.start(this, camera.deviceId));
                addRow(content, R.string.set_device_maintenance, () -> MaintenanceActivity.start(this, camera.deviceId));
            }
        }
        setContentView(content);
    }

    private void addRow(LinearLayout content, int textId, Runnable open) {
        TextView row = new TextView(this);
        row.setText(textId);
        row.setPadding(0, 32, 0, 32);
        row.setOnClickListener(v -> open.run());
        content.addView(row);
    }
}
