// Part of the vendor-server stand-in (see VendorServer): accounts and sign-in ("uac"), devices and
// sharing, events and system messages ("emc-portal", per-camera "emc"), cloud-storage orders and
// plans (store portal), all kept in memory.
package net.jalvinex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.jalvinex.stub.VendorServer.Call;
import net.jalvinex.stub.VendorServer.Fail;
import net.jalvinex.stub.VendorServer.Route;

class Accounts {
    static class Account {
        String uid, username, password, email, phone, ally, region = "US";
        final List<String> devices = new ArrayList<>();
        final List<String> pinners = new ArrayList<>();
        final JsonArray orders = new JsonArray();
        /** Quad-view groups by groupid: {groupid, name, dids: [{slot, did}]}. */
        final Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
    }

    static class Device {
        String id, owner;
        JsonObject camera, general;
        boolean online = true;

        boolean keyMatches(String key) {
            return !camera.has("accessKey") || camera.get("accessKey").getAsString().equals(key);
        }
    }

    static class Share {
        String code, deviceId, senderUid, senderName, receiverName, receiverType, receiverUid;
        int rcvStatus;
        JsonElement ext;
    }

    static class Session {
        Account account;
        String accessToken, refreshToken, signToken;
        long expireTime;
    }

    private final VendorServer server;
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final List<Share> shares = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, KeyPair[]> challenges = new HashMap<>();
    final Map<String, String> verifyCodes = new HashMap<>();
    /** The e-mail binding links mailed: by address the link, by link token the account and address. */
    final Map<String, String> mailedLinks = new HashMap<>();
    final Map<String, Map.Entry<Account, String>> bindLinks = new HashMap<>();
    final JsonArray alarms = new JsonArray(), systemMessages = new JsonArray(), plans = new JsonArray();
    String refreshRefusal;

    Accounts(VendorServer server) {
        this.server = server;
    }

