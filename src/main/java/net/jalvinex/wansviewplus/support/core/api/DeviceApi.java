/*
 * Sends commands for one camera as JSON POSTs through OkGo and hands each answer to a
 * ResultCallback. Most public methods look up the camera's gateway URL in the application's device
 * cache and pass alternating key/value pairs to post(). post() wraps them with
 * ApiConfig.buildRequestJson, and answer() converts the result field to the requested type or
 * passes on the server's failure code. Transport errors arrive as code -100 with a localized
 * message. getDeviceUrls writes the gateway URLs onto cached cameras, and gateway() later reads
 * them. The two blocking getters use fetch(), which runs on the caller's thread and throws
 * JSONException instead of calling back.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.B2UploadInfoBean;
import net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.FloodLightConfig;
import net.jalvinex.wansviewplus.support.core.bean.LanProbeBean;
import net.jalvinex.wansviewplus.support.core.bean.LiveSrcBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.SirenConfig;
import net.jalvinex.wansviewplus.support.core.bean.ViewAnglesBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.io.FileUtils;

/**
 * Calls that command one camera: most go to the camera's gateway (Camera.getGatewayUrl()), the
 * LAN probe goes to the camera itself, binding calls go to the account server.
 */
public class DeviceApi {
    /**
     * Same value as ApiConfig.fetchInfosPath, exposed here so callers can build the path without
     * ApiConfig.
     */
    public static final String DEVICES_INFOS_PATH = ApiConfig.fetchInfosPath;
    /** Live source: type 1 the camera's LAN stream, 3 the remote (P2P or relay) one. */
    public static final String LIVE_SRC_PATH = "/v1/live-src";

    /**
     * Used only to read the localized error string when a request fails.
     */
    final Context context;

    public DeviceApi(Context context) {
        this.context = context;
    }

    /**
     * Static so code outside this class can build the same {meta, data} body; the deviceId goes
     * into the meta part, and null is allowed, as getDevicesInfos passes it.
     */
    public static String buildRequestJson(JSONObject data, String deviceId) {
        return ApiConfig.buildRequestJson(data, deviceId);
    }

