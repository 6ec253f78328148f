/*
 * Opens AlertFragment locked to one camera. The toolbar title is the camera's alias, or the
 * generic alerts title when the camera is not cached or has no alias.
 */
package net.jalvinex.wansviewplus.main.alert;

import android.content.Context;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.device.Camera;

/** The alerts of the camera in extra "deviceId" on the day in extra "date" (today without it). */
public class AlertDetailActivity extends BaseTittleActivity {

    public static void start(Context context, String deviceId, String date) {
        Intent starter = new Intent(context, AlertDetailActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("date", date);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_detail;
    }

    @Override
    protected void initView() {
        String deviceId = getIntent().getStringExtra("deviceId");
        // The cache can return null for an unknown id, which the title line handles.
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        getToolbar().setTittle(camera == null || camera.aliasName == null ? getString(R.string.alert_nav) : camera.aliasName);
        // forDevice always sets arguments, so the fragment hides its camera spinner and ignores
        // row clicks. A null date falls back to today in the camera's zone.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_alert, AlertFragment.forDevice(deviceId, getIntent().getStringExtra("date")))
                .commit();
    }
}
