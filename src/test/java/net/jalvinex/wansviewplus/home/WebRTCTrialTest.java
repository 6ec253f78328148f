/*
 * Tests Home's WebRTC trial through the signalling server from AppTestBase. With trials enabled on
 * the server, Home opens one room there. A test-side Phone joins it over an OkHttp WebSocket,
 * reads the app's offer and candidate, and sends back an answer and a candidate. Outcomes are read
 * from FirebaseAnalytics log lines, and the number of trials run is kept in WEBRTC_TRICKLE_TIME in
 * the APP preferences. The first test expects a single success report. The second expects a
 * failure report when nobody joins, and no room once the stored count is 3.
 */
package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Home's WebRTC reachability trial in the minute's room of the signalling stand-in, with a test playing the other phone. */
public class WebRTCTrialTest extends AppTestBase {

    /** The other phone: it joins the app's room and reads and writes its own frames. */
    private static class Phone extends WebSocketListener {
        /**
         * Written on OkHttp's reader thread and scanned from the test thread, hence a
         * copy-on-write list.
         */
        final List<JsonObject> messages = new CopyOnWriteArrayList<>();
        final WebSocket socket;
        final String room;

        Phone(String room) {
            this.room = room;
            // Replacing "http" turns http into ws and https into wss, keeping host and port.
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(signaling.url().replace("http", "ws")).build(), this);
            // Joins the app's room, so messages the app sends there arrive in onMessage.
            socket.send("{\"event\":\"join\",\"room\":\"" + room + "\"}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            // Keeps only relayed "message" frames, stored as their data object. Frames with any
            // other event are dropped.
            if (frame.get("event").getAsString().equals("message")) {
                messages.add(frame.getAsJsonObject("data"));
            }
        }

        /** The first message of this type from the app, once the app has sent it. */
        JsonObject next(String type) {
            JsonObject[] found = new JsonObject[1];
            // Rescans all messages received so far on each poll while the looper idles, until one
            // of the requested type is present.
            idleUntil(() -> {
                for (JsonObject message : messages) {
                    if (message.get("type").getAsString().equals(type)) found[0] = message;
                }
                return found[0] != null;
            });
            return found[0];
        }

        void send(JsonObject data) {
            // Wraps the data in the same event/room frame shape that the phone receives, so the
            // server relays it to the room.
            JsonObject frame = new JsonObject();
            frame.addProperty("event", "message");
            frame.addProperty("room", room);
            frame.add("data", data);
            socket.send(frame.toString());
        }
    }

    @After
    public void trialsOff() {
        // Runs after each test, so later tests start with trials off.
        server.setWebrtcEnabled(false);
    }

    private ActivityController<HomeActivity> openHomeWithTrials(String user) {
        // Trials are switched on before sign-in and Home creation, so they are already on when
        // Home starts.
        server.setWebrtcEnabled(true);
        signInByApi(user);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** What the trial reported to the app's analytics. */
    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Keeps only the text between "webrtc_trickle=" and the closing "}]" of the logged
            // bundle.
            if (item.msg.contains("webrtc_trickle=")) reports.add(item.msg.replaceAll(".*webrtc_trickle=(.*)}]", "$1"));
        }
        return reports;
    }

    @Test
    public void homeCallsThePhoneThatJoinsItsRoomAndReportsTheLinkOnceItHeld10Seconds() {
        ActivityController<HomeActivity> home = openHomeWithTrials("trial@webrtc.example");
        // Home opens exactly one room for its trial, and the phone joins that one.
        idleUntil(() -> signaling.rooms().size() == 1);
        Phone phone = new Phone(signaling.rooms().get(0));

        JsonObject offer = phone.next("offer");
        // The offer carries an SDP body, which begins with "v=0".
        assertTrue(offer.get("sdp").getAsString().startsWith("v=0"));
        // The app's first candidate ends in "typ host".
        assertTrue(phone.next("candidate").get("candidate").getAsString().endsWith("typ host"));
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "answer");
        answer.addProperty("sdp", "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        answer.addProperty("country", "DE");
        phone.send(answer);
        JsonObject candidate = new JsonObject();
        candidate.addProperty("type", "candidate");
        candidate.addProperty("id", "0");
        candidate.addProperty("label", 0);
        // A loopback host candidate for the app to pair with its own.
        candidate.addProperty("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host");
        phone.send(candidate);

        // the link has to hold 10 s: the clock runs a second at a step
        idleUntil(() -> {
            // idleFor advances the looper clock one second per poll, so Home's hold timer runs
            // without waiting ten real seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !reports().isEmpty();
        });
        // The report must read "success p2p" followed by a number. The report itself is the
        // failure message.
        assertTrue(reports().get(0), reports().get(0).matches("success p2p \\d+"));
        assertFalse(home.get().isFinishing());
        // One trial run leaves the stored count at 1.
        assertEquals(1, PreferenceStore.getInstance(app, "APP").get("WEBRTC_TRICKLE_TIME", 0));
        phone.socket.close(1000, null);
        home.pause().stop().destroy();
        idleUntil(() -> signaling.rooms().isEmpty());
        // Closing the phone and destroying Home empties the room but adds no second report.
        assertEquals(1, reports().size());
    }

    @Test
    public void aTrialNobodyJoinsFailsWhenHomeClosesAndAfterThreeTrialsHomeStartsNone() throws InterruptedException {
        ActivityController<HomeActivity> home = openHomeWithTrials("alone@webrtc.example");
        idleUntil(() -> signaling.rooms().size() == 1);
        home.pause().stop().destroy();
        idleUntil(() -> signaling.rooms().isEmpty());
        // A trial nobody joined reports a failure once Home is destroyed.
        assertTrue(reports().get(0), reports().get(0).startsWith("failure "));

        // Presets the count at 3, the value at which Home must not start a trial.
        PreferenceStore.getInstance(app, "APP").put("WEBRTC_TRICKLE_TIME", 3);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // About one second of looper time plus half a second of real time for socket traffic,
        // after which no room may exist.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(signaling.rooms().isEmpty());
        home.pause().stop().destroy();
    }
}
