// Stand-in for the vendor's servers (start-up "sdc", account "uac", events "emc-portal" and the
// per-camera "emc", cloud-storage/store portal, P2P server, the cameras' own HTTP API): one
// in-memory HTTP server on 127.0.0.1 that answers the app's calls from what the app sends.
// Nothing exists until the app (sign-up, sharing...) or a test (addAccount, addDevice...) makes
// it; nothing is paid unless a test's own call adds an order. VendorServer.start() runs it.
package net.jalvinex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class VendorServer {
    /** Path prefixes of the hosts the start-up answer hands on (all on this server). */
    public static final String UAC = "/uac", CAP = "/cap", EMC_PORTAL = "/emc-portal",
            STORE_PORTAL = "/cloud-stor-portal", EMC = "/emc", GATEWAY = "/cam-gw", CLOUD_STOR = "/cloud-stor";

    /** One call that reached the server: its path (query left out) and its JSON body (null if none). */
    public static class Request {
        public final String path;
        public final JsonObject body;

        Request(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        /** The "data" part of a {"meta":..., "data":...} body, or null. */
        public JsonObject data() {
            return body != null && body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    /** A business failure: answered as {"code": code, "message": message}. */
    static class Fail extends Exception {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Route {
        JsonElement handle(Call call) throws Exception;
    }

    /** What a route reads: the request's meta, data and query, and the signed-in account. */
    class Call {
        final JsonObject meta, data;
        final Map<String, String> query;

        Call(JsonObject body, Map<String, String> query) {
            meta = body != null && body.has("meta") && body.get("meta").isJsonObject() ? body.getAsJsonObject("meta") : new JsonObject();
            data = body == null ? new JsonObject()
                    : body.has("data") ? (body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject()) : body;
            this.query = query;
        }

        String str(String key) {
            return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : null;
        }

        Accounts.Account account() throws Fail {
            return accounts.byAccessToken(meta.has("accessToken") ? meta.get("accessToken").getAsString() : null);
        }
    }

    static final SecureRandom random = new SecureRandom();

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, HttpServer> cameras = new HashMap<>();
    final Accounts accounts = new Accounts(this);
    private String appVersionName, appVersionPriority = "0";
    private boolean webrtcEnabled;
    private final JsonArray adverts = new JsonArray();
    private final Map<String, JsonArray> recordings = new HashMap<>();
    /** The recordings on each camera's SD card (times in ms, as for the cloud ones). */
    private final Map<String, JsonArray> cardRecordings = new HashMap<>();

    private VendorServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vendor-server");
            t.setDaemon(true);
            return t;
        }));
        routes.put("/api/v1/app-startup", this::appStartup);
        routes.put("/api/v1/timezones", call -> Timezones.answer(call.str("version")));
        routes.put("/p2p/connect", this::p2pConnect);
        routes.put("/p2p/send", call -> {
            Accounts.Device device = accounts.device(call.str("did"));
            if (!device.online) throw new Fail("3002", "Device offline");
            return null;
        });
        for (String path : new String[]{"/v1/live-src", "/v1/wakeup", "/v1/hibernate-config", "/v1/white-light-config",
                "/v1/view-angle-turn", "/v1/view-angle-removal", "/v1/view-angle-config", "/v1/restart", "/v1/reset",
                "/v1/floodlight-config", "/v1/floodlight-control", "/v1/siren-config", "/v1/siren-control",
                "/v1/lens-control", "/v1/ptz-control", "/v1/upload-token", "/v1/upload-notify"}) {
            routes.put(GATEWAY + path, call -> cameraCommand(path, call));
        }
        routes.put(GATEWAY + "/v1/fetch-infos", this::fetchInfos);
        routes.put(CLOUD_STOR + "/v1/group-calendar-ex", this::recordDays);
        routes.put(CLOUD_STOR + "/v1/group-list-ex", this::recordGroups);
        routes.put(CLOUD_STOR + "/v1/remove-groups", call -> {
            accounts.device(call.str("deviceId"));
            return removeRecordings(recordings, call.str("deviceId"), call.data, 1);
        });
        accounts.register(routes);
    }

    public static VendorServer start() throws IOException {
        VendorServer server = new VendorServer();
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        for (HttpServer camera : cameras.values()) camera.stop(0);
        http.stop(0);
    }

    // ---------------------------------------------------------------- what tests set and read

    /** Every call received so far, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The latest call whose path ends with pathEnd, or null. */
    public Request lastRequest(String pathEnd) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathEnd)) return requests.get(i);
        }
        return null;
    }

    /** Offers this app version in the start-up answer; priority "4" optional, "9" forced. */
    public synchronized void setAppVersion(String versionName, String priority) {
        appVersionName = versionName;
        appVersionPriority = priority;
    }

    public synchronized void setWebrtcEnabled(boolean enabled) {
        webrtcEnabled = enabled;
    }

    /** Adds a splash advert (AdvertisementBean JSON) to the start-up answer. */
    public synchronized void addAdvert(String advertJson) {
        adverts.add(JsonParser.parseString(advertJson));
    }

    public synchronized String addAccount(String username, String password) {
        return accounts.add(username, password).uid;
    }

    /** Binds a device (Camera JSON of the device list, with its "deviceId") to the account as owner, now. */
    public synchronized void addDevice(String username, String cameraJson) {
        accounts.addDevice(username, JsonParser.parseString(cameraJson).getAsJsonObject());
    }

    /** The device-list answer (DeviceListBean) the app of this user gets. */
    /** A cloud recording of the camera from tsStart to tsEnd (ms); its playlist is served by this server. */
    public synchronized void addRecording(String deviceId, long tsStart, long tsEnd) {
        JsonObject group = new JsonObject();
        String id = deviceId + "-" + tsStart;
        group.addProperty("groupId", id);
        group.addProperty("did", deviceId);
        group.addProperty("tsStart", tsStart);
        group.addProperty("tsEnd", tsEnd);
        group.addProperty("m3u8Url", baseUrl() + CLOUD_STOR + "/media/" + id + ".m3u8");
        recordings.computeIfAbsent(deviceId, k -> new JsonArray()).add(group);
    }

    /** A recording on the camera's SD card from tsStart to tsEnd (ms); the camera serves its playlist. */
    public synchronized void addCardRecording(String deviceId, long tsStart, long tsEnd) {
        JsonObject group = new JsonObject();
        group.addProperty("groupId", deviceId + "-sd-" + tsStart);
        group.addProperty("did", deviceId);
        group.addProperty("tsStart", tsStart);
        group.addProperty("tsEnd", tsEnd);
        cardRecordings.computeIfAbsent(deviceId, k -> new JsonArray()).add(group);
    }

    /** The start times (ms) of the camera's cloud recordings. */
    public synchronized List<Long> recordingStarts(String deviceId) {
        List<Long> starts = new ArrayList<>();
        for (JsonElement group : recordings.getOrDefault(deviceId, new JsonArray())) {
            starts.add(group.getAsJsonObject().get("tsStart").getAsLong());
        }
        return starts;
    }

    public synchronized JsonObject deviceList(String username) throws IOException {
        return accounts.deviceList(accounts.get(username));
    }

    /** The account's quad-view groups ({groupid, name, dids: [{slot, did}]}). */
    public synchronized JsonArray groups(String username) {
        JsonArray groups = new JsonArray();
        accounts.get(username).groups.values().forEach(group -> groups.add(group.deepCopy()));
        return groups;
    }

    /** Whether the P2P server finds the camera online (true when added). */
    public synchronized void setDeviceOnline(String deviceId, boolean online) {
        accounts.devices.get(deviceId).online = online;
    }

    /** Makes refresh-token answer this code (e.g. "1008", "1011"); null accepts again. */
    public synchronized void setRefreshRefusal(String code) {
        accounts.refreshRefusal = code;
    }

    /** Lets the user's sign-ins expire: their calls then answer 1008. */
    public synchronized void expireSessions(String username) {
        for (Accounts.Session session : accounts.sessions.values()) {
            if (session.account.username.equals(username)) session.expireTime = 0;
        }
    }

    /** The last verification code sent (by mail or SMS) to this user name, or null. */
    public synchronized String verifyCode(String username) {
        return accounts.verifyCodes.get(username);
    }

    /** The last e-mail binding link mailed to this address (opening it binds the address), or null. */
    public synchronized String mailedLink(String email) {
        return accounts.mailedLinks.get(email);
    }

    /** Adds an event (AlarmBean JSON, with its "did") that alarms-survey reports. */
    public synchronized void addAlarm(String alarmJson) {
        accounts.alarms.add(JsonParser.parseString(alarmJson));
    }

    /** Adds a system message (SystemMsgBean JSON, with its "msgid"). */
    public synchronized void addSystemMessage(String messageJson) {
        accounts.systemMessages.add(JsonParser.parseString(messageJson));
    }

    /** Adds a cloud-storage plan offered by plan-list. */
    public synchronized void addPlan(String planJson) {
        accounts.plans.add(JsonParser.parseString(planJson));
    }

    /** Adds an order (paid or not, as the JSON says) to the account's order-list. */
    public synchronized void addOrder(String username, String orderJson) {
        accounts.get(username).orders.add(JsonParser.parseString(orderJson));
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        JsonObject body = null;
        try {
            JsonElement parsed = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
        } catch (Exception e) {
            // not JSON: kept as null
        }
        requests.add(new Request(path, body));
        if (path.startsWith(CLOUD_STOR + "/media/")) {
            media(exchange, path.substring(CLOUD_STOR.length() + "/media/".length()), recordings);
            return;
        }
        // battery cameras name their device type in the path: /v1/<type>/<call>
        Route route = routes.get(path.replaceFirst("^(" + EMC + "|" + CLOUD_STOR + ")/v1/[^/]+/(alarms-[a-z]+|group-[a-z-]+|remove-groups)$", "$1/v1/$2"));
        if (route == null) {
            reply(exchange, 404, "{\"code\":\"404\",\"message\":\"No such call: " + path + "\"}");
            return;
        }
        JsonObject answer;
        synchronized (this) {
            try {
                answer = ok(route.handle(new Call(body, query(exchange.getRequestURI().getRawQuery()))));
            } catch (Fail fail) {
                answer = fail(fail.code, fail.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                answer = fail("500", String.valueOf(e));
            }
        }
        reply(exchange, 200, answer.toString());
    }

    /** The envelope of every answer: ResponseBean {code, message, result}; code "0" is success. */
    static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.add("result", result == null ? JsonNull.INSTANCE : result);
        return answer;
    }

    static JsonObject fail(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---------------------------------------------------------------- start-up (sdc)

    private JsonElement appStartup(Call call) {
        String base = baseUrl();
        JsonObject config = new JsonObject();
        config.addProperty("wanIp", "127.0.0.1");
        config.addProperty("uacUrl", base + UAC);
        config.addProperty("capUrl", base + CAP);
        config.addProperty("emcPortalUrl", base + EMC_PORTAL);
        config.addProperty("storePortalUrl", base + STORE_PORTAL);
        config.addProperty("storePortalWebUrl", base + STORE_PORTAL + "/web");
        config.addProperty("agreementUrl", base + "/pages/agreement");
        config.addProperty("privacyUrl", base + "/pages/privacy");
        config.addProperty("cloudStorAgreementUrl", base + "/pages/cloud-agreement");
        config.addProperty("faqUrl", base + "/pages/faq");
        config.addProperty("faqv2Url", base + "/pages/faq-v2");
        // "<region>=<store url>;...", "O1" standing for every other region.
        config.addProperty("mallUrl", "O1=" + base + "/pages/mall");
        config.addProperty("lanDiscoVendorCodes", "SPT");
        config.addProperty("webrtcEnable", webrtcEnabled ? "1" : "0");
        config.addProperty("mktCountryCodes", "");
        config.addProperty("country", call.meta.has("appCountryCode") ? call.meta.get("appCountryCode").getAsString() : "US");

        // The Android entry names the version the app says it runs, so no update is offered
        // unless a test set a newer one.
        JsonObject app = new JsonObject();
        app.addProperty("os", "android");
        app.addProperty("versionName", appVersionName != null ? appVersionName
                : call.meta.has("appVersion") ? call.meta.get("appVersion").getAsString() : "");
        app.addProperty("priority", appVersionPriority);
        // A version is released on its build date, "20" + the first six digits of its last part
        // ("2.0.21121501" on 20211215); other names are released today.
        String build = app.get("versionName").getAsString().replaceFirst(".*\\.", "");
        app.addProperty("releaseDate", build.matches("\\d{6}.*") ? "20" + build.substring(0, 6)
                : new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        app.addProperty("mustUpgradeBeforeDays", 30);
        app.add("mustUpgradeVersions", new JsonArray());
        app.addProperty("url", "");
        app.addProperty("urlType", "googleplay");
        app.add("appWebSites", new JsonArray());
        JsonArray apps = new JsonArray();
        apps.add(app);
        JsonObject version = new JsonObject();
        version.addProperty("appVendorCode", "SPT");
        version.add("apps", apps);

        JsonObject result = new JsonObject();
        result.add("appConfig", config);
        result.add("appVersion", version);
        result.add("appActivity", adverts.deepCopy());
        result.add("modeCapabilities", new JsonArray());
        return result;
    }

    // ---------------------------------------------------------------- P2P server and cameras

    /** The P2P server's answer: is the camera online (and is the key its own), and where is it. */
    private JsonElement p2pConnect(Call call) throws IOException {
        JsonObject answer = new JsonObject();
        Accounts.Device device = accounts.devices.get(call.query.get("did"));
        boolean online = device != null && device.online && device.keyMatches(call.query.get("key"));
        answer.addProperty("online", online);
        if (online) answer.addProperty("camera", "127.0.0.1:" + camera(device.id).getAddress().getPort());
        return answer;
    }

    /** The camera's own HTTP API (reached through the SDK's relay), one listener per camera. */
    synchronized HttpServer camera(String deviceId) throws IOException {
        HttpServer camera = cameras.get(deviceId);
        if (camera == null) {
            camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            camera.createContext("/", exchange -> {
                byte[] raw = exchange.getRequestBody().readAllBytes();
                JsonObject body = null;
                try {
                    body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (Exception e) {
                    // not JSON
                }
                String path = exchange.getRequestURI().getPath();
                requests.add(new Request("/cam/" + deviceId + path, body));
                if (!accounts.devices.get(deviceId).online) {
                    exchange.close(); // switched off: no answer
                    return;
                }
                if (path.equals(PROBE_PATH)) {
                    reply(exchange, 200, ok(new JsonObject()).toString());
                } else if (path.matches("/live/[1-5]")) {
                    // The stream: its size by stream index, then stand-in frames.
                    int index = path.charAt(6) - '0';
                    exchange.getResponseHeaders().set("X-Video-Size", index == 1 ? "640x360" : index == 2 ? "1280x720" : "1920x1080");
                    StringBuilder frames = new StringBuilder();
                    for (int i = 0; i < 250; i++) frames.append("frame ").append(i).append(" of ").append(deviceId).append('\n');
                    byte[] bytes = frames.toString().getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                } else if (path.startsWith("/media/")) {
                    media(exchange, path.substring("/media/".length()), cardRecordings);
                } else if (path.matches("/api/v1/(group-calendar|group-list|remove-groups)|/talk")) {
                    JsonObject data = new Call(body, null).data;
                    synchronized (this) {
                        reply(exchange, 200, ok(path.endsWith("calendar") ? cardDays(deviceId)
                                : path.endsWith("list") ? cardGroups(deviceId, data, "http://" + exchange.getRequestHeaders().getFirst("Host"))
                                : path.endsWith("groups") ? removeRecordings(cardRecordings, deviceId, data, 1000) : null).toString());
                    }
                } else {
                    reply(exchange, 404, "{\"code\":\"404\",\"message\":\"No such camera call\"}");
                }
            });
            camera.setExecutor(http.getExecutor());
            camera.start();
            cameras.put(deviceId, camera);
        }
        return camera;
    }

    static final String PROBE_PATH = "/api/v1/probe";

    /** The camera's LAN address (this server's listener for it). */
    String cameraAddress(String deviceId) throws IOException {
        return "127.0.0.1:" + camera(deviceId).getAddress().getPort();
    }

    /**
     * The camera gateway's commands: each needs the device online. live-src hands out the stream
     * of the camera on the LAN (type 1) or through the link (3, played through the app's relay);
     * the config calls without settings read back what was last set.
     */
    private JsonElement cameraCommand(String path, Call call) throws Exception {
        String id = call.meta.has("deviceId") ? call.meta.get("deviceId").getAsString() : call.str("deviceId");
        Accounts.Device device = accounts.device(id);
        if (!device.online) throw new Fail("3002", "Device offline");
        if (path.equals("/v1/live-src")) {
            JsonObject stream = new JsonObject();
            String live = "/live/" + call.data.get("streamIndex").getAsInt();
            stream.addProperty("localUrl", call.data.get("type").getAsInt() == 1 ? "http://" + cameraAddress(id) + live
                    : "rtsp://" + baseUrl().substring("http://".length()) + live);
            JsonObject result = new JsonObject();
            result.add("stream", stream);
            return result;
        }
        if (path.equals("/v1/upload-token")) {
            JsonObject info = new JsonObject();
            info.addProperty("resourceId", id);
            info.addProperty("storageMode", "b2");
            return info;
        }
        if (path.equals("/v1/hibernate-config") && call.data.has("enable")) {
            // The camera goes to sleep (8) or wakes up (2).
            device.camera.addProperty("onlineStatus", call.data.get("enable").getAsInt() == 1 ? 8 : 2);
        }
        String key = path.substring(4);
        if (call.data.size() > (call.data.has("deviceId") ? 1 : 0)) {
            device.camera.add(key, call.data.deepCopy());
            return null;
        }
        return device.camera.has(key) ? device.camera.get(key) : null;
    }

    /** AlarmCalendarBean: the days (yyyyMMdd in the asked zone) that hold the camera's recordings. */
    private JsonElement recordDays(Call call) throws Fail {
        accounts.device(call.str("deviceId"));
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(java.util.TimeZone.getTimeZone(call.str("tzValue")));
        JsonArray days = new JsonArray();
        for (JsonElement group : recordings.getOrDefault(call.str("deviceId"), new JsonArray())) {
            JsonElement date = new com.google.gson.JsonPrimitive(day.format(new java.util.Date(group.getAsJsonObject().get("tsStart").getAsLong())));
            if (!days.contains(date)) days.add(date);
        }
        JsonObject result = new JsonObject();
        result.add("cdates", days);
        return result;
    }

    /** GroupListBean: the camera's recordings that start between dayStartTs and dayEndTs. */
    private JsonElement recordGroups(Call call) throws Fail {
        accounts.device(call.str("deviceId"));
        JsonArray groups = new JsonArray();
        for (JsonElement group : recordings.getOrDefault(call.str("deviceId"), new JsonArray())) {
            long start = group.getAsJsonObject().get("tsStart").getAsLong();
            if (start >= call.data.get("dayStartTs").getAsLong() && start <= call.data.get("dayEndTs").getAsLong()) groups.add(group);
        }
        JsonObject result = new JsonObject();
        result.add("groups", groups);
        return result;
    }

    /**
     * Deletes the camera's recordings from the start group's start to the end group's end (in
     * unit ms: 1000 for the camera's seconds, 1 for the cloud's milliseconds).
     */
    private static JsonElement removeRecordings(Map<String, JsonArray> store, String deviceId, JsonObject data, long unit) {
        long from = data.getAsJsonObject("start").get("tsStart").getAsLong() * unit;
        long to = data.getAsJsonObject("end").get("tsEnd").getAsLong() * unit;
        store.getOrDefault(deviceId, new JsonArray()).asList().removeIf(group -> group.getAsJsonObject().get("tsStart").getAsLong() >= from
                && group.getAsJsonObject().get("tsEnd").getAsLong() <= to);
        return null;
    }

    /** The SD card's record days (yyyyMMdd in the camera's own zone). */
    private JsonElement cardDays(String deviceId) {
        JsonObject camera = accounts.devices.get(deviceId).camera;
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(java.util.TimeZone.getTimeZone(camera.has("timeConfig") ? camera.getAsJsonObject("timeConfig").get("tzValue").getAsString() : "UTC"));
        JsonArray days = new JsonArray();
        for (JsonElement group : cardRecordings.getOrDefault(deviceId, new JsonArray())) {
            JsonElement date = new com.google.gson.JsonPrimitive(day.format(new java.util.Date(group.getAsJsonObject().get("tsStart").getAsLong())));
            if (!days.contains(date)) days.add(date);
        }
        JsonObject result = new JsonObject();
        result.add("cdates", days);
        return result;
    }

    /** The SD card's recordings starting between dayStartTs and dayEndTs (seconds), played from the asked host. */
    private JsonElement cardGroups(String deviceId, JsonObject data, String host) {
        JsonArray groups = new JsonArray();
        for (JsonElement stored : cardRecordings.getOrDefault(deviceId, new JsonArray())) {
            JsonObject group = stored.getAsJsonObject().deepCopy();
            long start = group.get("tsStart").getAsLong() / 1000;
            if (start < data.get("dayStartTs").getAsLong() || start > data.get("dayEndTs").getAsLong()) continue;
            group.addProperty("tsStart", start);
            group.addProperty("tsEnd", group.get("tsEnd").getAsLong() / 1000);
            group.addProperty("m3u8Url", host + "/media/" + group.get("groupId").getAsString() + ".m3u8");
            groups.add(group);
        }
        JsonObject result = new JsonObject();
        result.add("groups", groups);
        return result;
    }

    /**
     * A recording's playlist ("<groupId>.m3u8": one segment of at most 10 s a step, named
     * "<groupId>-<n>.ts") or one segment's own bytes, from the recordings of store.
     */
    private void media(HttpExchange exchange, String name, Map<String, JsonArray> store) throws IOException {
        String id = name.replaceFirst("(\\.m3u8|-\\d+\\.ts)$", "");
        JsonObject group = null;
        synchronized (this) {
            for (JsonArray groups : store.values()) {
                for (JsonElement g : groups) if (g.getAsJsonObject().get("groupId").getAsString().equals(id)) group = g.getAsJsonObject();
            }
        }
        long ms = group == null ? 0 : group.get("tsEnd").getAsLong() - group.get("tsStart").getAsLong();
        int count = (int) Math.max(1, (ms + 9999) / 10000);
        int segment = name.endsWith(".ts") ? Integer.parseInt(name.replaceFirst(".*-(\\d+)\\.ts$", "$1")) : -1;
        if (group == null || segment >= count || !(name.endsWith(".ts") || name.endsWith(".m3u8"))) {
            reply(exchange, 404, "{\"code\":\"404\",\"message\":\"No such recording\"}");
            return;
        }
        StringBuilder text = new StringBuilder();
        if (segment < 0) {
            text.append("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
            for (int k = 0; k < count; k++) {
                text.append("#EXTINF:").append(Math.min(10_000, ms - 10_000L * k) / 1000.0).append(",\n").append(id).append('-').append(k).append(".ts\n");
            }
            text.append("#EXT-X-ENDLIST\n");
        } else {
            for (int i = 0; i < 25; i++) text.append("frame ").append(i).append(" of ").append(id).append(" segment ").append(segment).append('\n');
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("X-Video-Size", "1280x720");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** DevicesInfosBean: each asked device's base info (offline "1", else the camera's status as in the device list). */
    private JsonElement fetchInfos(Call call) {
        JsonArray infos = new JsonArray();
        for (JsonElement asked : call.data.getAsJsonArray("devices")) {
            Accounts.Device device = accounts.devices.get(asked.getAsJsonObject().get("did").getAsString());
            if (device == null) continue;
            JsonObject base = new JsonObject();
            base.addProperty("deviceId", device.id);
            base.addProperty("onlineStatus", !device.online ? "1" : device.camera.has("onlineStatus") ? device.camera.get("onlineStatus").getAsString() : "2");
            if (device.camera.has("snapshotUrl")) base.add("snapshotUrl", device.camera.get("snapshotUrl"));
            JsonObject info = new JsonObject(), entry = new JsonObject();
            info.add("base", base);
            entry.addProperty("did", device.id);
            entry.add("info", info);
            infos.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("infos", infos);
        return result;
    }

    /** The time-zone list: a few real zones, described by the JDK, each with its city as district. */
    static class Timezones {
        static final String VERSION = "1";
        static final String[] IDS = {"America/Los_Angeles", "America/New_York", "Europe/London", "Europe/Berlin",
                "Europe/Paris", "Asia/Shanghai", "Asia/Tokyo", "Australia/Sydney"};

        /** Empty lists when the app already holds this version. */
        static JsonElement answer(String clientVersion) {
            JsonArray zones = new JsonArray(), districts = new JsonArray();
            if (!VERSION.equals(clientVersion)) {
                for (String id : IDS) {
                    java.util.TimeZone tz = java.util.TimeZone.getTimeZone(id);
                    int minutes = tz.getRawOffset() / 60000;
                    String offset = String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
                    JsonObject zone = new JsonObject();
                    zone.addProperty("tzName", id);
                    zone.addProperty("tzValue", id);
                    zone.addProperty("tzGmt", "GMT" + offset);
                    zone.addProperty("tzUtc", "UTC" + offset);
                    zone.addProperty("tzString", tz.getDisplayName(java.util.Locale.ENGLISH));
                    zones.add(zone);
                    JsonObject district = new JsonObject();
                    district.addProperty("tzName", id);
                    district.addProperty("tzUtc", "UTC" + offset);
                    String city = id.substring(id.indexOf('/') + 1).replace('_', ' ');
                    for (String lang : new String[]{"en", "zh", "jp", "de", "fr", "it", "es", "pt", "ko"}) {
                        district.addProperty(lang, city);
                    }
                    districts.add(district);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("version", VERSION);
            result.add("timeZones", zones);
            result.add("tzDistricts", districts);
            return result;
        }
    }
}
