/*
 * Drives the timed floodlight settings screen under Robolectric against the test server from
 * AppTestBase. Each test seeds the device cache from the server's device list, starts the screen
 * through its static start method, and builds it from the intent that call fired. It then presses
 * back and checks what reached the server. The first test edits period one and expects its start
 * time both in the sent config and in the cache. The others cover a device with no floodlight
 * config and an id the cache does not hold.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.TimingLightSettingActivity;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Timed floodlight: a period switched on and given a start time goes to the camera on back. */
public class TimingLightTest extends AppTestBase {

    @Test
    public void editedPeriodReachesTheCameraOnBack() throws Exception {
        String user = "light@example.com";
        server.addAccount(user, "Secret123");
        // The config starts with an empty timePolicies array, so period one only appears once the
        // switch is clicked, and it is sent as element 0 on back.
        server.addDevice(user, "{deviceId:'FL001', aliasName:'Garden', deviceType:1, deviceMode:'K9', floodlightConfig:{toggle:'on', brightness:80, timePolicies:[]}}");
        DeviceListBean devices = new Gson().fromJson(server.deviceList(user), DeviceListBean.class);
        // Without this step FL001 would be missing from the cache, which is the case the third
        // test covers.
        app.getDeviceCache().upDate(devices.conDevices, devices.devGenerals);
        // A one-element array lets the anonymous callback flag success, since captured locals must
        // be effectively final; onFail turns any error into a test failure.
        boolean[] urls = new boolean[1];
        new DeviceApi(app).getDeviceUrls(Arrays.asList("FL001"), new ResultCallback<List<DeviceUrlBean.UrlInfo>>() {
            @Override
            public void onSuccess(List<DeviceUrlBean.UrlInfo> data) {
                urls[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        // The device URLs are fetched and awaited before the screen opens; the test never looks at
        // what they contain.
        idleUntil(() -> urls[0]);

        TimingLightSettingActivity.start(app, "FL001");
        // The intent that start fired is taken from the application's shadow and used to build and
        // set up the screen, so its extras match a real launch.
        TimingLightSettingActivity screen = Robolectric.buildActivity(TimingLightSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_time_period_one).getVisibility());
        screen.findViewById(R.id.sc_time_period_one).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_time_period_one).getVisibility());
        screen.findViewById(R.id.item_start_one).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker dialog's content holds one ViewGroup whose child 0 is the TimePicker and
        // child 1 the confirm button; the casts below depend on this order.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((TimePicker) root.getChildAt(0)).setHour(18);
        ((TimePicker) root.getChildAt(0)).setMinute(30);
        ((Button) root.getChildAt(1)).performClick();
        // Hour 18 and minute 30 are shown as "18:30"; the request below expects the same time as
        // the six-digit "183000", with seconds "00".
        assertEquals("18:30", ((TextView) screen.findViewById(R.id.tv_start_time_one)).getText().toString());

        screen.onBackPressed();
        idleUntil(screen::isFinishing);
        // After back, timePolicies[0] in the last floodlight-config request must have enable 1 and
        // the new start time, and the cached device must hold the same value.
        JsonObject periodOne = server.lastRequest("/v1/floodlight-config").data().getAsJsonObject("floodlightConfig")
                .getAsJsonArray("timePolicies").get(0).getAsJsonObject();
        assertEquals(1, periodOne.get("enable").getAsInt());
        assertEquals("183000", periodOne.get("startTime").getAsString());
        assertEquals("183000", app.getDeviceCache().get("FL001").floodlightConfig.getTimePolicies().get(0).getStartTime());
    }

    @Test
    public void aCameraWithNoFloodlightConfigIgnoresItsRepeatItemsAndSendsNothing() throws Exception {
        String user = "nolight@example.com";
        server.addAccount(user, "Secret123");
        server.addDevice(user, "{deviceId:'FL002', aliasName:'Porch', deviceType:1, deviceMode:'K9'}");
        DeviceListBean devices = new Gson().fromJson(server.deviceList(user), DeviceListBean.class);
        app.getDeviceCache().upDate(devices.conDevices, devices.devGenerals);

        // Taking the request count before the screen opens lets the final check show that neither
        // the clicks nor back sent anything.
        int sent = server.requests().size();
        TimingLightSettingActivity.start(app, "FL002");
        TimingLightSettingActivity screen = Robolectric.buildActivity(TimingLightSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.item_repeat_one).performClick();
        screen.findViewById(R.id.item_repeat_two).performClick();
        // With no floodlight config, neither repeat item opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        screen.onBackPressed();
        idleUntil(screen::isFinishing);
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void aDeviceMissingFromTheCacheOpensAndClosesOnBack() {
        // GONE01 was never added to the server or the cache; the test passes if the screen sets up
        // and finishes on back without throwing.
        TimingLightSettingActivity.start(app, "GONE01");
        TimingLightSettingActivity screen = Robolectric.buildActivity(TimingLightSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        screen.onBackPressed();
        idleUntil(screen::isFinishing);
    }
}
