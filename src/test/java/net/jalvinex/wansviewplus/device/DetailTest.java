/*
 * Drives the camera detail screen end to end under Robolectric, against the server that
 * AppTestBase provides. Each test seeds an account with one camera and signs in. It then opens the
 * screen by tapping the camera's card in a hosted DeviceFragment, acts on the screen's views, and
 * polls with idleUntil until the server's request log, the media state or the local album folders
 * show the effect. openFromCard must follow addCamera, because the card only appears once the
 * signed-in account's device list loads. Each test unregisters the link callbacks that
 * openFromCard registered.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.link.LinkManager;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.DeviceFragment;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.CalendarActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.DeviceDetailActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** The camera's card opens its screen: live view, PTZ, talk, mute, snapshot, record, quality, replay and its calendar, settings; a sleeping camera wakes from it. */
public class DetailTest extends AppTestBase {
    /**
     * Written into every camera's timeConfig and used for every day start. This keeps the replay
     * axis, the calendar and the seeded recordings on the same days; for example, today - 12 h
     * always falls on the previous calendar day in this zone.
     */
    private static final String TZ = "Europe/Paris";

    /**
     * Builds a single-pointer event at view-local coordinates x and y, with the down time and
     * event time both set to the current uptime and no meta state.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** The screen throttles taps by the wall clock. */
    private static void later() throws InterruptedException {
        // Sleeps the real thread instead of idling the looper, because advancing the shadowed
        // looper clock does not move the wall clock that the throttle reads.
        Thread.sleep(1100);
    }

    /** The last pan/tilt command this camera got (-1: none). */
    private static int ptzCommand() {
        // Scans the whole request log in order and keeps PTZ requests whose body mentions DET001.
        // reduce((a, b) -> b) then keeps the last of them, and its data's command field is
        // returned. The id is fixed, so only the DET001 camera can be checked this way.
        return server.requests().stream().filter(r -> r.path.endsWith("/v1/ptz-control") && r.body.toString().contains("DET001"))
                .reduce((a, b) -> b).map(r -> r.data().get("command").getAsInt()).orElse(-1);
    }

