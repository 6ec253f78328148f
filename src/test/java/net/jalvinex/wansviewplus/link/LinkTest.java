/*
 * Exercises camera connection paths against the test server from AppTestBase. loadCamera registers
 * an account with one device, puts it into the app's device cache and fetches its URLs. The tests
 * then connect a LiveStreamConnector or the LinkManager to that Camera. Playback goes through a
 * VideoView4to3 laid out at 640 by 480, and snapshots go to the user's image directory. The cases
 * are a LAN source over Wi-Fi, a P2P link feeding private live, an offline camera, and an offline
 * camera of device type 4 that must give up after ten wake-up requests.
 */
package net.jalvinex.wansviewplus.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.Gson;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveStreamConnector;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.PrivateMedia;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Camera links and the live view they feed: LAN source, P2P link, players, snapshots, offline cameras. */
public class LinkTest extends AppTestBase {
    /**
     * User id returned by the server for the last account loadCamera made, used to find that
     * user's album.
     */
    private String uid;

    /** The camera as the app holds it after loading the device list and the device URLs. */
    private Camera loadCamera(String id, int deviceType, int privateLive) throws Exception {
        // Building the account name from the device id keeps each test's user distinct.
        String user = id + "@example.com";
        uid = server.addAccount(user, "Secret123");
        // The device has p2p and relay in its live policy. privateLive comes from the caller: the
        // relay test passes 1 and expects PrivateMedia.
        server.addDevice(user, "{deviceId:'" + id + "', aliasName:'Door', deviceType:" + deviceType
                + ", deviceMode:'K9', accessKey:'key-" + id + "', livePolicy:{p2p:1, relay:1}, capability:{privateLive:"
                + privateLive + ", videoQualities:{sd:1, hd:2}}}");
        // The server's device list is parsed and put into the cache as the app does after loading.
        DeviceListBean list = new Gson().fromJson(server.deviceList(user), DeviceListBean.class);
        app.getDeviceCache().upDate(list.conDevices, list.devGenerals);
        boolean[] done = new boolean[1];
        // done is set only on success, and the null failCode makes a failure silent, so a failed
        // fetch leaves the wait below running until it gives up.
        new DeviceApi(app).getDeviceUrls(Arrays.asList(id), callback(r -> done[0] = true, null));
        idleUntil(() -> done[0]);
        ApiConfig.wanIp = "127.0.0.1"; // what the stand-in's start-up answer gives this phone
        return app.getDeviceCache().get(id);
    }

