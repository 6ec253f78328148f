/*
 * The constructor snapshots the ids already in the device cache, and start sets a deadline and
 * sends the first request. Each reply refreshes the cache, then either ends with onBound or
 * schedules the next fetch 3 s later on the main looper; errors also reschedule. stop sets a flag,
 * clears pending posts and cancels requests tagged with this object. Because stop runs before
 * onBound and onTimeout, and every callback checks the flag, the listener hears at most once.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import net.jalvinex.wansviewplus.entity.LocalInfo;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits until a device binds itself to the account: polls the account's device list every 3 s
 * (as AddBCameraActivity does) until the expected device, or any device not bound at the start,
 * is in it. Gives up after the given seconds.
 */
public class BindWatcher {
    public interface Listener {
        void onBound(String deviceId);

        void onTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ids bound before watching began; consulted only when expectedId is empty.
     */
    private final Set<String> known = new HashSet<>();
    private final String expectedId;
    private final Listener listener;
    /**
     * Wall-clock time in ms after which the next due fetch reports a timeout.
     */
    private long deadline;
    private boolean stopped;

    /** expectedId empty: the first new device counts. */
    public BindWatcher(String expectedId, Listener listener) {
        this.expectedId = expectedId;
        this.listener = listener;
        for (Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
            known.add(camera.deviceId);
        }
    }

    public void start(int seconds) {
        // For example, 120 s gives now plus 120000 ms. The long multiply keeps large second counts
        // from overflowing int.
        deadline = System.currentTimeMillis() + seconds * 1000L;
        fetch();
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
    }

    private void fetch() {
        if (stopped) {
            return;
        }
        // Checked only when a fetch is due, so onTimeout can come up to one 3 s wait plus a
        // request after the deadline.
        if (System.currentTimeMillis() > deadline) {
            stop();
            listener.onTimeout();
            return;
        }
        LocalInfo localInfo = MainApplication.getInstance().getLocalInfo();
        JSONObject root = new JSONObject();
        try {
            JSONObject meta = new JSONObject();
            meta.put("locale", localInfo.getAppLang());
            meta.put("localtz", localInfo.timeZone);
            meta.put("accessToken", AccountHelper.getInstance().getAccessToken());
            root.put("meta", meta);
        } catch (JSONException e) {
            return;
        }
        OkGo.<ResponseBean<DeviceListBean>>post(ApiConfig.storeDeviceListUrl)
                .tag(this).upJson(root.toString())
                .execute(new JsonCallback<ResponseBean<DeviceListBean>>() {
                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> bean = response.body();
                        // Drops a reply delivered after stop.
                        if (stopped) {
                            return;
                        }
                        if (bean != null && bean.isSuccess() && bean.result != null && bean.result.conDevices != null) {
                            // The cache is updated before matching, so the success screen, which
                            // looks the device up there for its name, can find it.
                            MainApplication.getInstance().getDeviceCache().upDate(bean.result.conDevices, bean.result.devGenerals);
                            for (Camera camera : bean.result.conDevices) {
                                // With an expectedId, only that id matches. Without one, the first
                                // id missing from the starting snapshot wins. For example, known
                                // {A, B} and a reply [A, B, C] gives C.
                                if (TextUtils.isEmpty(expectedId) ? !known.contains(camera.deviceId) : TextUtils.equals(expectedId, camera.deviceId)) {
                                    stop();
                                    listener.onBound(camera.deviceId);
                                    return;
                                }
                            }
                        }
                        // Also reached when the reply is unsuccessful or has no device list; that
                        // just retries.
                        handler.postDelayed(BindWatcher.this::fetch, 3000);
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        if (!stopped) {
                            // Errors retry on the same 3 s cadence; only the deadline or stop ends
                            // the loop.
                            handler.postDelayed(BindWatcher.this::fetch, 3000);
                        }
                    }
                });
    }
}
