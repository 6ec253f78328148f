/*
 * Robolectric tests of the battery camera's play screen. Each test seeds the server with an
 * account and a camera, loads the device list into the device cache and fetches the camera's
 * service URLs. It then reaches a playing live view, either by answering a visitor call or by
 * clicking the camera's card on the home screen. Function sheet tiles are opened by tapping their
 * on-screen position after an exact 1080x1920 layout. Checks read the JSON the server recorded for
 * the camera's calls, or the screen's views and toasts. The helpers need an order: addCamera
 * before answerCall, and answerCall before openTile.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.video.VideoViewBattery16to9;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A doorbell's visitor call rings and answering plays live; a doorbell opened from its card
 * plays live and its PTZ pad moves it; the function sheet's panels (saved positions, PTZ pad, zoom and
 * focus, voice changer) reach the camera; the replay page lists the day's recordings and plays one.
 * A phone's screen: Robolectric's own (320x470 dp) leaves the function sheet too little room.
 */
@Config(qualifiers = "w360dp-h640dp")
public class BatteryPlayTest extends AppTestBase {
    /**
     * Default kind: deviceType 4 with mic, speaker and two video qualities. It is spliced into the
     * device text, which addCamera writes with unquoted keys and single-quoted strings.
     */
    private static final String BATTERY = "deviceType:4, capability:{privateLive:0, mic:1, speaker:1, videoQualities:{sd:1, hd:2}}";

    private void addCamera(String user, String id) throws Exception {
        addCamera(user, id, BATTERY);
    }