    void register(Map<String, Route> routes) {
        String v1 = VendorServer.UAC + "/v1", v2 = VendorServer.UAC + "/v2";
        routes.put(v1 + "/challenge", this::challenge);
        routes.put(v1 + "/inner-challenge", this::challenge);
        routes.put(v1 + "/signin", this::signin);
        routes.put(v1 + "/fast-signin", this::fastSignin);
        routes.put(v1 + "/fast-logout", this::fastLogout);
        routes.put(v1 + "/refresh-token", this::refreshToken);
        routes.put(v1 + "/signout", this::signout);
        routes.put(v1 + "/logout", this::logout);
        routes.put(v1 + "/email-bind-check", this::emailBindCheck);
        routes.put(v1 + "/email-bind-req", this::emailBindReq);
        routes.put(v1 + "/email-bind-link", this::emailBindLink);
        routes.put(v2 + "/signup-check", this::signupCheck);
        routes.put(v2 + "/verifycode", call -> sendCode(call.str("username")));
        routes.put(v2 + "/signup", this::signup);
        routes.put(v2 + "/sms-signup", this::signup);
        routes.put(v2 + "/account-active", call -> checkCode(call.str("username"), call.str("verifyCode")));
        routes.put(v2 + "/reset-password", this::resetPassword);
        routes.put(v2 + "/sms-reset-password", this::resetPassword);
        routes.put(v2 + "/change-password", this::changePassword);
        routes.put(v1 + "/device-list", this::deviceList);
        routes.put(v2 + "/device-list", this::deviceList);
        routes.put(v1 + "/pinner/add", call -> pin(call, true));
        routes.put(v1 + "/pinner/del", call -> pin(call, false));
        routes.put(v1 + "/add-share-entry", this::addShare);
        routes.put(v1 + "/share-sending-info", this::sharesSent);
        routes.put(v1 + "/share-receiving-info", this::sharesReceived);
        routes.put(v1 + "/bind-invite-camera", this::acceptShare);
        routes.put(v1 + "/del-share-entry", this::deleteShare);
        routes.put(v1 + "/delete-sharing", this::leaveShare);
        routes.put(v1 + "/unbind", call -> unbind(owned(call, call.str("deviceId"))));
        routes.put(v1 + "/sub-unbind", this::subUnbind);
        routes.put(v1 + "/group/add", call -> newGroup(call.account(), call.str("name"), new JsonArray()));
        routes.put(v1 + "/group/sync", call -> newGroup(call.account(), call.str("group"), call.data.getAsJsonArray("dids")));
        routes.put(v1 + "/group/rename", call -> {
            group(call).addProperty("name", call.str("name"));
            return null;
        });
        routes.put(v1 + "/group/del", call -> {
            group(call);
            call.account().groups.remove(call.str("groupid"));
            return null;
        });
        routes.put(v1 + "/group/add-entry", call -> setSlot(call, call.str("did")));
        routes.put(v1 + "/group/del-entry", call -> setSlot(call, null));
        routes.put(VendorServer.EMC_PORTAL + "/v1/alarms-survey", this::alarmsSurvey);
        routes.put(VendorServer.EMC + "/v1/alarms-list", this::alarmsList);
        routes.put(VendorServer.EMC + "/v1/alarms-calendar", this::alarmsCalendar);
        routes.put(VendorServer.EMC + "/v1/alarms-remove", call -> {
            Device device = device(call.str("deviceId"));
            JsonArray ctss = call.data.getAsJsonArray("ctss");
            for (int i = alarms.size() - 1; i >= 0; i--) {
                JsonObject a = alarms.get(i).getAsJsonObject();
                if (a.get("did").getAsString().equals(device.id) && ctss.contains(a.get("cts"))) alarms.remove(i);
            }
            return null;
        });
        routes.put(VendorServer.EMC_PORTAL + "/v1/sysmsg-list", call -> {
            call.account();
            JsonObject result = new JsonObject();
            result.add("messages", systemMessages.deepCopy());
            return result;
        });
        routes.put(VendorServer.EMC_PORTAL + "/v1/sysmsg-gotone", this::systemMessage);
        routes.put(VendorServer.EMC + "/v1/push-setting", call -> {
            device(call.data.getAsJsonObject("device").get("did").getAsString());
            return null;
        });
        routes.put("/api/v1/dev-config", this::devConfig);
        routes.put(VendorServer.STORE_PORTAL + "/v1/order-list", this::orders);
        routes.put(VendorServer.STORE_PORTAL + "/v1/order-rel-device", this::bindToOrder);
        routes.put(VendorServer.STORE_PORTAL + "/v2/paypal-cancel", call -> {
            call.account();
            return null;
        });
        // The billing stand-in: PayPal never confirms a payment here.
        routes.put(VendorServer.STORE_PORTAL + "/v2/paypal-return", call -> {
            call.account();
            throw new Fail("5001", "Order not paid");
        });
        routes.put(VendorServer.STORE_PORTAL + "/v1/plan-list", call -> {
            JsonObject result = new JsonObject();
            result.addProperty("usedTrials", 0);
            result.add("plans", plans.deepCopy());
            return result;
        });
    }

    // ---------------------------------------------------------------- accounts and sign-in

    Account add(String username, String password) {
        Account account = new Account();
        account.uid = VendorServer.randomHex(8);
        account.username = username;
        account.password = password;
        if (username.contains("@")) account.email = username;
        else account.phone = username;
        accounts.put(username.toLowerCase(), account);
        return account;
    }

    Account find(String name) {
        return name == null ? null : accounts.get(name.toLowerCase());
    }

    Account get(String username) throws IllegalArgumentException {
        Account account = find(username);
        if (account == null) throw new IllegalArgumentException("no account " + username);
        return account;
    }

    Account existing(String username) throws Fail {
        Account account = find(username);
        if (account == null) throw new Fail("1002", "Account does not exist");
        return account;
    }

