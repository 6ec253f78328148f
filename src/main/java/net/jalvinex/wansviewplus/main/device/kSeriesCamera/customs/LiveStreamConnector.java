/*
 * Finds a working live stream for a camera by trying connection modes one at a time from a queue:
 * LAN (0) first, then one remote mode (2) if the policy allows p2p or relay. `connect` only looks
 * at the head of the queue. Any failure goes through `tryNext`, which drops the head and calls
 * `connect` again, or reports `onAllFailed` once the queue is empty. LAN is tried only on Wi-Fi
 * and after a short LAN probe succeeds. Success hands the mode and the returned URL to the
 * caller's callback. `cancel` rebuilds the queue, so the next `connect` starts over with LAN.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.LanProbeBean;
import net.jalvinex.wansviewplus.support.core.bean.LiveSrcBean;
import net.jalvinex.wansviewplus.support.utils.NetworkUtil;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

public class LiveStreamConnector {
    private Context context;
    private LiveConfig config;
    private DeviceApi api;
    private ConnectCallback callback;
    /**
     * The head is the mode being tried now; it stays in the queue until tryNext removes it.
     */
    public Queue<Integer> pendingTypes;
    /**
     * Mode (0 or 2) reported to onStreamReady; connect sets it before starting each request.
     */
    private int currentType;
    private Handler handler;

    public LiveStreamConnector(Context context, LiveConfig config, ConnectCallback callback) {
        this.config = config;
        this.context = context;
        this.callback = callback;
        api = new DeviceApi(context);
        initQueue();
    }

    // type 1 requests the local stream, type 3 the remote one
    private void requestStream(int type) {
        // Index 0 is sent as 1, e.g. 0 → 1, 2 → 2.
        int idx = config.streamIndex;
        if (config.streamIndex == 0) {
            idx = 1;
        }
        api.getLiveSrc(config.deviceId, type, idx, new ResultCallback<LiveSrcBean>() {
            @Override
            public void onSuccess(LiveSrcBean data) {
                if (data != null && data.stream != null) {
                    if (type == 1) {
                        callback.onStreamReady(currentType, data.stream.localUrl);
                    } else if (type == 3) {
                        callback.onStreamReady(currentType, data.stream.localUrl);
                    }
                } else {
                    // The shown code is the type appended after 700, giving "(7001)" for the local
                    // request and "(7003)" for the remote one.
                    ToastUtils.show(context.getResources().getString(R.string.play_connected_failed) + "(700" + type + ")");
                    tryNext();

                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.show(context.getResources().getString(R.string.play_connected_failed) + "(700" + type + ")");
                tryNext();
            }
        });
    }

    // connection modes tried in order: 0 = LAN, 2 = remote (p2p or relay)
    private void initQueue() {
        pendingTypes = new LinkedList<>();
        pendingTypes.offer(0);
        if (config != null && config.policy != null) {
            // p2p and relay both map to mode 2, and the contains checks keep it to one entry. Both
            // flags set gives [0, 2], one set gives [0, 2], and neither or no policy gives [0].
            if (config.policy.p2p == 1 && !pendingTypes.contains(2)) {
                pendingTypes.offer(2);
            }
            if (config.policy.relay == 1 && !pendingTypes.contains(2)) {
                pendingTypes.offer(2);
            }
        }
    }

    private void probeLan() {
        // 500L is passed with the LAN address and device id. Any successful reply moves on to the
        // local stream request, and any failure falls through to the next mode.
        api.probeLan(config.lanAddress, config.deviceId, 500L, new ResultCallback<LanProbeBean>() {
            @Override
            public void onSuccess(LanProbeBean data) {
                requestStream(1);
            }

            @Override
            public void onFail(int code, String message) {
                tryNext();
            }
        });
    }

    public void connect() {
        if (pendingTypes == null) {
            initQueue();
        }
        try {
            int nextType = pendingTypes.peek();
            if (nextType == 0) {
                currentType = 0;
                // LAN is skipped without probing unless the phone is on Wi-Fi and connectionType
                // equals `ApiConfig.wanIp`.
                if (NetworkUtil.getNetworkType(context) != NetworkUtil.NetworkType.NETWORK_WIFI
                        || !TextUtils.equals(config.connectionType, ApiConfig.wanIp)) {
                    tryNext();
                    return;
                }
                probeLan();
            } else if (nextType == 2) {
                currentType = 2;
                requestStream(3);
            } else {
                tryNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;
        initQueue();
    }

    public void tryNext() {
        try {
            // Removes the failed head before moving on. With [0, 2], a LAN failure leaves [2] and
            // connect requests the remote stream; a remote failure then leaves [] and onAllFailed
            // fires. Calling it on an already empty queue also reports onAllFailed, through the
            // NoSuchElementException thrown by remove.
            pendingTypes.remove();
            if (pendingTypes.size() > 0) {
                connect();
            } else {
                callback.onAllFailed();
            }
        } catch (NoSuchElementException ex) {
            callback.onAllFailed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onStreamReady receives the mode that produced the URL, 0 for LAN or 2 for remote.
     */
    public interface ConnectCallback {
        void onStreamReady(int type, String url);
        void onAllFailed();
    }
}