    /** A battery camera (kind: its deviceType and capability) of a new account, in the device cache with its service URLs. */
    private void addCamera(String user, String id, String kind) throws Exception {
        // The account is only created on the server, not signed in. The camera reaches the screen
        // through the device cache, filled here from the server's device list parsed into
        // DeviceListBean.
        server.addAccount(user, "Secret123");
        server.addDevice(user, "{deviceId:'" + id + "', aliasName:'Front door', deviceMode:'B3C', accessKey:'key-" + id + "', " + kind + ","
                + " livePolicy:{p2p:1, relay:1}, audioConfig:{micEnable:'1', speakerVolume:'50'}, pictureConfig:{brightness:50}, batteryCapacity:80,"
                + " timeConfig:{tzName:'Europe/Paris', tzValue:'Europe/Paris'}}");
        DeviceListBean devices = new Gson().fromJson(server.deviceList(user), DeviceListBean.class);
        app.getDeviceCache().upDate(devices.conDevices, devices.devGenerals);
        // The flag lives in a one-element array so the anonymous callback can set it, and
        // idleUntil waits for onSuccess. onFail throws an AssertionError carrying the code and
        // message.
        boolean[] urls = new boolean[1];
        new DeviceApi(app).getDeviceUrls(Arrays.asList(id), new ResultCallback<java.util.List<net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean.UrlInfo>>() {
            @Override
            public void onSuccess(java.util.List<net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean.UrlInfo> data) {
                urls[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        idleUntil(() -> urls[0]);
    }

    private static void layout(Activity screen) {
        // Measures and lays out the whole window at exactly 1080x1920 pixels, so views get the
        // sizes and positions that tapAt reads.
        View content = screen.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
    }

    /** A finger's tap where the view is shown on the screen. */
    private static void tapAt(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap lands on the view's center; for example, a 200x100 view at window position (40,
        // 300) is tapped at (140, 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP are sent through the decor view rather than calling performClick, so the
        // tap reaches whatever view the window routes that point to.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 600 ms of idle time lets any delayed work the tap started run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Opens the function sheet's tile (FunctionBean tag) as shown, once the live view plays. */
    private static void openTile(Activity screen, String tag) {
        // Tiles are found by tag within the control nav. Layout runs again after the tap so the
        // panel the tile opened has sizes before the test touches its views.
        tapAt(screen, screen.findViewById(R.id.layout_control_nav).findViewWithTag(tag));
        layout(screen);
    }

    /** This camera's calls of the gateway call ending in path, oldest first. */
    private static List<JsonObject> calls(String id, String path) {
        // Keeps the recorded requests whose path ends with the suffix and whose raw body contains
        // the id, and maps each to its data object in recording order.
        return server.requests().stream().filter(r -> r.path.endsWith(path) && String.valueOf(r.body).contains(id)).map(r -> r.data()).collect(Collectors.toList());
    }

    /** A doorbell call of this camera, answered: the screen plays live. */
    private ActivityController<BatteryPlayActivity> answerCall(String id) {
        ApiConfig.wanIp = "127.0.0.1"; // what the stand-in's start-up answer gives this phone
        // The phone reports a connected Wi-Fi network before the call screen starts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // the phone's ringtone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        BatteryPlayActivity.startCall(app, id, 0, true);
        // startCall only starts an intent; the test takes it from the app's shadow and builds the
        // screen from it.
        Intent call = shadowOf(app).getNextStartedActivity();
        ActivityController<BatteryPlayActivity> controller = Robolectric.buildActivity(BatteryPlayActivity.class, call).setup();
        BatteryPlayActivity screen = controller.get();
        layout(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_visitorCallView).getVisibility());

        View ringing = screen.findViewById(R.id.visitorCallView);
        // The answer point is measured from the call view's bottom-right corner: 88 dp left and
        // 172 dp up, converted to pixels. For a 1080x1920 view at density 1 that is (992, 1748).
        // Only a DOWN is sent, and the call view must be gone right after.
        float x = ringing.getWidth() - DisplayUtils.dpToPx(app, 88), y = ringing.getHeight() - DisplayUtils.dpToPx(app, 172);
        ringing.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.cl_visitorCallView).getVisibility());
        VideoViewBattery16to9 video = screen.findViewById(R.id.layout_video);
        // Waits until the video view reports playing, then lays out again so the live controls
        // have positions for tile taps.
        idleUntil(video::isVideoPlaying);
        layout(screen);
        return controller;
    }

    @Test
    public void answeringAVisitorCallPlaysLive() throws Exception {
        addCamera("door@example.com", "BELL01");
        BatteryPlayActivity screen = answerCall("BELL01").get();
        // The live request that playing triggered is recorded under this camera's path.
        assertNotNull(server.lastRequest("/cam/BELL01/live/2"));
        // A refresh of the camera's info (MainService posts one after a network change) leaves it playing.
        EventBus.getDefault().post(new DeviceIdEvent("BELL01"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((VideoViewBattery16to9) screen.findViewById(R.id.layout_video)).isVideoPlaying());
    }

    @Test
    public void aQuickDoubleTapOnFullscreenActsOnce() throws Exception {
        addCamera("double@example.com", "BELL03");
        BatteryPlayActivity screen = answerCall("BELL03").get();
        screen.findViewById(R.id.iv_fullscreen).performClick();
        screen.findViewById(R.id.iv_fullscreen).performClick();
        // The two clicks come with no time between them, and the screen is expected to stay
        // landscape, so the second click must not switch the orientation back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    private static void layOut(View view, int width, int height) {
        // The same exact measure and layout as layout, but for any view and size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static View card(RecyclerView list, String title) {
        // Lays the list out 3000 px tall so its cards are bound as children. Returns the first
        // child whose title equals title, or null while the list has not shown it yet, which lets
        // idleUntil poll on it.
        layOut(list, 1080, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_tittle);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aDoorbellOpenedFromItsCardPlaysLiveAndItsPtzPadMovesIt() throws Exception {
        String user = "bell@example.com";
        // Here the account signs in and the home screen loads the device list itself, instead of
        // addCamera filling the cache.
        signInByApi(user);
        server.addDevice(user, "{deviceId:'BELL02', aliasName:'Porch bell', deviceType:6, deviceMode:'R3C', accessKey:'key-BELL02',"
                + " livePolicy:{p2p:1, relay:1}, capability:{privateLive:0, ptz:1, videoQualities:{sd:1, hd:2}}, batteryCapacity:80}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_device_list);
        // Both the card and the camera's cached gateway URL must be present before the card is
        // clicked.
        idleUntil(() -> card(list, "Porch bell") != null && app.getDeviceCache().get("BELL02").getGatewayUrl() != null);
        card(list, "Porch bell").performClick();

        BatteryPlayActivity screen = Robolectric.buildActivity(BatteryPlayActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        layOut(screen.getWindow().getDecorView(), 1080, 1920);
        VideoViewBattery16to9 video = screen.findViewById(R.id.layout_video);
        idleUntil(video::isVideoPlaying);
        assertNotNull(server.lastRequest("/cam/BELL02/live/2"));

        screen.getWindow().getDecorView().findViewWithTag("PTZ").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pad = screen.findViewById(R.id.ptz_direction_control);
        layOut(pad, 400, 400);
        // A press at (200, 2) on the 400x400 pad is at its top center. The test expects a
        // ptz-control request for this camera with command 11.
        pad.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200, 2, 0));
        idleUntil(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/v1/ptz-control") && r.body.toString().contains("BELL02")
                && r.data().get("command").getAsInt() == 11));
    }

    @Test
    public void savedPositionsTurnTheCameraToThem() throws Exception {
        addCamera("angles@example.com", "ANGLE1", "deviceType:5, capability:{privateLive:0, ptz:1, videoQualities:{sd:1, hd:2}},"
                + " viewAnglesConfig:{viewAngles:[{viewAngle:1, name:'Gate', url:'" + server.baseUrl() + "/a1.jpg'}, {viewAngle:2, url:''},"
                + " {viewAngle:4, name:'Path', url:'" + server.baseUrl() + "/a4.jpg'}]}");
        BatteryPlayActivity screen = answerCall("ANGLE1").get();
        openTile(screen, "POSITION");
        RecyclerView list = screen.findViewById(R.id.rv_angle);
        // Three angles are configured, but the one with an empty URL and no name is expected to
        // stay unlisted, leaving two rows: Gate then Path.
        assertEquals(2, list.getChildCount());
        tapAt(screen, list.getChildAt(1)); // "Path"
        tapAt(screen, list.getChildAt(0)); // "Gate"
        // Requests are kept in tap order, so the first turn asks for angle 4 (Path) and the second
        // for angle 1 (Gate).
        idleUntil(() -> calls("ANGLE1", "/v1/view-angle-turn").size() == 2);
        assertEquals(4, calls("ANGLE1", "/v1/view-angle-turn").get(0).get("viewAngle").getAsInt());
        assertEquals(1, calls("ANGLE1", "/v1/view-angle-turn").get(1).get("viewAngle").getAsInt());
    }

    @Test
    public void leavingAfterThePtzPadIsUsedShowsItsLastWordAsAToast() throws Exception {
        addCamera("pad@example.com", "PAD01", "deviceType:5, capability:{privateLive:0, ptz:1, videoQualities:{sd:1, hd:2}}");
        ActivityController<BatteryPlayActivity> controller = answerCall("PAD01");
        BatteryPlayActivity screen = controller.get();
        // The thread count is taken before the pad opens, so the final check compares against the
        // threads that existed before this pad.
        long padThreads = ptzThreads();
        openTile(screen, "PTZ");
        View pad = screen.findViewById(R.id.ptz_direction_control);
        long now = SystemClock.uptimeMillis();
        // Presses near the pad's top center and holds until a ptz-control request is seen, then
        // lifts 100 ms later in event time.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, 2, 0));
        idleUntil(() -> !calls("PAD01", "/v1/ptz-control").isEmpty());
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, pad.getWidth() / 2f, 2, 0));
        tapAt(screen, screen.findViewById(R.id.iv_close)); // the panel closes, then the screen is left
        // Pausing, stopping and destroying the activity in order is leaving the screen. The 600 ms
        // idle then runs the work queued on leaving, including the toast checked next.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(app.getString(R.string.play_msg_not_play), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> ptzThreads() == padThreads); // the pad's command thread ends with the screen
    }

    private static long ptzThreads() {
        // Counts live threads by exact name. getAllStackTraces lists only live threads, so the
        // count drops once the pad's thread ends.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("AbstractControlView")).count();
    }

    @Test
    public void zoomAndFocusBothReachTheCamera() throws Exception {
        addCamera("zoom@example.com", "ZOOM01", "deviceType:4, capability:{privateLive:0, zoom:1, focus:1, videoQualities:{sd:1, hd:2}}");
        BatteryPlayActivity screen = answerCall("ZOOM01").get();
        openTile(screen, "ZOOM");
        tapAt(screen, screen.findViewById(R.id.iv_zoom_add));
        tapAt(screen, screen.findViewById(R.id.iv_focus_subtract));
        idleUntil(() -> calls("ZOOM01", "/v1/lens-control").size() == 2);
        assertEquals("zoom-in", calls("ZOOM01", "/v1/lens-control").get(0).get("action").getAsString());
        assertEquals("focus-far", calls("ZOOM01", "/v1/lens-control").get(1).get("action").getAsString());
    }

    @Test
    public void theAlarmTileOpensOnACameraWithNoTimeConfig() throws Exception {
        addCamera("alarms@example.com", "DYN01", "deviceType:5, capability:{privateLive:0, videoQualities:{sd:1, hd:2}}");
        // Clearing timeConfig after the cache is filled leaves the camera without a time zone
        // before the screen opens.
        app.getDeviceCache().get("DYN01").timeConfig = null;
        BatteryPlayActivity screen = answerCall("DYN01").get();
        openTile(screen, "ACTIVE");
        TextView date = screen.findViewById(R.id.tv_date);
        // The expected date is computed the same way from the app's local time zone, so the check
        // holds whatever zone the test runs in.
        assertEquals(TimeUtils.formatDisplayDate(TimeUtils.getToday(app, String.valueOf(app.getLocalInfo().timeZone))), date.getText().toString());
    }

    @Test
    public void theOpenLightPanelShowsTheCamerasLight() throws Exception {
        // The floodlight-config key is quoted because an unquoted key cannot hold a hyphen.
        addCamera("light@example.com", "LIGHT1", "deviceType:5, capability:{privateLive:0, floodlight:1, videoQualities:{sd:1, hd:2}},"
                + " 'floodlight-config':{toggle:'on', brightness:80}");
        BatteryPlayActivity screen = answerCall("LIGHT1").get();
        openTile(screen, "LIGHT_CONTROL");
        TextView light = screen.findViewById(R.id.func_light_text);
        // Polls because the label may change after the panel opens; it must end up equal to the
        // open-mode text.
        idleUntil(() -> app.getString(R.string.play_lightmode_open).contentEquals(light.getText()));
    }

    @Test
    public void thePickedVoiceGoesWithTheTalk() throws Exception {
        addCamera("voice@example.com", "VOICE1", "deviceType:5, capability:{privateLive:0, mic:1, speaker:1, videoQualities:{sd:1, hd:2}}");
        // Microphone permission is granted before the screen opens so the talk button can record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BatteryPlayActivity screen = answerCall("VOICE1").get();
        openTile(screen, "VOICE_CHANGE");
        tapAt(screen, screen.findViewById(R.id.rb_voice_uncle));
        View talk = screen.findViewById(R.id.iv_middle_speak);
        long now = SystemClock.uptimeMillis();
        // Only the press is sent first. Holding the talk button starts a talk whose request body
        // is expected to carry the picked voice as VOICE_UNCLE.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleUntil(() -> server.lastRequest("/cam/VOICE1/talk") != null);
        assertEquals("VOICE_UNCLE", server.lastRequest("/cam/VOICE1/talk").body.get("voice").getAsString());
        // Lifting the finger ends the talk at the camera too.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        // The talk request recorded after the finger lifts must carry a stop field.
        idleUntil(() -> server.lastRequest("/cam/VOICE1/talk").body.has("stop"));
    }

    @Test
    public void replayPageListsTheDaysRecordingsAndPlaysOne() throws Exception {
        addCamera("battery@example.com", "BAT01");
        // The day starts in the camera's zone, Europe/Paris, so both recordings, 1–11 s and 60–70
        // s after midnight there, fall on today's record day.
        long today = TimeUtils.getDayStart(System.currentTimeMillis(), "Europe/Paris");
        server.addRecording("BAT01", today + 1000, today + 11_000);
        server.addRecording("BAT01", today + 60_000, today + 70_000);

        BatteryPlayActivity.startReplay(app, "BAT01", 1);
        // startReplay starts an intent like startCall does; the screen is built from the app's
        // next started intent.
        BatteryPlayActivity screen = Robolectric.buildActivity(BatteryPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View content = screen.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        // The replay panel asks for the record days, then for the latest day's recordings and picks the latest;
        // the previous-clip button picks the earlier one, and play plays it.
        ReplayTimeAxisView axis = screen.findViewById(R.id.replay_time);
        // The axis centers on day start plus 60,000 ms, the start of the later recording, once the
        // panel has picked it.
        idleUntil(() -> axis.getMidTimeStamp() == today + 60_000);
        VideoViewBattery16to9 video = screen.findViewById(R.id.layout_video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        screen.findViewById(R.id.iv_middle_last_clip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        screen.findViewById(R.id.iv_middle_play).performClick();
        // Playing is confirmed by both the video state and a request for the earlier recording's
        // playlist, which is named by camera id and start time in ms.
        idleUntil(() -> video.isVideoPlaying() && server.lastRequest("/media/BAT01-" + (today + 1000) + ".m3u8") != null);
    }
}
