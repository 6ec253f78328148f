package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;

/** A device's settings screen: the device's name, model and id. */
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
        }
        setContentView(content);
    }
}