    Account byAccessToken(String token) throws Fail {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expireTime < System.currentTimeMillis() / 1000) {
            throw new Fail("1008", "Sign-in has expired, please sign in again");
        }
        return session.account;
    }

    /** Hands out a fresh EC key pair's client secret and server public key for one password. */
    private JsonElement challenge(Call call) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair serverKeys = generator.generateKeyPair(), clientKeys = generator.generateKeyPair();
        challenges.put(call.str("username").toLowerCase(), new KeyPair[]{serverKeys, clientKeys});
        JsonObject result = new JsonObject();
        result.addProperty("clientSecretKey", Base64.getEncoder().encodeToString(clientKeys.getPrivate().getEncoded()));
        result.addProperty("serverPubKey", Base64.getEncoder().encodeToString(serverKeys.getPublic().getEncoded()));
        return result;
    }

    /** Opens a password sealed by TokenReader.encryptPassword under the challenge for username. */
    String openPassword(String username, String sealed, String nonce) throws Fail {
        KeyPair[] keys = username == null ? null : challenges.get(username.toLowerCase());
        if (keys == null || sealed == null || nonce == null) throw new Fail("1005", "Challenge missing");
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keys[0].getPrivate());
            agreement.doPhase(keys[1].getPublic(), true);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, Base64.getDecoder().decode(nonce)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("1005", "Challenge failed");
        }
    }

    private void checkPassword(Account account, String challengeName, Call call) throws Fail {
        String password = openPassword(challengeName, call.str("password"), call.str("nonce"));
        if (account.password == null || !account.password.equals(password)) {
            throw new Fail("1003", "Incorrect password");
        }
    }

    private JsonElement signin(Call call) throws Fail {
        Account account = existing(call.str("username"));
        checkPassword(account, call.str("username"), call);
        challenges.remove(call.str("username").toLowerCase());
        return signinBean(newSession(account));
    }

    private Session newSession(Account account) {
        Session session = new Session();
        session.account = account;
        session.accessToken = VendorServer.randomHex(16);
        session.refreshToken = VendorServer.randomHex(16);
        session.signToken = VendorServer.randomHex(16);
        session.expireTime = System.currentTimeMillis() / 1000 + 7200;
        sessions.put(session.accessToken, session);
        return session;
    }

    /** SigninBean: the tokens, their expiry (epoch seconds) and the account's identity. */
    private JsonObject signinBean(Session session) {
        Account account = session.account;
        JsonObject ident = new JsonObject();
        ident.addProperty("status", 0);
        ident.addProperty("uid", account.uid);
        ident.addProperty("username", account.username);
        ident.addProperty("alias", account.username);
        ident.addProperty("email", account.email);
        ident.addProperty("phone", account.phone);
        ident.addProperty("identType", account.ally != null ? "allies" : account.email != null ? "email" : "phone");
        ident.addProperty("region", account.region);
        ident.addProperty("continent", continentOf(account.region));
        JsonArray third = new JsonArray();
        if (account.ally != null) {
            JsonObject ally = new JsonObject();
            ally.addProperty("email", account.email);
            third.add(ally);
        }
        ident.add("thirdAccounts", third);
        JsonObject bean = new JsonObject();
        bean.addProperty("uid", account.uid);
        bean.addProperty("accessToken", session.accessToken);
        bean.addProperty("refreshToken", session.refreshToken);
        bean.addProperty("signToken", session.signToken);
        bean.addProperty("expiresIn", session.expireTime - System.currentTimeMillis() / 1000);
        bean.addProperty("expireTime", session.expireTime);
        bean.add("ident", ident);
        return bean;
    }

    private Session sessionOf(Call call) {
        return call.meta.has("accessToken") ? sessions.get(call.meta.get("accessToken").getAsString()) : null;
    }

    /** A Google idToken names its account by the "email" (else "sub") claim of its payload. */
    private static String allyName(Call call) {
        String token = call.str("allyToken");
        if (token == null) return null;
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.has("email") ? claims.get("email").getAsString() : claims.get("sub").getAsString();
        } catch (Exception e) {
            return call.str("allyName") + ":" + token;
        }
    }

    /** Signs in with a Google account, creating the account the first time. */
    private JsonElement fastSignin(Call call) throws Fail {
        String ally = allyName(call);
        if (ally == null) throw new Fail("1005", "Missing ally token");
        Account account = null;
        for (Account a : accounts.values()) if (ally.equals(a.ally)) account = a;
        if (account == null) {
            account = add("google:" + ally, null);
            account.ally = ally;
            account.email = ally.contains("@") ? ally : null;
            account.phone = null;
        }
        return signinBean(newSession(account));
    }

    /** Deletes a Google account: the ally token and the session (refreshToken) must both name it. */
    private JsonElement fastLogout(Call call) throws Fail {
        String ally = allyName(call), refresh = call.str("refreshToken");
        for (Session session : new ArrayList<>(sessions.values())) {
            if (session.refreshToken.equals(refresh) && ally != null && ally.equals(session.account.ally)) {
                delete(session.account);
                return null;
            }
        }
        throw new Fail("1002", "Account does not exist");
    }

    private JsonElement refreshToken(Call call) throws Fail {
        if (refreshRefusal != null) throw new Fail(refreshRefusal, "Sign-in refused, please sign in again");
        String refresh = call.str("refreshToken");
        for (Session session : new ArrayList<>(sessions.values())) {
            if (session.refreshToken.equals(refresh)) {
                sessions.remove(session.accessToken);
                return signinBean(newSession(session.account));
            }
        }
        throw new Fail("1008", "Sign-in has expired, please sign in again");
    }

    private JsonElement signout(Call call) {
        String refresh = call.str("refreshToken");
        sessions.values().removeIf(s -> s.refreshToken.equals(refresh) || s == sessionOf(call));
        return null;
    }

    /** Deletes the signed-in account after checking its password. */
    private JsonElement logout(Call call) throws Fail {
        Account account = call.account();
        checkPassword(account, call.str("username"), call);
        delete(account);
        return null;
    }

    private void delete(Account account) {
        accounts.values().remove(account);
        sessions.values().removeIf(s -> s.account == account);
        for (String id : new ArrayList<>(account.devices)) {
            Device device = devices.get(id);
            if (device != null && device.owner.equals(account.uid)) {
                devices.remove(id);
                for (Account a : accounts.values()) a.devices.remove(id);
                shares.removeIf(s -> s.deviceId.equals(id));
            }
        }
        shares.removeIf(s -> account.uid.equals(s.receiverUid));
    }

    private JsonElement emailBindCheck(Call call) {
        String email = call.str("email");
        boolean taken = false;
        for (Account a : accounts.values()) taken |= email != null && email.equalsIgnoreCase(a.email) && a.ally == null;
        JsonObject emailAccount = new JsonObject();
        emailAccount.addProperty("isAccount", taken ? 1 : 0);
        JsonObject result = new JsonObject();
        result.add("emailAccount", emailAccount);
        return result;
    }

    /** Binds an e-mail to the signed-in account: at once, or once the link mailed to it is opened. */
    private JsonElement emailBindReq(Call call) throws Fail {
        Account account = call.account();
        if ("1".equals(call.str("needPwd"))) {
            JsonObject pwd = call.data.getAsJsonObject("pwdParam");
            String password = openPassword(account.username, pwd.get("password").getAsString(), pwd.get("nonce").getAsString());
            if (!password.equals(account.password)) throw new Fail("1003", "Incorrect password");
        }
        if ("1".equals(call.str("needVerify"))) {
            String token = VendorServer.randomHex(16);
            bindLinks.put(token, Map.entry(account, call.str("email")));
            mailedLinks.put(call.str("email"), server.baseUrl() + VendorServer.UAC + "/v1/email-bind-link?token=" + token);
        } else {
            account.email = call.str("email");
        }
        return signinBean(sessionOf(call));
    }

    /** The mailed link, opened: binds its address to its account. */
    private JsonElement emailBindLink(Call call) throws Fail {
        Map.Entry<Account, String> link = bindLinks.remove(String.valueOf(call.query.get("token")));
        if (link == null) throw new Fail("1004", "Link expired");
        link.getKey().email = link.getValue();
        return null;
    }

    /** "Sends" a verification code: a test reads it with VendorServer.verifyCode. */
    private JsonElement sendCode(String username) throws Fail {
        if (username == null) throw new Fail("1002", "Account does not exist");
        verifyCodes.put(username, String.format("%06d", VendorServer.random.nextInt(1000000)));
        return null;
    }

    private JsonElement checkCode(String username, String code) throws Fail {
        if (code == null || !code.equals(verifyCodes.get(username))) throw new Fail("1004", "Incorrect verification code");
        verifyCodes.remove(username);
        return null;
    }

    private JsonElement signupCheck(Call call) throws Fail {
        if (find(call.str("username")) != null) throw new Fail("1001", "Account already exists");
        return sendCode(call.str("username"));
    }

    /** The continent code the account server gives with a region: CN and JP their own, Europe CEU, elsewhere CNA. */
    static String continentOf(String region) {
        return region.matches("CN|JP") ? region
                : region.matches("AT|BE|BG|CH|CY|CZ|DE|DK|EE|ES|FI|FR|GB|GR|HR|HU|IE|IS|IT|LT|LU|LV|MT|NL|NO|PL|PT|RO|SE|SI|SK") ? "CEU" : "CNA";
    }

    private JsonElement signup(Call call) throws Fail {
        String username = call.str("username");
        if (find(username) != null) throw new Fail("1001", "Account already exists");
        if (call.data.has("verifyCode")) checkCode(username, call.str("verifyCode"));
        Account account = add(username, openPassword(username, call.str("password"), call.str("nonce")));
        if (call.meta.has("appCountryCode")) account.region = call.meta.get("appCountryCode").getAsString();
        challenges.remove(username.toLowerCase());
        // An e-mail sign-up is mailed its activation code (account-active checks it).
        return call.data.has("verifyCode") ? null : sendCode(username);
    }

    private JsonElement resetPassword(Call call) throws Fail {
        Account account = existing(call.str("username"));
        if (call.data.has("verifyCode")) checkCode(call.str("username"), call.str("verifyCode"));
        account.password = openPassword(call.str("username"), call.str("password"), call.str("nonce"));
        challenges.remove(call.str("username").toLowerCase());
        return null;
    }

    private JsonElement changePassword(Call call) throws Fail {
        Account account = call.account();
        checkPassword(account, account.username, call);
        account.password = openPassword(account.username, call.str("newPassword"), call.str("nonce"));
        challenges.remove(account.username.toLowerCase());
        return null;
    }

    // ---------------------------------------------------------------- devices and sharing

    void addDevice(String username, JsonObject camera) {
        Account owner = get(username);
        Device device = new Device();
        device.id = camera.get("deviceId").getAsString();
        device.owner = owner.uid;
        device.camera = camera;
        device.general = new JsonObject();
        device.general.addProperty("deviceId", device.id);
        device.general.addProperty("activeTime", System.currentTimeMillis());
        devices.put(device.id, device);
        owner.devices.add(device.id);
    }

    Device device(String id) throws Fail {
        Device device = id == null ? null : devices.get(id);
        if (device == null) throw new Fail("2001", "Device does not exist");
        return device;
    }

    private Device owned(Call call, String id) throws Fail {
        Device device = device(id);
        if (!device.owner.equals(call.account().uid)) throw new Fail("2001", "Not the owner of this device");
        return device;
    }

    /**
     * DeviceListBean: the account's devices (Camera: conType 0 own / 1 shared, onlineStatus 1 offline
     * as setDeviceOnline says, else the camera's own (8 hibernating, 4 upgrading) or 2 online,
     * stunServers this server's P2P address), their activation
     * data, and the pinned ids.
     */
    private JsonElement deviceList(Call call) throws Fail, IOException {
        return deviceList(call.account());
    }

    JsonObject deviceList(Account account) throws IOException {
        JsonArray con = new JsonArray(), general = new JsonArray(), pinners = new JsonArray();
        for (String id : account.devices) {
            Device device = devices.get(id);
            JsonObject camera = device.camera.deepCopy();
            boolean shared = !device.owner.equals(account.uid);
            camera.addProperty("conType", shared ? 1 : 0);
            if (!camera.has("conStatus")) camera.addProperty("conStatus", 1);
            if (shared) camera.addProperty("masterUid", device.owner);
            if (!device.online || !camera.has("onlineStatus")) camera.addProperty("onlineStatus", device.online ? 2 : 1);
            if (!camera.has("capability")) camera.add("capability", new JsonObject()); // a camera with no extras
            camera.addProperty("stunServers", server.baseUrl().substring("http://".length()));
            if (device.online && !camera.has("networkConfig")) {
                // On this phone's network (its remoteAddr is the app's wanIp): the LAN API answers.
                String lan = server.cameraAddress(id);
                JsonObject network = new JsonObject();
                network.addProperty("localIp", lan);
                network.addProperty("localDirectProbeUrl", "http://" + lan + VendorServer.PROBE_PATH);
                network.addProperty("netLinkType", "wifi");
                camera.add("networkConfig", network);
                camera.addProperty("remoteAddr", "127.0.0.1");
            }
            con.add(camera);
            general.add(device.general.deepCopy());
        }
        for (String id : account.pinners) pinners.add(id);
        JsonObject result = new JsonObject();
        result.add("conDevices", con);
        result.add("devGenerals", general);
        result.add("pinners", pinners);
        return result;
    }

    /** DeviceUrlBean: the service URLs of each device asked for, all on this server. */
    private JsonElement devConfig(Call call) {
        String base = server.baseUrl();
        JsonArray list = new JsonArray();
        for (JsonElement asked : call.data.getAsJsonArray("devices")) {
            String id = asked.getAsJsonObject().get("deviceId").getAsString();
            if (!devices.containsKey(id)) continue;
            JsonObject urls = new JsonObject();
            urls.addProperty("deviceId", id);
            urls.addProperty("appGatewayUrl", base + VendorServer.GATEWAY);
            urls.addProperty("appCloudStorUrl", base + VendorServer.CLOUD_STOR);
            urls.addProperty("appEmcUrl", base + VendorServer.EMC);
            urls.addProperty("devGatewayUrl", base + VendorServer.GATEWAY);
            urls.addProperty("devEmcUrl", base + VendorServer.EMC);
            JsonObject sub = new JsonObject();
            for (String type : new String[]{"3", "4", "6"}) sub.addProperty(type + ".appGatewayUrl", base + VendorServer.GATEWAY);
            urls.add("subDevConfigs", sub);
            list.add(urls);
        }
        JsonObject result = new JsonObject();
        result.add("devices", list);
        return result;
    }

    private JsonElement pin(Call call, boolean pinned) throws Fail {
        Account account = call.account();
        String id = call.str("did");
        if (!account.devices.contains(id)) throw new Fail("2001", "Device does not exist");
        account.pinners.remove(id);
        if (pinned) account.pinners.add(0, id);
        return null;
    }

    /** ShareDeviceBean: the invitation; url is the link the app opens (?key&name&type). */
    private JsonObject shareBean(Share share) {
        JsonObject bean = new JsonObject();
        bean.addProperty("inviteCode", share.code);
        bean.addProperty("deviceId", share.deviceId);
        bean.addProperty("senderUid", share.senderUid);
        bean.addProperty("senderName", share.senderName);
        bean.addProperty("receiverUid", share.receiverUid);
        bean.addProperty("receiverName", share.receiverName);
        bean.addProperty("receiverType", share.receiverType);
        bean.addProperty("rcvStatus", String.valueOf(share.rcvStatus));
        bean.addProperty("url", server.baseUrl() + "/share?key=" + share.code + "&name=" + share.deviceId + "&type=" + share.senderName);
        bean.add("ext", share.ext);
        return bean;
    }

    private JsonElement addShare(Call call) throws Fail {
        Device device = owned(call, call.str("deviceId"));
        Share share = new Share();
        share.code = VendorServer.randomHex(8);
        share.deviceId = device.id;
        share.senderUid = call.account().uid;
        share.senderName = call.account().username;
        share.receiverName = call.str("receiverName");
        share.receiverType = call.str("receiverType");
        share.ext = call.data.get("ext");
        shares.add(share);
        return shareBean(share);
    }

    /** The shares of one owned device, or with no device id all the shares the account sent. */
    private JsonElement sharesSent(Call call) throws Fail {
        String id = call.str("deviceId");
        String device = id == null || id.isEmpty() ? null : owned(call, id).id;
        JsonArray list = new JsonArray();
        for (Share share : shares) {
            if (device == null ? share.senderUid.equals(call.account().uid) : share.deviceId.equals(device)) list.add(shareBean(share));
        }
        return list;
    }

    private boolean isFor(Share share, Account account) {
        String name = share.receiverName;
        return name != null && (name.equalsIgnoreCase(account.username) || name.equalsIgnoreCase(account.email)
                || name.equalsIgnoreCase(account.phone));
    }

    private JsonElement sharesReceived(Call call) throws Fail {
        Account account = call.account();
        JsonArray list = new JsonArray();
        for (Share share : shares) if (share.rcvStatus == 0 && isFor(share, account)) list.add(shareBean(share));
        return list;
    }

    /** Accepts an invitation: the device joins the account's list as a shared device. */
    private JsonElement acceptShare(Call call) throws Fail {
        Account account = call.account();
        for (Share share : shares) {
            if (share.code.equals(call.str("inviteCode")) && share.rcvStatus == 0 && devices.containsKey(share.deviceId)) {
                if (share.senderUid.equals(account.uid)) throw new Fail("2002", "You own this device");
                share.rcvStatus = 1;
                share.receiverUid = account.uid;
                if (!account.devices.contains(share.deviceId)) account.devices.add(share.deviceId);
                JsonObject result = new JsonObject();
                result.addProperty("deviceId", share.deviceId);
                result.addProperty("senderName", share.senderName);
                return result;
            }
        }
        throw new Fail("2002", "Invitation not found or already used");
    }

    /** The owner unbinds a device: it leaves every account's list, its shares go with it. */
    private JsonElement unbind(Device device) {
        devices.remove(device.id);
        for (Account a : accounts.values()) {
            a.devices.remove(device.id);
            a.pinners.remove(device.id);
        }
        shares.removeIf(s -> s.deviceId.equals(device.id));
        return null;
    }

    /** A child camera leaves its gateway (master): unbound, and dropped from the master's slaves. */
    private JsonElement subUnbind(Call call) throws Fail {
        Device master = owned(call, call.str("masterId"));
        JsonArray slaves = master.camera.getAsJsonArray("slaves");
        if (slaves == null || !slaves.remove(new JsonPrimitive(call.str("deviceId")))) {
            throw new Fail("2001", "Not a child device of this gateway");
        }
        return unbind(device(call.str("deviceId")));
    }

    /** The owner withdraws a share from one receiver. */
    private JsonElement deleteShare(Call call) throws Fail {
        Device device = owned(call, call.str("deviceId"));
        String receiver = call.str("receiverUid");
        for (Iterator<Share> it = shares.iterator(); it.hasNext(); ) {
            Share share = it.next();
            if (share.deviceId.equals(device.id) && (receiver == null ? share.receiverUid == null : receiver.equals(share.receiverUid))) {
                it.remove();
                for (Account a : accounts.values()) {
                    if (a.uid.equals(share.receiverUid)) {
                        a.devices.remove(device.id);
                        a.pinners.remove(device.id);
                    }
                }
            }
        }
        return null;
    }

    /** A receiver drops a device shared with them. */
    private JsonElement leaveShare(Call call) throws Fail {
        Account account = call.account();
        Device device = device(call.str("deviceId"));
        if (device.owner.equals(account.uid)) throw new Fail("2001", "The owner cannot leave a share");
        if (!account.devices.remove(device.id)) throw new Fail("2001", "Device does not exist");
        account.pinners.remove(device.id);
        shares.removeIf(s -> s.deviceId.equals(device.id) && account.uid.equals(s.receiverUid));
        return null;
    }

    // ---------------------------------------------------------------- quad-view groups

    private JsonObject newGroup(Account account, String name, JsonArray dids) throws Fail {
        if (name == null || name.isEmpty()) throw new Fail("1001", "Group name missing");
        for (JsonElement entry : dids) {
            if (!account.devices.contains(entry.getAsJsonObject().get("did").getAsString())) throw new Fail("2001", "Device does not exist");
        }
        JsonObject group = new JsonObject();
        group.addProperty("groupid", VendorServer.randomHex(6));
        group.addProperty("name", name);
        group.add("dids", dids);
        account.groups.put(group.get("groupid").getAsString(), group);
        JsonObject result = new JsonObject();
        result.add("groupid", group.get("groupid"));
        return result;
    }

    private JsonObject group(Call call) throws Fail {
        JsonObject group = call.account().groups.get(call.str("groupid"));
        if (group == null) throw new Fail("2101", "Group does not exist");
        return group;
    }

    /** Puts did into the group's slot (none: empties it). */
    private JsonElement setSlot(Call call, String did) throws Fail {
        JsonArray dids = group(call).getAsJsonArray("dids");
        if (did != null && !call.account().devices.contains(did)) throw new Fail("2001", "Device does not exist");
        int slot = call.data.get("slot").getAsInt();
        dids.asList().removeIf(entry -> entry.getAsJsonObject().get("slot").getAsInt() == slot);
        if (did != null) {
            JsonObject entry = new JsonObject();
            entry.addProperty("slot", slot);
            entry.addProperty("did", did);
            dids.add(entry);
        }
        return null;
    }

    // ---------------------------------------------------------------- events and messages

    /** AlarmListBean: one camera's events of the day cdate (events without a cdate count for every day). */
    private JsonElement alarmsList(Call call) throws Fail {
        Device device = device(call.str("deviceId"));
        JsonArray list = new JsonArray();
        for (JsonElement alarm : alarms) {
            JsonObject a = alarm.getAsJsonObject();
            if (a.get("did").getAsString().equals(device.id) && (!a.has("cdate") || a.get("cdate").getAsString().equals(call.str("cdate")))) {
                list.add(a.deepCopy());
            }
        }
        JsonObject result = new JsonObject();
        result.add("alarms", list);
        return result;
    }

    /** AlarmCalendarBean: the days (cdate, else the day of ctime) that hold one camera's events. */
    private JsonElement alarmsCalendar(Call call) throws Fail {
        Device device = device(call.str("deviceId"));
        JsonArray days = new JsonArray();
        for (JsonElement alarm : alarms) {
            JsonObject a = alarm.getAsJsonObject();
            JsonElement day = a.has("cdate") ? a.get("cdate") : new JsonPrimitive(a.get("ctime").getAsString().substring(0, 8));
            if (a.get("did").getAsString().equals(device.id) && !days.contains(day)) days.add(day);
        }
        JsonObject result = new JsonObject();
        result.add("cdates", days);
        return result;
    }

    /** AlermsBean: the events of the account's devices. */
    private JsonElement alarmsSurvey(Call call) throws Fail {
        Account account = call.account();
        JsonArray list = new JsonArray();
        for (JsonElement alarm : alarms) {
            if (account.devices.contains(alarm.getAsJsonObject().get("did").getAsString())) list.add(alarm.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("alarms", list);
        return result;
    }

    private JsonElement systemMessage(Call call) throws Fail {
        call.account();
        for (JsonElement message : systemMessages) {
            JsonElement id = message.getAsJsonObject().get("msgid");
            if (id != null && id.getAsString().equals(call.str("msgid"))) {
                JsonObject result = new JsonObject();
                result.add("message", message.deepCopy());
                return result;
            }
        }
        throw new Fail("4004", "Message does not exist");
    }

    // ---------------------------------------------------------------- cloud storage (never paid here)

    /**
     * CloudStorageOrderBean: the orders a test gave the account (or the owner masterUid names), with
     * the statuses asked for, and the devices bound to them.
     */
    private JsonElement orders(Call call) throws Fail {
        Account account = call.account();
        String master = call.str("masterUid");
        if (master != null && !master.isEmpty()) {
            account = null;
            for (Account a : accounts.values()) if (a.uid.equals(master)) account = a;
            if (account == null) throw new Fail("1002", "Account does not exist");
        }
        JsonArray statuses = call.data.has("status") ? call.data.getAsJsonArray("status") : null;
        JsonArray list = new JsonArray(), relDids = new JsonArray();
        for (JsonElement order : account.orders) {
            JsonElement status = order.getAsJsonObject().get("status");
            boolean wanted = statuses == null || statuses.size() == 0 || status == null;
            for (int i = 0; !wanted && i < statuses.size(); i++) wanted = statuses.get(i).getAsString().equals(status.getAsString());
            if (!wanted) continue;
            list.add(order.deepCopy());
            JsonElement bound = order.getAsJsonObject().get("devices");
            if (bound != null) for (JsonElement d : bound.getAsJsonArray()) relDids.add(d.getAsJsonObject().get("did"));
        }
        JsonObject result = new JsonObject();
        result.add("orders", list);
        result.add("relDids", relDids);
        return result;
    }

    /** Binds the account's cameras ("dids" [{did}], or one "did") to one of its orders, up to its limitDevices. */
    private JsonElement bindToOrder(Call call) throws Fail {
        Account account = call.account();
        JsonObject order = null;
        for (JsonElement o : account.orders) if (o.getAsJsonObject().get("_id").getAsString().equals(call.str("orderId"))) order = o.getAsJsonObject();
        if (order == null) throw new Fail("5002", "Order does not exist");
        if (!order.has("devices")) order.add("devices", new JsonArray());
        JsonArray bound = order.getAsJsonArray("devices");
        JsonArray dids = call.data.has("dids") ? call.data.getAsJsonArray("dids") : new JsonArray();
        if (call.str("did") != null) dids.add(call.data.get("did"));
        JsonArray added = new JsonArray();
        for (JsonElement d : dids) {
            JsonElement did = d.isJsonObject() ? d.getAsJsonObject().get("did") : d;
            if (!account.devices.contains(did.getAsString())) throw new Fail("2001", "Device does not exist");
            JsonObject device = new JsonObject();
            device.add("did", did);
            if (!bound.contains(device) && !added.contains(device)) added.add(device);
        }
        if (order.has("limitDevices") && bound.size() + added.size() > order.get("limitDevices").getAsInt()) {
            throw new Fail("5003", "The order holds no more devices");
        }
        bound.addAll(added);
        JsonObject result = new JsonObject();
        result.addProperty("value", "true");
        return result;
    }
}