    /** A tap after the screen's 500 ms double-tap guard. */
    private static void tap(View view) {
        // Idling the main looper for 600 ms moves the shadowed uptime past the guard before the
        // click, and any tasks due in that span also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    private static File[] files(String dir) {
        // listFiles returns null when the directory does not exist yet, for example before the
        // first snapshot, so callers get an empty array and a count of zero.
        File[] files = new File(dir).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    /** The new user's only camera (its JSON, less the fields all here share), signed in. */
    private void addCamera(String user, String id, String kind) {
        // Every test camera's account uses this password, and the sign-in below repeats the same
        // literal.
        server.addAccount(user, "Secret123");
        // The kind argument is spliced in as raw JSON properties, so callers pass comma-separated
        // key:value pairs without braces. The fixed part gives every camera an access key, both
        // live policies, an enabled mic and the shared time zone.
        server.addDevice(user, "{deviceId:'" + id + "', deviceType:1, deviceMode:'K9', accessKey:'key-" + id + "', livePolicy:{p2p:1, relay:1}, " + kind + ","
                + " audioConfig:{micEnable:'1', speakerVolume:'50'}, pictureConfig:{brightness:50}, timeConfig:{tzName:'" + TZ + "', tzValue:'" + TZ + "'}}");
        // Blocks until the sign-in callback fires, so the device tab opened later loads this
        // user's list.
        this.<SigninBean>await(cb -> new UserApiUnit(app).signin(user, "Secret123", cb));
    }

    /** The device tab's card of the camera, tapped once it shows cardStatus: its screen, laid out (a link manager as Home and MainService set it up). */
    private DeviceDetailActivity openFromCard(String id, LinkManager links, int cardStatus) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes ConnectivityManager report a connected Wi-Fi network for anything that checks it.
        // RECORD_AUDIO is then granted up front, so the talk button meets no runtime permission
        // request.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // What Home (link callbacks) and MainService (relay ports, device URLs) set up.
        links.registerCallback();
        app.bindMainService();

        // A bare FragmentActivity hosts the device tab, and the fragment is added with commitNow
        // so its list exists before the lookup below.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.setTheme(R.style.AppTheme);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceFragment()).commitNow();
        RecyclerView list = home.findViewById(R.id.rv_device_list);
        // The list's children only appear after a measure and layout pass. Each poll therefore
        // re-lays the list out at 1080×2000 before counting its one card and reading the status
        // text.
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            // the tab links the camera; its card is tapped once it shows its status (online, or off while asleep)
            return list.getChildCount() == 1 && app.getString(cardStatus)
                    .contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_device_status)).getText());
        });
        // The click only records the start intent on the shadow activity. The detail activity is
        // then built from that same intent, so it receives whatever extras the card put in it.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), open.getComponent().getClassName());
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, open).setup().get();
        View content = detail.getWindow().getDecorView();
        // Laying out the whole decor view gives the screen's views real sizes. The PTZ touches
        // below use the pad's width, which would be 0 without this pass.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return detail;
    }

    /**
     * A single session through the screen, run in order, where later checks depend on earlier
     * steps. For example, the two video files counted after the quality switch are the recording
     * stopped by hand plus the one the switch ends.
     */
    @Test
    public void cardOpensLiveViewWithItsControlsReplayAndSettings() throws Exception {
        String user = "detail@example.com";
        // Two video qualities give the quality picker exactly one alternative, and the ptz, mic
        // and speaker flags enable the pad and talk controls used below.
        addCamera(user, "DET001", "aliasName:'Porch', capability:{privateLive:0, ptz:1, mic:1, speaker:1, videoQualities:{sd:1, hd:2}}");
        long today = TimeUtils.getDayStart(System.currentTimeMillis(), TZ);
        // One recording starts 12 h before today's start, which is yesterday, and one starts 1 s
        // after it. That gives the calendar two record dates and today's axis a latest recording
        // at today + 1000.
        server.addRecording("DET001", today - 12 * 3600_000L, today - 12 * 3600_000L + 10_000);
        server.addRecording("DET001", today + 1000, today + 11_000);
        LinkManager links = app.getSessionManager();
        DeviceDetailActivity detail = openFromCard("DET001", links, R.string.home_online);
        assertEquals("Porch", ((TextView) detail.findViewById(R.id.tv_tittle)).getText().toString());

        // Live view: the camera's best stream plays.
        VideoView4to3 video = detail.findViewById(R.id.layout_video);
        idleUntil(video::isPlaying);
        // Stream 2 matches hd:2, the higher of the capability's two videoQualities.
        assertNotNull(server.lastRequest("/cam/DET001/live/2"));

        // PTZ: pressing the pad's top moves the camera up, lifting stops it.
        View pad = detail.findViewById(R.id.ptz_direction_control);
        // At y = 2 px and the pad's horizontal centre, the press lands just inside the pad's top
        // edge.
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, 2));
        idleUntil(() -> ptzCommand() == 11);
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, pad.getWidth() / 2f, 2));
        idleUntil(() -> ptzCommand() == 0);

        // Snapshot into the album, then a recording into the video album.
        String album = MainApplication.storageManager.getImageDirectory(user);
        // Files already in the album are counted first, so the check looks only for the one new
        // snapshot.
        int shots = files(album).length;
        tap(detail.findViewById(R.id.iv_middle_snapshot));
        idleUntil(() -> files(album).length == shots + 1);
        // Each control below is separated from the next by a later() call, so the wall-clock
        // throttle never swallows the following tap.
        later();
        String videos = MainApplication.storageManager.getVideoDirectory(user);
        tap(detail.findViewById(R.id.iv_middle_video));
        // Recording starts on the tap itself, so the state is checked without idling.
        assertTrue(video.getCustomMedia().isRecording());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_top_hint_record).getVisibility());
        later();
        tap(detail.findViewById(R.id.iv_middle_video));
        assertFalse(video.getCustomMedia().isRecording());
        // Exactly one non-empty file after stopping shows that the recording reached the video
        // album.
        File[] recorded = files(videos);
        assertEquals(1, recorded.length);
        assertTrue(recorded[0].length() > 0);
        later();

        // Talk while the button is held; mute is kept for the camera.
        View talk = detail.findViewById(R.id.iv_middle_speak);
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        idleUntil(() -> video.getCustomMedia().isTalking());
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        idleUntil(() -> !video.getCustomMedia().isTalking());
        later();
        // Mute starts off, so a single tap on the voice button must turn it on.
        assertFalse(video.getCustomMedia().isMute());
        tap(detail.findViewById(R.id.iv_middle_voice));
        assertTrue(video.getCustomMedia().isMute());
        later();

        // Quality: the picker offers the other stream (SD); choosing it plays stream 1 and ends a running recording.
        tap(detail.findViewById(R.id.iv_middle_video));
        later();
        tap(detail.findViewById(R.id.tv_quality));
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        // quality_2 is hidden while HD is playing, so SD is the only choice offered.
        assertEquals(View.GONE, picker.findViewById(R.id.quality_2).getVisibility());
        picker.findViewById(R.id.quality_1).performClick();
        idleUntil(() -> server.lastRequest("/cam/DET001/live/1") != null && video.isPlaying());
        assertEquals("SD", ((TextView) detail.findViewById(R.id.tv_quality)).getText().toString());
        assertFalse(video.getCustomMedia().isRecording());
        // Two files remain: the recording stopped by hand and the one ended by the switch.
        assertEquals(2, files(videos).length);

        // The settings entry.
        tap(detail.findViewById(R.id.fl_setting));
        assertEquals(DeviceSettingActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Replay: the replay tab loads today's recordings; play starts the latest.
        ((BottomNavigationBar) detail.findViewById(R.id.bottom_bar)).selectTab(3);
        ReplayTimeAxisView axis = detail.findViewById(R.id.replay_time);
        // Once today's list arrives, the axis centres on the latest recording, today + 1000.
        idleUntil(() -> axis.getMidTimeStamp() == today + 1000);
        tap(detail.findViewById(R.id.iv_middle_play));
        // Cloud replay requests an HLS playlist named by the device id and the start time in
        // milliseconds.
        idleUntil(() -> video.isPlaying() && server.lastRequest("/media/DET001-" + (today + 1000) + ".m3u8") != null);

        // The calendar offers the record days; picking yesterday loads and plays its recording.
        tap(detail.findViewById(R.id.ll_middle_date));
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        // There are two record dates, yesterday and today, one from each seeded recording.
        assertEquals(2, calendar.getStringArrayListExtra("recordDates").size());
        // The picked day is sent back as year, zero-based Calendar.MONTH and day of month, all
        // read in the camera's zone from yesterday's recording time.
        Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone(TZ));
        yesterday.setTimeInMillis(today - 12 * 3600_000L);
        shadowOf(detail).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("year", yesterday.get(Calendar.YEAR))
                .putExtra("month", yesterday.get(Calendar.MONTH)).putExtra("day", yesterday.get(Calendar.DAY_OF_MONTH)));
        // Yesterday holds a single recording, so the axis centres on its start.
        idleUntil(() -> axis.getMidTimeStamp() == today - 12 * 3600_000L);
        tap(detail.findViewById(R.id.iv_middle_play));
        idleUntil(() -> video.isPlaying() && server.lastRequest("/media/DET001-" + (today - 12 * 3600_000L) + ".m3u8") != null);

        // Drops the callbacks registered in openFromCard, so they do not reach the next test.
        links.unregisterCallback();
    }

    @Test
    public void deletingARangeOnTheCloudAxisRemovesItsRecordings() throws Exception {
        addCamera("erase@example.com", "DEL001", "aliasName:'Shed', capability:{privateLive:0, videoQualities:{sd:1, hd:2}}");
        long today = TimeUtils.getDayStart(System.currentTimeMillis(), TZ);
        server.addRecording("DEL001", today + 1000, today + 11_000);
        server.addRecording("DEL001", today + 2 * 3600_000L, today + 2 * 3600_000L + 10_000);
        LinkManager links = app.getSessionManager();
        DeviceDetailActivity detail = openFromCard("DEL001", links, R.string.home_online);
        ((BottomNavigationBar) detail.findViewById(R.id.bottom_bar)).selectTab(1);
        ReplayTimeAxisView axis = detail.findViewById(R.id.replay_time);
        // Here bottom tab 1 shows the cloud axis, which centres on the later recording, 2 h after
        // day start.
        idleUntil(() -> axis.getMidTimeStamp() == today + 2 * 3600_000L);

        // Delete mode selects the middle half of the axis (minutes around the line): the latest recording only.
        tap(detail.findViewById(R.id.fl_delete));
        tap(detail.findViewById(R.id.btn_delete));
        idleUntil(() -> server.recordingStarts("DEL001").size() == 1);
        assertEquals(Arrays.asList(today + 1000), server.recordingStarts("DEL001"));
        // The same day picked again in the calendar loads the early recording alone.
        tap(detail.findViewById(R.id.ll_middle_date));
        // The result intent carries no date extras, and the axis then shows today's remaining
        // recording, so the screen stays on the current day.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idleUntil(() -> axis.getMidTimeStamp() == today + 1000);
        links.unregisterCallback();
    }

    @Test
    public void sdCardReplayListsTheCamerasDaysAndPlaysAGroup() throws Exception {
        // Not on this phone's network (its LAN probe finds nothing): the card is read through the link's local relay.
        addCamera("card@example.com", "SDC001", "aliasName:'Garage', capability:{privateLive:1, remoteTf:1, videoQualities:{sd:1, hd:2}}, tfcardConfig:{status:2},"
                + " networkConfig:{localIp:'127.0.0.1', netLinkType:'wifi', localDirectProbeUrl:'http://127.0.0.1:9/api/v1/probe'}");
        long today = TimeUtils.getDayStart(System.currentTimeMillis(), TZ);
        // As in the cloud test, one recording falls yesterday and one today, but these are seeded
        // as card recordings on the camera.
        server.addCardRecording("SDC001", today - 12 * 3600_000L, today - 12 * 3600_000L + 25_000);
        server.addCardRecording("SDC001", today + 1000, today + 11_000);
        LinkManager links = app.getSessionManager();
        DeviceDetailActivity detail = openFromCard("SDC001", links, R.string.home_online);
        VideoView4to3 video = detail.findViewById(R.id.layout_video);
        idleUntil(video::isPlaying);
        ((BottomNavigationBar) detail.findViewById(R.id.bottom_bar)).selectTab(1);
        ((TabLayout) detail.findViewById(R.id.tl_tittle)).getTabAt(1).select();
        // Title tab 1 switches replay to the card source, and its axis centres on today's card
        // recording.
        ReplayTimeAxisView axis = detail.findViewById(R.id.replay_time);
        idleUntil(() -> axis.getMidTimeStamp() == today + 1000);
        tap(detail.findViewById(R.id.iv_middle_play));
        // Card playback is requested under the camera's path, and the playlist name includes the
        // sd stream and the start time.
        idleUntil(() -> video.isPlaying() && server.lastRequest("/cam/SDC001/media/SDC001-sd-" + (today + 1000) + ".m3u8") != null);
        tap(detail.findViewById(R.id.ll_middle_date));
        // Two record dates again, now read from the card.
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getStringArrayListExtra("recordDates").size());
        links.unregisterCallback();
    }

    @Test
    public void aSleepingCameraWakesFromItsScreenAndPlaysLive() throws Exception {
        // With onlineStatus 8 and hibernation enabled, the card shows the set_off text, which
        // openFromCard waits for before tapping.
        addCamera("wake@example.com", "WAK001", "aliasName:'Attic', onlineStatus:8, hibernateConfig:{enable:1}, capability:{privateLive:0, videoQualities:{sd:1, hd:2}}");
        LinkManager links = app.getSessionManager();
        DeviceDetailActivity detail = openFromCard("WAK001", links, R.string.set_off);
        View cover = detail.findViewById(R.id.rl_cover_hibernate);
        VideoView4to3 video = detail.findViewById(R.id.layout_video);
        idleUntil(cover::isShown);
        // Live view does not start while the hibernate cover is up.
        assertFalse(video.isPlaying());

        // "How to fix" tapped by mistake: its tips are closed and the camera still sleeps.
        tap(detail.findViewById(R.id.btn_solve));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.iv_close).performClick();
        assertFalse(tips.isShowing());
        assertTrue(cover.isShown());

        // "Wake up": the camera wakes, the cover goes and live plays.
        tap(detail.findViewById(R.id.btn_hibernate));
        idleUntil(() -> !cover.isShown() && video.isPlaying());
        // The wake request sets the camera's hibernation enable flag to 0.
        assertEquals(0, server.lastRequest("/v1/hibernate-config").data().get("enable").getAsInt());
        // After waking, live view uses stream 2, the same as for an awake camera.
        assertNotNull(server.lastRequest("/cam/WAK001/live/2"));
        links.unregisterCallback();
    }
}
