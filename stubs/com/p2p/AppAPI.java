// Stand-in for the camera P2P SDK (native in the product): a connect asks the P2P server named by
// APP_setServInfo (here the vendor-server stand-in, GET /p2p/connect) whether the camera is online
// and takes its key, then reports the state as the native layer would, through the static
// CallbackService.onMsg(String, int, byte[], int, String, int, int) of the app.
package com.p2p;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppAPI {
    static final String CALLBACK_CLASS = "net.jalvinex.wansviewplus.support.core.video.CallbackService";
    static final int MSG_CONNECT_STATE = 153;

    private static final Map<String, String> servers = new ConcurrentHashMap<>();
    private static volatile String defaultServers;
    /** Connected ids and the address of their camera's HTTP API at the far end of the link. */
    static final Map<String, String> links = new ConcurrentHashMap<>();

    public static int APP_getAPIVersion() {
        return 1;
    }

    public static int APP_init(APP_ENV env) {
        return 0;
    }

    public static int APP_setServInfo(String id, String serverList) {
        if (serverList == null) return -1;
        if (defaultServers == null) defaultServers = serverList;
        servers.put(id, serverList);
        return 0;
    }

    public static int APP_connect(String id, CONN_AUTH auth, int mode, String localIp) {
        String server = serverOf(id);
        if (server == null) return -1;
        String key = new String(auth.key, 0, auth.keyLen, StandardCharsets.UTF_8);
        new Thread(() -> {
            int state = 0;
            try {
                JSONObject answer = new JSONObject(http(server + "/p2p/connect?did=" + URLEncoder.encode(id, "UTF-8")
                        + "&key=" + URLEncoder.encode(key, "UTF-8"), null)).getJSONObject("result");
                if (answer.optBoolean("online")) {
                    links.put(id, answer.getString("camera"));
                    state = 10;
                }
            } catch (Exception e) {
                Log.w("AppAPI", "connect " + id + ": " + e);
            }
            byte[] msg = {(byte) state, (byte) (localIp != null ? 1 : 2)};
            deliver(id, MSG_CONNECT_STATE, msg, "");
        }).start();
        return 0;
    }

    public static int APP_disconnect(String id) {
        return links.remove(id) != null ? 0 : -1;
    }

    public static int APP_send(String id, String msg, int msgType, byte[] data, int dataLen, int channel) {
        String server = serverOf(id);
        if (server == null || !links.containsKey(id)) return -1;
        try {
            JSONObject body = new JSONObject().put("did", id).put("type", msgType).put("msg", msg);
            http(server + "/p2p/send", body.toString());
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String serverOf(String id) {
        String list = servers.containsKey(id) ? servers.get(id) : defaultServers;
        if (list == null) return null;
        String first = list.trim().split("[,; ]+")[0].replaceFirst("^[a-z]+:(//)?", "");
        return "http://" + first;
    }

    private static String http(String url, String post) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        if (post != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void deliver(String id, int type, byte[] msg, String userData) {
        try {
            Class.forName(CALLBACK_CLASS)
                    .getMethod("onMsg", String.class, int.class, byte[].class, int.class, String.class, int.class, int.class)
                    .invoke(null, id, type, msg, msg.length, userData, 0, 0);
        } catch (Exception e) {
            Log.w("AppAPI", "no message receiver: " + e);
        }
    }
}