    /** Any answer of the camera's LAN API within timeoutMs means it is reachable on this network. */
    public void probeLan(String url, String deviceId, long timeoutMs, ResultCallback<LanProbeBean> callback) {
        // With no LAN address the probe fails at once with -1 and no network call is made.
        if (TextUtils.isEmpty(url)) {
            callback.onFail(-1, "no LAN address");
            return;
        }
        // Derives a client from the shared OkHttp client with a callTimeout, so timeoutMs bounds
        // the whole call (connect, send and read) for this probe only and leaves the shared client
        // unchanged.
        OkGo.<ResponseBean<LanProbeBean>>get(url)
                .tag(this)
                .client(OkGo.getInstance().getOkHttpClient().newBuilder()
                        .callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build())
                .execute(new JsonCallback<ResponseBean<LanProbeBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<LanProbeBean>> response) {
                        // Any failure, including the timeout firing, is reported as -100, so the
                        // caller cannot tell an unreachable camera from an error reply.
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<LanProbeBean>> response) {
                        // The response body is not read; success only means the camera answered,
                        // so the callback gets a new empty LanProbeBean.
                        callback.onSuccess(new LanProbeBean());
                    }
                });
    }

    public void getLiveSrc(String deviceId, int type, int streamIndex, ResultCallback<LiveSrcBean> callback) {
        post(gateway(deviceId) + LIVE_SRC_PATH, deviceId, callback, LiveSrcBean.class,
                "deviceId", deviceId, "type", type, "streamIndex", streamIndex);
    }

    public void wakeUp(String deviceId, ResultCallback<Object> callback) {
        post(gateway(deviceId) + ApiConfig.wakeupPath, deviceId, callback, Object.class, "deviceId", deviceId);
    }

    /**
     * url is the server base chosen by the caller; deviceId is null here because the request
     * covers several devices.
     */
    public void getDevicesInfos(String url, List<String> deviceIds, ResultCallback<DevicesInfosBean> callback) {
        JSONArray devices = new JSONArray();
        for (String id : deviceIds) {
            // A device missing from the cache is still listed, with isShare false and a null
            // deviceType; Android's JSONObject.put drops a key whose value is null, so deviceType
            // is then left out.
            Camera camera = MainApplication.getInstance().getDeviceCache().get(id);
            devices.put(json("did", id, "scopes", new JSONArray(), "isShare", camera != null && camera.isShare(),
                    "deviceType", camera == null ? null : camera.deviceType));
        }
        post(url + DEVICES_INFOS_PATH, null, callback, DevicesInfosBean.class, "devices", devices);
    }

    /** Fetches each device's service URLs and puts them on the cached cameras (and their children). */
    public void getDeviceUrls(List<String> deviceIds, ResultCallback<List<DeviceUrlBean.UrlInfo>> callback) {
        JSONArray devices = new JSONArray();
        for (String id : deviceIds) {
            devices.put(json("deviceId", id));
        }
        // Goes to the fixed devConfigUrl rather than a gateway, since the gateway URL is what this
        // call finds out; the inner callback updates the cache before the caller's callback runs.
        post(ApiConfig.devConfigUrl, null, new ResultCallback<DeviceUrlBean>() {
            @Override
            public void onSuccess(DeviceUrlBean data) {
                // Each returned entry is checked against every cached camera, so a camera gets the
                // URLs of its own entry and of its master's entry.
                for (DeviceUrlBean.UrlInfo info : data.devices) {
                    for (Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
                        // A camera whose own id matches gets all five service URLs from the entry.
                        if (TextUtils.equals(camera.deviceId, info.deviceId)) {
                            camera.setGatewayUrl(info.appGatewayUrl);
                            camera.setCloudStorUrl(info.appCloudStorUrl);
                            camera.setEmcUrl(info.appEmcUrl);
                            camera.setDevGatewayUrl(info.devGatewayUrl);
                            camera.setDevEmcUrl(info.devEmcUrl);
                        } else if (TextUtils.equals(camera.master, info.deviceId) && info.subDevConfigs != null) {
                            camera.setGatewayUrl(info.subDevConfigs.get(camera.deviceType + ".appGatewayUrl"));
                        }
                    }
                }
                // The caller gets the same list that was applied to the cache.
                callback.onSuccess(data.devices);
            }

            @Override
            public void onFail(int resultCode, String message) {
                callback.onFail(resultCode, message);
            }
        }, DeviceUrlBean.class, "devices", devices);
    }

    public void setHibernate(String deviceId, int enable, ResultCallback<Object> callback) {
        // The deviceId goes only in the meta part; the data part holds just the enable value.
        post(gateway(deviceId) + ApiConfig.hibernateConfigPath, deviceId, callback, Object.class, "enable", enable);
    }

    public void setLightMode(String deviceId, int mode, ResultCallback<Object> callback) {
        post(gateway(deviceId) + ApiConfig.whiteLightConfigPath, deviceId, callback, Object.class, "mode", mode);
    }

    /** Turns the camera to a stored view angle (preset position). */
    public void moveToPosition(String deviceId, int position, ResultCallback<Object> callback) {
        post(gateway(deviceId) + ApiConfig.viewAngleTurnPath, deviceId, callback, Object.class, "viewAngle", position);
    }

    public void deleteViewAngles(String deviceId, List<Integer> viewAngles, ResultCallback<Object> callback) {
        // The ids become a JSON array, e.g. [1, 3], in the data part.
        post(gateway(deviceId) + ApiConfig.viewAngleRemovalPath, deviceId, callback, Object.class,
                "viewAngles", new JSONArray(viewAngles));
    }

    public void renameViewAngle(String deviceId, ViewAnglesBean.ViewAngle viewAngle, String name, ResultCallback<ViewAnglesBean.ViewAngle> callback) {
        // Only the stored angle number and the new name are sent; the reply is parsed as a
        // ViewAngle.
        post(gateway(deviceId) + ApiConfig.viewAngleConfigPath, deviceId, callback, ViewAnglesBean.ViewAngle.class,
                "viewAngle", viewAngle.viewAngle, "name", name);
    }

    /** Starts (or with "stop" ends) a lens move: focus-near/-far, zoom-in/-out. */
    public void lensControl(String deviceId, String action, ResultCallback<Object> callback) {
        post(gateway(deviceId) + ApiConfig.lensControlPath, deviceId, callback, Object.class, "action", action);
    }

    /** Pan/tilt: command 0 stop, 1-4 directions; press false for one step. */
    public void ptzControl(String deviceId, int command, boolean press, ResultCallback<Object> callback) {
        // press true becomes continuous 1, so the move keeps going until a stop (command 0) is
        // sent.
        post(gateway(deviceId) + ApiConfig.ptzControlPath, deviceId, callback, Object.class,
                "command", command, "continuous", press ? 1 : 0);
    }

    public void restartDevice(String url, String deviceId, int deviceType, ResultCallback<Object> callback) {
        // The base url comes from the caller instead of gateway(), so these work with whatever
        // server address the caller holds.
        post(url + ApiConfig.restartPath, deviceId, callback, Object.class, "deviceType", deviceType);
    }

    public void resetDevice(String url, String deviceId, int deviceType, ResultCallback<Object> callback) {
        post(url + ApiConfig.resetPath, deviceId, callback, Object.class, "deviceType", deviceType);
    }

    /** Unbinds a device from the account; a gateway's children (slaves) go with it. */
    public void deleteDevice(String deviceId, int deviceType, String[] slaves, ResultCallback<Object> callback) {
        // A null slaves array is sent as an empty JSON array, so the key is always present.
        post(ApiConfig.unbindUrl, deviceId, callback, Object.class, "deviceId", deviceId, "deviceType", deviceType,
                "slaves", slaves == null ? new JSONArray() : new JSONArray(java.util.Arrays.asList(slaves)));
    }

    /** Unbinds a child camera from its gateway (master). */
    public void removeSlaveDevice(String master, String deviceId, String extra, ResultCallback<Object> callback) {
        post(ApiConfig.subUnbindUrl, deviceId, callback, Object.class, "masterId", master, "deviceId", deviceId, "extra", extra);
    }

    public void setFloodLightConfig(String deviceId, FloodLightConfig config, ResultCallback<Object> callback) {
        // The config is converted by Gson and nested as a JSON object under floodlightConfig; if
        // conversion fails, an empty object is sent.
        post(gateway(deviceId) + ApiConfig.floodlightConfigPath, deviceId, callback, Object.class,
                "floodlightConfig", toJson(config));
    }

    public void setFloodlightState(String deviceId, boolean enable, int brightness, ResultCallback<Object> callback) {
        post(gateway(deviceId) + ApiConfig.floodlightControlPath, deviceId, callback, Object.class,
                "enable", enable ? 1 : 0, "brightness", brightness);
    }

    public void setSirenConfig(String deviceId, SirenConfig config, ResultCallback<Object> callback) {
        post(gateway(deviceId) + ApiConfig.sirenConfigPath, deviceId, callback, Object.class, "sirenConfig", toJson(config));
    }

    public void setSirenToggle(String deviceId, boolean on, ResultCallback<Object> callback) {
        // Unlike the other on/off calls, toggle is sent as the string "1" or "0", not a number.
        post(gateway(deviceId) + ApiConfig.sirenControlPath, deviceId, callback, Object.class, "toggle", on ? "1" : "0");
    }

    /** Blocking: reads the camera's floodlight settings (callers run it off the main thread). */
    public FloodLightConfig getFloodlightConfig(String url, String deviceId) throws JSONException {
        return fetch(url + ApiConfig.floodlightConfigPath, deviceId, FloodLightConfig.class);
    }

    /** Blocking: reads the camera's siren settings. */
    public SirenConfig getSirenConfig(String url, String deviceId) throws JSONException {
        return fetch(url + ApiConfig.sirenConfigPath, deviceId, SirenConfig.class);
    }

    /** Uploads a picture of the camera (e.g. a view angle): upload info, key, then the file itself. */
    public void uploadImage(String deviceId, String path, String type, ResultCallback<Object> callback) {
        // First step of the upload: the B2UploadInfoBean answer goes to an UploadInfoCallback
        // built with this DeviceApi, the device id, the file path and the caller's callback, not
        // straight to the caller.
        post(gateway(deviceId) + ApiConfig.uploadTokenPath, deviceId, new UploadInfoCallback(this, deviceId, path, callback),
                B2UploadInfoBean.class, "deviceId", deviceId, "type", type);
    }

    /**
     * Package-private so the upload chain can call it; it uses the same uploadTokenPath as
     * uploadImage but sends storageMode, objectKey and the resourceId from the first answer.
     */
    void requestUploadKey(String storageMode, String objectKey, String deviceId, B2UploadInfoBean bean, ResultCallback<Object> callback) {
        post(gateway(deviceId) + ApiConfig.uploadTokenPath, deviceId, callback, Object.class,
                "storageMode", storageMode, "objectKey", objectKey, "resourceId", bean.resourceId);
    }

    /** Sends the file under objectKey and tells the gateway it arrived. */
    void submitUploadResult(String path, B2UploadInfoBean bean, String objectKey, int viewAngle, ResultCallback<Object> callback) {
        String image;
        try {
            // Reads the whole file into memory and Base64-encodes it with NO_WRAP, so the JSON
            // string has no line breaks.
            image = Base64.encodeToString(FileUtils.readFileToByteArray(new File(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            // A read failure fails with -1 and the file's error message, and no request is sent.
            callback.onFail(-1, e.getMessage());
            return;
        }
        // Gateway and meta both use bean.resourceId, not a device id passed in, so the notify goes
        // to the camera named in the upload info.
        post(gateway(bean.resourceId) + ApiConfig.uploadNotifyPath, bean.resourceId, callback, Object.class,
                "objectKey", objectKey, "viewAngle", viewAngle, "image", image);
    }

    /**
     * An uncached id yields "", so the request goes to the bare path with no host.
     */
    private String gateway(String deviceId) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        return camera == null ? "" : camera.getGatewayUrl();
    }

    /**
     * pairs must alternate String key and value, e.g. json("a", 1, "b", "x") gives
     * {"a":1,"b":"x"}.
     */
    private static JSONObject json(Object... pairs) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                data.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the pairs put before it stay in the returned
            // object.
            e.printStackTrace();
        }
        return data;
    }

    private static JSONObject toJson(Object bean) {
        // Converts the bean with Gson and parses that text again, so it can be nested as a
        // JSONObject value.
        try {
            return new JSONObject(new Gson().toJson(bean));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** POSTs {meta, data: pairs} and answers with the result read as resultType. */
    private <T> void post(String url, String deviceId, ResultCallback<T> callback, Type resultType, Object... pairs) {
        // Tagged with this DeviceApi, like probeLan, so these requests share one tag.
        OkGo.<ResponseBean<JsonElement>>post(url)
                .tag(this)
                .upJson(buildRequestJson(json(pairs), deviceId))
                .execute(new JsonCallback<ResponseBean<JsonElement>>() {
                    @Override
                    public void onError(Response<ResponseBean<JsonElement>> response) {
                        // The base class's error handling runs first, then the caller gets -100
                        // with the localized server-error text.
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<JsonElement>> response) {
                        answer(response.body(), resultType, callback);
                    }
                });
    }

    private static <T> void answer(ResponseBean<?> body, Type resultType, ResultCallback<T> callback) {
        if (body.isSuccess()) {
            Gson gson = new Gson();
            // The result goes through a Gson tree into resultType; with Object.class a JSON object
            // comes back as a map-like Gson value rather than a bean.
            callback.onSuccess(gson.fromJson(gson.toJsonTree(body.result), resultType));
        } else {
            // A server-side failure passes the server's own code and message through unchanged.
            callback.onFail(body.getResultCode(), body.message);
        }
    }

    /**
     * Synchronous: adapt().execute() runs the request on the calling thread; there is no tag, and
     * a custom converter parses the body into ResponseBean<JsonElement>.
     */
    private <T> T fetch(String url, String deviceId, Class<T> type) throws JSONException {
        Response<ResponseBean<JsonElement>> response = OkGo.<ResponseBean<JsonElement>>post(url)
                .upJson(buildRequestJson(json("deviceId", deviceId), deviceId))
                .converter(raw -> new Gson().fromJson(raw.body().charStream(),
                        new TypeToken<ResponseBean<JsonElement>>() {}.getType()))
                .adapt().execute();
        // An HTTP failure and a server failure both become a JSONException such as "no
        // SirenConfig", so callers handle one exception type.
        if (!response.isSuccessful() || !response.body().isSuccess()) {
            throw new JSONException("no " + type.getSimpleName());
        }
        return new Gson().fromJson(response.body().result, type);
    }
}
