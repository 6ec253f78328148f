/*
 * Drives the PTZ pad of the control panel against a camera that is playing live, and checks the
 * pan/tilt requests the server logs. loadCamera registers an account and a PTZ-capable device,
 * loads the parsed device list into the app's device cache and waits for the URL lookup to end.
 * The test then connects a live stream, plays it in a laid-out video view, and binds the panel to
 * the camera and to that view's media. Touches go to the laid-out pad, and lastPtz reads back the
 * newest matching request, so each assertion depends on the order the server logs requests in.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;

import net.jalvinex.septekon.R;
import net.jalvinex.stub.VendorServer;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.function.controlView.PtzControlView;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveStreamConnector;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/** The PTZ panel of the function sheet: pressing the pad moves a playing camera, lifting stops it. */
public class PtzPanelTest extends AppTestBase {

    /**
     * Builds the camera from server data: the device JSON has ptz:1 in its capability. The result
     * is whatever upDate left in the cache for this id.
     */
    private Camera loadCamera(String id) {
        String user = id + "@example.com";
        server.addAccount(user, "Secret123");
        // The access key comes from the id, so "PTZ001" gives "key-PTZ001".
        server.addDevice(user, "{deviceId:'" + id + "', aliasName:'Yard', deviceType:1, deviceMode:'K9', accessKey:'key-" + id
                + "', livePolicy:{p2p:1, relay:1}, capability:{privateLive:0, ptz:1, videoQualities:{sd:1, hd:2}}}");
        try {
            DeviceListBean list = new Gson().fromJson(server.deviceList(user), DeviceListBean.class);
            app.getDeviceCache().upDate(list.conDevices, list.devGenerals);
        } catch (Exception e) {
            // A parse or cache failure fails the test here, before anything can run against a
            // missing camera.
            throw new AssertionError(e);
        }
        // A one-element array lets the anonymous callback set a flag that the lambda in idleUntil
        // reads.
        boolean[] done = new boolean[1];
        new DeviceApi(app).getDeviceUrls(Arrays.asList(id), new ResultCallback<java.util.List<net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean.UrlInfo>>() {
            @Override
            public void onSuccess(java.util.List<net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean.UrlInfo> data) {
                done[0] = true;
            }

            @Override
            public void onFail(int resultCode, String message) {
                // Failure also ends the wait, so setup goes on whether or not the URL lookup
                // succeeds.
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        // Set after the URL lookup has returned, so the stream connection made later uses the
        // loopback address.
        ApiConfig.wanIp = "127.0.0.1";
        return app.getDeviceCache().get(id);
    }

    /** This camera's latest pan/tilt call (the stand-in is shared by the JVM's tests), or null. */
    private static VendorServer.Request lastPtz() {
        // Keeps requests to /v1/ptz-control whose body names PTZ001, and reduce((a, b) -> b) picks
        // the last one. Requests from other tests in the JVM are ignored.
        return server.requests().stream().filter(r -> r.path.endsWith("/v1/ptz-control") && String.valueOf(r.body).contains("PTZ001"))
                .reduce((a, b) -> b).orElse(null);
    }

    private static MotionEvent touch(int action, View pad) {
        // Down time and event time are both now. x is the pad's centre, which is 200 on the
        // 400-wide pad, and y is 2, near the top edge.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, pad.getWidth() / 2f, 2, 0);
    }

    @Test
    public void pressMovesAndLiftStops() {
        Camera camera = loadCamera("PTZ001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports connected Wi-Fi so the connector treats the phone as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LiveConfig config = new LiveConfig(app);
        config.deviceId = camera.deviceId;
        config.policy = camera.livePolicy;
        config.lanAddress = camera.networkConfig == null ? null : camera.networkConfig.localDirectProbeUrl;
        config.connectionType = camera.remoteAddr;
        config.streamIndex = camera.getCurrentQuality();
        String[] url = new String[1];
        // onAllFailed does nothing, so if every path fails url[0] stays null and the wait below
        // never ends.
        new LiveStreamConnector(app, config, new LiveStreamConnector.ConnectCallback() {
            @Override
            public void onStreamReady(int type, String source) {
                url[0] = source;
            }

            @Override
            public void onAllFailed() {
            }
        }).connect();
        idleUntil(() -> url[0] != null);
        VideoView4to3 video = new VideoView4to3(app);
        // Given an exact 640x480 size before media starts.
        video.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        video.layout(0, 0, 640, 480);
        video.initMedia(0, camera.deviceId, null, false);
        video.showHint(url[0]);
        video.switchStream(2);
        idleUntil(video::isPlaying);

        PtzControlView panel = new PtzControlView(app);
        panel.setCamera(camera);
        panel.setMedia(video.getCustomMedia());
        // setCamera and setMedia come first because setup is the last call before the pad is
        // looked up.
        panel.setup();
        View pad = panel.findViewById(R.id.ptz_direction_control);
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Once laid out at 400x400, the pad's getWidth() in touch returns 400.
        pad.layout(0, 0, 400, 400);
        // No request for this camera exists before the first touch.
        assertNull(lastPtz());

        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, pad));
        idleUntil(() -> lastPtz() != null);
        // A press sends command 11 with continuous set to 1.
        assertEquals(11, lastPtz().data().get("command").getAsInt());
        assertEquals(1, lastPtz().data().get("continuous").getAsInt());

        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, pad));
        // The lift is done once the newest request carries command 0.
        idleUntil(() -> lastPtz().data().get("command").getAsInt() == 0);

        // The stream drops while the pad is held: the lift still ends the move, so none goes out once it plays again.
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, pad));
        idleUntil(() -> lastPtz().data().get("command").getAsInt() == 11);
        // Stopping the video before the lift covers the case where the stream drops while the pad
        // is held.
        video.stop();
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, pad));
        video.switchStream(2);
        idleUntil(video::isPlaying);
        // Gives any queued request 300 ms after replay resumes, then records the newest request.
        long settled = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > settled);
        VendorServer.Request held = lastPtz();
        long until = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > until);
        // assertSame compares identity, so any request logged during the 1.5 s wait fails the
        // test, even one equal in content.
        assertSame(held, lastPtz());
    }
}
