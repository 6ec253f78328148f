/*
 * Robolectric tests of how the app reacts to things arriving in the background: a Firebase push is
 * handed to the messaging service and checked as a posted notification or a started activity, a
 * connectivity broadcast is checked by counting start-up requests on the test server, and the
 * visitor call service is checked through its foreground notification and an EventBus event. The
 * tests share the app, its device cache and the server from AppTestBase. Posted work runs only
 * when a test idles the main looper, either directly or through idleUntil.
 */
package net.jalvinex.wansviewplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.event.DeviceSelectedEvent;
import net.jalvinex.wansviewplus.main.alert.AlertDetailActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.service.GoogleFirebaseMessagingService;
import net.jalvinex.wansviewplus.support.service.VisitorCallService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;

public class ServiceTest extends AppTestBase {

    /**
     * Caches a Camera that has only its id set, so push handling that looks the device up by id
     * finds it; the second argument to upDate is passed as null.
     */
    private void cacheCamera(String did) {
        Camera camera = new Camera();
        camera.deviceId = did;
        app.getDeviceCache().upDate(Collections.singletonList(camera), null);
    }

    /** A 5010 alarm push titled "Motion" for camera D1, with one more notification field, reaches the app's push service. */
    private void receiveAlarmPush(String key, String value) {
        cacheCamera("D1");
        // The bind is followed by a main-looper idle, so whatever the bind posts runs before the
        // push is delivered.
        app.bindMainService();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle push = new Bundle();
        // Firebase reads the gcm.n.* keys as the notification part of the message, and gcm.n.e set
        // to 1 marks the message as carrying one, so getNotification() is not null.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Motion");
        push.putString(key, value);
        // type and did are plain data fields; they are what the app routes on, here alarm type
        // 5010 for the cached D1.
        push.putString("type", "5010");
        push.putString("did", "D1");
        // Robolectric creates the service so its onCreate runs, and onMessageReceived is then
        // called directly, as Firebase would call it when a message arrives.
        Robolectric.buildService(GoogleFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
    }

    /** A 5010 alarm push is shown, and its tap opens the alert screen of the device. */
    @Test
    public void alarmPushShowsNotificationThatOpensAlert() {
        receiveAlarmPush("gcm.n.body", "Motion at the door");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Motion", notification.extras.getString(Notification.EXTRA_TITLE));
        // The pending intent's first saved intent is the one checked for the target screen and the
        // device id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(AlertDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("D1", tap.getStringExtra("deviceId"));
    }

    /** A push whose picture can't be fetched is still shown, without the picture. */
    @Test
    public void pushWithAMissingPictureIsStillShown() {
        // The server serves no such path, so the picture fetch fails.
        receiveAlarmPush("gcm.n.image", server.baseUrl() + "/no-such-picture.jpg");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unlike the first test, the notification may come only after the failed fetch, so the
        // test waits rather than reading at once.
        idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals("Motion", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /** One doorbell ring (a 6010 push) with Home in front opens one call screen. */
    @Test
    public void oneDoorbellRingOpensOneCallScreen() {
        String user = "ring@service.example";
        signInByApi(user);
        // Device type 6 with mode D1C is the battery doorbell that the 6010 ring is about.
        server.addDevice(user, "{deviceId:'R1', aliasName:'Door', deviceType:6, deviceMode:'D1C'}");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The ring is sent only once Home has loaded the device list into the cache.
        idleUntil(() -> app.getDeviceCache().get("R1") != null);
        // The queue is emptied so that the count below sees only launches caused by the ring.
        shadowOf(app).clearNextStartedActivities();
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Visitor");
        push.putString("type", "6010");
        push.putString("did", "R1");
        Robolectric.buildService(GoogleFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
        shadowOf(Looper.getMainLooper()).idle();

        int calls = 0;
        // Drains every started activity and counts only call screens. If the ring opened the call
        // screen both directly and through Home, calls would be 2 and the assert would fail.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(BatteryPlayActivity.class.getName())) {
                assertTrue(next.getBooleanExtra("isCall", false));
                calls++;
            }
        }
        assertEquals(1, calls);
    }

    /** After the first (sticky) broadcast, a reconnect re-runs the start-up against the server. */
    @Test
    public void networkReconnectRerunsStartUp() {
        cacheCamera("D2");
        ApiConfig.configLoaded = true;
        app.bindMainService();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
        // Example: with before at 0, two identical CONNECTED Wi-Fi broadcasts must give exactly
        // one app-startup request, because the first one counts as the sticky initial broadcast.
        long before = startUps();
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(change);
        idleUntil(() -> startUps() == before + 1);
    }

    private long startUps() {
        // Counts every request the server has recorded whose path ends in app-startup.
        return server.requests().stream().filter(r -> r.path.endsWith("app-startup")).count();
    }

    public static class Selected {
        String did;

        @Subscribe
        public void onSelected(DeviceSelectedEvent event) {
            did = event.deviceId;
        }
    }

    /** The call notification opens the call screen; after 61 s it is dropped and the device selected. */
    @Test
    public void visitorCallNotifiesThenTimesOut() {
        Selected selected = new Selected();
        EventBus.getDefault().register(selected);
        // Starts the service with flags 0 and start id 1, passing the intent that names device D3.
        ServiceController<VisitorCallService> call = Robolectric.buildService(VisitorCallService.class,
                new Intent().putExtra("did", "D3")).create().startCommand(0, 1);
        // The notification exists only if the service went to the foreground.
        Notification notification = shadowOf(call.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(app.getString(R.string.home_visitor_call), notification.extras.getString(Notification.EXTRA_TITLE));
        // The call screen is carried by the full-screen intent, not by the content intent.
        Intent tap = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(BatteryPlayActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isCall", false));

        // Runs 62 s of delayed main-looper work, one second past the 61 s timeout, so the drop and
        // the selection have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("D3", selected.did);
        assertTrue(shadowOf(call.get()).isForegroundStopped());
        // Unregisters the subscriber so it does not go on receiving events in later tests.
        EventBus.getDefault().unregister(selected);
    }
}