    /**
     * Adapts a lambda to ResultCallback. onFail records the code only when an array is passed, and
     * is otherwise ignored.
     */
    private static <T> ResultCallback<T> callback(java.util.function.Consumer<T> ok, int[] failCode) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                ok.accept(data);
            }

            @Override
            public void onFail(int resultCode, String message) {
                if (failCode != null) failCode[0] = resultCode;
            }
        };
    }

    /** LiveConfig as the live screen fills it from the camera (DeviceDetailActivity.loadDeviceConfig). */
    private LiveConfig liveConfig(Camera camera) {
        LiveConfig config = new LiveConfig(app);
        config.deviceId = camera.deviceId;
        config.policy = camera.livePolicy;
        // A camera without networkConfig gets a null lanAddress instead of throwing.
        config.lanAddress = camera.networkConfig == null ? null : camera.networkConfig.localDirectProbeUrl;
        config.connectionType = camera.remoteAddr;
        config.streamIndex = camera.getCurrentQuality();
        return config;
    }

    private VideoView4to3 laidOutView() {
        // Measured and laid out at exactly 640 by 480, so the view has a real size before media
        // starts on it.
        VideoView4to3 view = new VideoView4to3(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 480);
        return view;
    }

    private void onWifi() {
        // Sets the shadowed active network to connected Wi-Fi for code that checks the connection
        // type.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void lanSourcePlaysAndScreenshotLandsInAlbum() throws Exception {
        Camera camera = loadCamera("LAN001", 1, 0);
        onWifi();
        // source[0] holds the stream type, or "failed"; source[1] holds the URL.
        String[] source = new String[2];
        new LiveStreamConnector(app, liveConfig(camera), new LiveStreamConnector.ConnectCallback() {
            @Override
            public void onStreamReady(int type, String url) {
                source[0] = String.valueOf(type);
                source[1] = url;
            }

            @Override
            public void onAllFailed() {
                source[0] = "failed";
            }
        }).connect();
        idleUntil(() -> source[0] != null);
        // The ready callback must report type 0, after the LAN probe request has been made.
        assertEquals("0", source[0]);
        assertNotNull(server.lastRequest("/cam/LAN001/api/v1/probe"));
        // The live-src request body must carry type 1.
        assertEquals(1, server.lastRequest("/cam-gw/v1/live-src").data().get("type").getAsInt());

        VideoView4to3 view = laidOutView();
        // false selects the non-private player. The URL from the connector is handed to showHint,
        // then stream 2 is requested.
        view.initMedia(0, camera.deviceId, null, false);
        view.showHint(source[1]);
        view.switchStream(2);
        idleUntil(view::isPlaying);
        // Once playing, the player must report state 3 and a video width of 1280.
        assertEquals(3, view.getPlayerState());
        assertEquals(1280, view.getmVideoWidth());

        String album = MainApplication.storageManager.getImageDirectory(uid);
        // A 1920 by 1080 snapshot must produce exactly one non-empty .jpg in the user's album.
        assertTrue(view.getCustomMedia().takeSnapShot(album, 1920, 1080));
        File[] shots = new File(album).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
    }

    @Test
    public void linkConnectsAndPrivateLivePlaysThroughRelay() throws Exception {
        Camera camera = loadCamera("P2P001", 1, 1);
        LinkManager links = app.getSessionManager();
        // Registered before initLink so that link events are delivered, and unregistered at the
        // end of the test.
        links.registerCallback();
        app.bindMainService(); // as Home does: MainService hands the relay ports on
        String[] connected = new String[1];
        links.initLink(camera.deviceId, new LinkInfo.MessageCallback() {
            @Override
            public void onConnectSuccess(String deviceId, int type) {
                connected[0] = deviceId;
            }

            @Override
            public void onConnectFail(String deviceId, int code) {
                connected[0] = "fail " + code;
            }
        });
        idleUntil(() -> connected[0] != null);
        assertEquals("P2P001", connected[0]);
        assertTrue(links.isLinkConnected("P2P001"));
        // After the link is up, the camera's refreshStatus must read 2.
        assertEquals(2, camera.refreshStatus);

        VideoView4to3 view = laidOutView();
        // true selects private media, which the next line checks.
        view.initMedia(0, camera.deviceId, null, true);
        assertTrue(view.getCustomMedia() instanceof PrivateMedia);
        view.switchStream(1);
        idleUntil(view::isPlaying);
        // Playing stream 1 must pull the camera's live/1 path from the server.
        assertNotNull(server.lastRequest("/cam/P2P001/live/1"));

        // After disconnect the link is no longer reported as connected.
        links.disconnect(camera.deviceId, true);
        assertFalse(links.isLinkConnected("P2P001"));
        links.unregisterCallback();
    }

    @Test
    public void offlineCameraFailsEveryWay() throws Exception {
        Camera camera = loadCamera("OFF001", 1, 0);
        // The camera goes offline after it was cached with its URLs, so only the connection
        // attempts fail.
        server.setDeviceOnline("OFF001", false);
        onWifi();
        boolean[] failed = new boolean[1];
        new LiveStreamConnector(app, liveConfig(camera), new LiveStreamConnector.ConnectCallback() {
            @Override
            public void onStreamReady(int type, String url) {
            }

            @Override
            public void onAllFailed() {
                failed[0] = true;
            }
        }).connect();
        idleUntil(() -> failed[0]);
        // The last toast must end in "(7003)".
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(7003)"));

        VideoView4to3 view = laidOutView();
        view.initMedia(0, camera.deviceId, null, false);
        // With nothing playing, the snapshot must fail.
        assertFalse(view.getCustomMedia().takeSnapShot(MainApplication.storageManager.getImageDirectory(uid), 1920, 1080));
    }

    @Test
    public void batteryCameraThatStaysAsleepFailsAfterTenWakeUps() throws Exception {
        Camera camera = loadCamera("BAT001", 4, 0);
        server.setDeviceOnline("BAT001", false);
        LinkManager links = app.getSessionManager();
        links.registerCallback();
        // Zero means no failure yet, so the wait below ends on the first non-zero code.
        int[] failure = {0};
        links.initLink(camera.deviceId, new LinkInfo.MessageCallback() {
            @Override
            public void onConnectSuccess(String deviceId, int type) {
            }

            @Override
            public void onConnectFail(String deviceId, int code) {
                failure[0] = code;
            }
        });
        idleUntil(() -> failure[0] != 0);
        // The failure code must equal the manager's invalidId.
        assertEquals(links.invalidId, failure[0]);
        // Counts wake-up requests whose body names BAT001. Exactly ten are expected.
        List<?> wakes = server.requests().stream().filter(r -> r.path.endsWith("/v1/wakeup") && r.body.toString().contains("BAT001")).collect(java.util.stream.Collectors.toList());
        assertEquals(10, wakes.size());
        // After giving up, the manager keeps no link entry for the camera.
        assertNull(links.getLinks().get("BAT001"));
        links.unregisterCallback();
    }
}
