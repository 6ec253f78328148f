/*
 * Keeps one connection record (LinkInfo) per connect id for the native AppAPI library, where the
 * connect id is the master id for members of a multiple camera and the device id otherwise.
 * startLink creates or resets a record, then connectWithProbe picks a path: single cameras connect
 * and start a wake-up retry loop, others probe the LAN and connect directly. Each native connect
 * runs on its own thread under a shared lock. Native messages reach onMsg, which hands connection
 * states to a main-looper Handler; the handler updates record status, device refresh status and
 * the caller's callback, and restarts links in failure states. init must run before any connect
 * because it creates the API client and initializes the native library.
 */
package net.jalvinex.wansviewplus.link;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.p2p.APP_ENV;
import com.p2p.AppAPI;
import com.p2p.CONN_AUTH;
import com.p2p.MSG_CONNECT_STATE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.jalvinex.wansviewplus.p2p.event.DeviceRefreshEvent;
import net.jalvinex.wansviewplus.p2p.event.QualityRetEvent;
import net.jalvinex.wansviewplus.p2p.event.ServerDowngradeEvent;
import net.jalvinex.wansviewplus.download.DownloadRepository;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.LanProbeBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.LiveSrcBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.core.video.CallbackService;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.EventTracker;

import org.greenrobot.eventbus.EventBus;

public class LinkManager implements CallbackService.IMsg {
    protected final String tag = LinkManager.class.getSimpleName();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
    /**
     * Keyed by connect id, so all members of one multiple camera share a single LinkInfo. The
     * synchronized wrapper makes each single get, put or remove atomic, because callers, the
     * main-thread handler and native callbacks may reach it from different threads.
     */
    private Map<String, LinkInfo> links = Collections.synchronizedMap(new ArrayMap<String, LinkInfo>());
    /**
     * Holds the last parsed connection state and is overwritten by every state message in onMsg.
     */
    private MSG_CONNECT_STATE connectState = null;
    /**
     * Serializes setServerInfo, connectDirect and connectCamera, so only one native server-info
     * and connect sequence runs at a time, including its 500 ms sleep.
     */
    private final Object lock = new Object();
    /**
     * Pool that nextLinkId draws from; when it is null or empty, ids come from nextId instead.
     */
    private ArrayList<Integer> freeIds;
    /**
     * Fallback counter for nextLinkId, incremented after each use.
     */
    private int nextId = 8888;
    private DeviceApi apiClient;
    /**
     * Passed as the connect type to onConnectFail when the wake-up loop gives up.
     */
    public final int invalidId = -1;
    /**
     * Both callbacks are empty; the binding made in init matters only because BIND_AUTO_CREATE
     * creates CallbackService while it is bound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Server info is only set once, by setServerInfo
    private volatile boolean serverInfoSet = false;


    /**
     * Runs on the main looper, so every status change driven by native states happens on the main
     * thread, in arrival order. msg.what is either a connect status forwarded by onMsg or 20 for
     * the wake-up loop, and msg.obj is the device id.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String deviceId = (String) msg.obj;
            Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
            List<String> slaves = new ArrayList<>();
            // The id has no cache entry of its own, as when onMsg reports a master id. Its members
            // are found by their master field, and refresh updates go to those members instead.
            if (camera == null) {
                for (Camera camera1 : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
                    String master = camera1.master;
                    if (master != null && !TextUtils.isEmpty(master) && TextUtils.equals(camera1.master, deviceId)) {
                        slaves.add(camera1.deviceId);
                    }
                }
            }
            LinkInfo linkInfo = links.get(deviceId);
            // Drops messages for records that were removed or invalidated by disconnect, so a late
            // state from a torn-down connection cannot revive the link.
            if (linkInfo == null || !linkInfo.isValid()) {
                return;
            }
            switch (msg.what) {
                // Marks the link connected (status 1) and sets refresh status 2. When a callback
                // is present, it also clears wakeCount and retrying, so pending wakeUp responses
                // stop rescheduling message 20.
                case 10:
                    linkInfo.setStatus(1);
                    if (slaves.size() > 0) {
                        for (String slaveId : slaves) {
                            updateRefreshStatus(slaveId, 2);
                        }
                    } else {
                        updateRefreshStatus(deviceId, 2);
                    }
                    if (linkInfo.getConnectCallback() != null) {
                        linkInfo.getConnectCallback().onConnectSuccess(linkInfo.getDeviceId(), linkInfo.getConnectType());
                        wakeCount = 0;
                        retrying = false;
                    }
                    break;
                // Failure states move the record to status 2, set refresh status 1 and reconnect.
                // disconnect invalidates the record, so startLink then takes its reset path and
                // connects again.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    linkInfo.setStatus(2);
                    if (slaves.size() > 0) {
                        boolean isConnected = false;
                        for (String slaveId : slaves) {
                            updateRefreshStatus(slaveId, 1);
                            // Members share one connect id, so only the first member triggers the
                            // disconnect and restart; the others only get their refresh status.
                            if (!isConnected) {
                                disconnect(slaveId, false);
                                Logger.log("Play___Test", "======DISCONNECT=initLink=========");
                                startLink(slaveId, linkInfo.getConnectCallback());
                                isConnected = true;
                            }
                        }
                    } else {
                        updateRefreshStatus(deviceId, 1);
                        disconnect(deviceId, false);
                        Logger.log("Play___Test", "======DISCONNECT=initLink=========");
                        startLink(deviceId, linkInfo.getConnectCallback());
                    }
                    break;
                // Records status 0 and refresh status 1 without reconnecting. startLink returns
                // early for a valid status-0 record, so initLink or connectIfIdle must restart it.
                case 0:
                case 1:
                    linkInfo.setStatus(0);
                    if (slaves.size() > 0) {
                        for (String slaveId : slaves) {
                            updateRefreshStatus(slaveId, 1);
                        }
                    } else {
                        updateRefreshStatus(deviceId, 1);
                    }

                    break;
                // Trace: connectCamera sends the first message with wakeCount 0. Messages seen at
                // counts 0 through 9 each send a wake-up and increment the count, which gives ten
                // wake-ups about one second apart. The eleventh message sees 10 and reports
                // failure with invalidId. The record is released only when a callback exists.
                case 20:
                    // Wake-up retry loop, stops after 10 attempts
                    LinkInfo linkInfoCurrent = links.get(deviceId);
                    Logger.d("content___Test", "wake up time ===" + wakeCount);
                    if (linkInfoCurrent != null && linkInfoCurrent.getStatus() != 1) {
                        if (wakeCount < 10) {
                            sendWakeMessage(deviceId);
                            wakeCount++;
                        } else {
                            Logger.d("content___Test", "removeMessages" + wakeCount);
                            handler.removeMessages(20);
                            if (linkInfo.getConnectCallback() != null) {
                                linkInfo.getConnectCallback().onConnectFail(deviceId, invalidId);
                                disconnect(deviceId, true);
                            }
                            wakeCount = 0;
                            retrying = false;
                        }
                    } else {
                        // The link is connected or gone, so any queued wake-up message is dropped.
                        handler.removeMessages(20);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A single counter shared by all devices. It is reset on a successful connect, when the loop
     * runs out, and by postResetWakeCount.
     */
    private int wakeCount = 0;
    /**
     * Decides whether a wakeUp response reschedules message 20. connectCamera sets it to true;
     * success and loop exhaustion set it to false.
     */
    private boolean retrying = true;

    public void registerCallback() {
        CallbackService.regIMsg(this);
    }

    public void unregisterCallback() {
        CallbackService.unregIMsg(this);
    }

    /**
     * Returns the live synchronized map, not a copy, so a caller that iterates it must synchronize
     * on the map itself.
     */
    public Map<String, LinkInfo> getLinks() {
        return links;
    }

    /**
     * Replaces the callback on an existing record, then acts on its status. Status 0 is forced to
     * 2, disconnected and restarted; status 1 reports success at once without reconnecting; status
     * 2 goes through startLink, which resets the record and reconnects. With no record, startLink
     * creates one. The raw device id is passed on because disconnect and startLink resolve the
     * master themselves.
     */
    public void initLink(@NonNull String deviceId, LinkInfo.MessageCallback callback) {
        String connectId = getMasterId(deviceId);
        LinkInfo linkInfo = links.get(connectId);
        if (linkInfo != null) {
            linkInfo.setConnectCallback(callback);
            if (linkInfo.getStatus() == 0) {
                linkInfo.setStatus(2);
                disconnect(deviceId, false);
                startLink(deviceId, linkInfo.getConnectCallback());
            } else if (linkInfo.getStatus() == 1) {
                if (linkInfo.getConnectCallback() != null) {
                    linkInfo.getConnectCallback().onConnectSuccess(linkInfo.getDeviceId(), linkInfo.getConnectType());
                }
            } else if (linkInfo.getStatus() == 2) {
                startLink(deviceId, callback);
            }
        } else {
            startLink(deviceId, callback);
        }
    }

    /**
     * Restarts every cached device that is connectable and already has a record, setting its
     * refresh status to 1 first.
     */
    public void resetAllLinks() {
        List<String> slaves = new ArrayList<>();
        for (String deviceId : MainApplication.getInstance().getDeviceCache().getAllDeviceIds()) {
            if (isConnectable(deviceId)) {
                Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                String connectId = getMasterId(deviceId);
                LinkInfo linkInfo = links.get(connectId);
                if (camera != null && linkInfo != null) {
                    updateRefreshStatus(deviceId, 1);
                    // isConnectable rejects multiple cameras that are not shared, so only shared
                    // members reach this branch. The slaves list dedupes their master. Trace:
                    // shared members A and B with master M give one restart of M, triggered by A;
                    // B only gets its refresh status.
                    if (camera.isMultipleCamera()) {
                        boolean isExist = false;
                        for (String slave : slaves) {
                            if (TextUtils.equals(slave, connectId)) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            slaves.add(connectId);
                            disconnect(deviceId, false);
                            Logger.log("Play___Test", "======DISCONNECT=initLink=========");
                            linkInfo.setStatus(2);
                            // Invalidating here forces startLink onto its reset path even when
                            // disconnect returned early because the record was already invalid.
                            linkInfo.setValid(false);
                            startLink(deviceId, linkInfo.getConnectCallback());
                        }
                    } else {
                        disconnect(deviceId, false);
                        Logger.log("Play___Test", "======DISCONNECT=initLink=========");
                        linkInfo.setStatus(2);
                        linkInfo.setValid(false);
                        startLink(deviceId, linkInfo.getConnectCallback());
                    }
                }
            }
        }
    }

    /**
     * Posting to the main looper makes the reset happen on the same thread that reads wakeCount in
     * the handler.
     */
    public void postResetWakeCount() {
        handler.post(() -> resetWakeCount());
    }

    /**
     * Forwards a text message for device sSN to the native library, with no binary payload.
     */
    public void sendMessage(String sSN, String msg, int nMsgType) {
        AppAPI.APP_send(sSN, msg, nMsgType, null, 0, 127);
    }

    public void setFreeIds(ArrayList<Integer> freeIds) {
        this.freeIds = freeIds;
    }

    /**
     * Runs on a new thread; setServerInfo applies only the first call.
     */
    public void setServerInfoAsync(String api, String servers) {
        new Thread(() -> setServerInfo(api, servers)).start();
    }

    /**
     * Synchronized on this object. An existing record that is already invalid causes an early
     * return, so repeated calls neither repeat the native disconnect nor remove the record. With
     * no record, the native disconnect still runs. When isRelease is true the record is dropped,
     * and the native disconnect then runs on a new thread.
     */
    public synchronized void disconnect(String deviceId, boolean isRelease) {
        String connectId = getMasterId(deviceId);
        if (!links.containsKey(connectId)) {
        } else {
            if (!links.get(connectId).isValid()) {
                return;
            } else {
                links.get(connectId).setValid(false);
            }
        }
        if (isRelease) {
            links.remove(connectId);
        }
        new Thread(() -> disconnectDevice(connectId)).start();
    }

    /**
     * Only records at status 1 get a native disconnect. isRelease is false, so disconnect does not
     * remove entries during the iteration; the map is cleared afterwards.
     */
    public void disconnectAll() {
        if (links.size() > 0) {
            for (Map.Entry<String, LinkInfo> entry : links.entrySet()) {
                String deviceId = entry.getKey();
                LinkInfo linkInfo = entry.getValue();
                if (linkInfo.getStatus() == 1) {
                    disconnect(deviceId, false);
                }
                linkInfo.setValid(false);
            }
            links.clear();
        }
    }

    /**
     * Acts only on cameras that SingleCameraChecker marks eligible, and leaves the link alone
     * while DownloadRepository holds a valid task for the connect id. Unlike disconnect, it always
     * removes a record that is still valid, and its native teardown waits longer before the relay
     * deinit.
     */
    public synchronized void disconnectDeviceAsync(String deviceId) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (SingleCameraChecker.INSTANCE.isEligible(camera)) {
            String connectId = getMasterId(deviceId);
            if (DownloadRepository.getInstance().hasValidTaskForDevice(connectId)) {
                return;
            }
            if (!links.containsKey(connectId)) {
            } else {
                if (!links.get(connectId).isValid()) {
                    return;
                } else {
                    links.get(connectId).setValid(false);
                }
            }
            links.remove(connectId);
            new Thread(() -> disconnectDeviceSafely(connectId)).start();
        }
    }

    /**
     * Native disconnect, then local relay deinit, then a 100 ms pause on this background thread.
     * Exceptions are printed, not rethrown.
     */
    private void disconnectDevice(String deviceId) {
        try {
            AppAPI.APP_disconnect(deviceId);
            Logger.log(tag, "disconnect:" + deviceId);
            LocalRelayHelper.INSTANCE.deinit(deviceId);
            Logger.log(tag, "deinitLocalRelay:" + deviceId);
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as disconnectDevice, but it waits 500 ms between the native disconnect and the
     * relay deinit rather than after both.
     */
    private void disconnectDeviceSafely(String deviceId) {
        try {
            AppAPI.APP_disconnect(deviceId);
            Logger.log(tag, "disconnect:" + deviceId);
            Thread.sleep(500);
            LocalRelayHelper.INSTANCE.deinit(deviceId);
            Logger.log(tag, "deinitLocalRelay:" + deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetWakeCount() {
        wakeCount = 0;
        Logger.d("content___Test", "wake up reset ===" + wakeCount);
    }

    /**
     * The lock plus the flag make this apply only once per LinkManager. Later calls are ignored
     * even when they carry different values.
     */
    private void setServerInfo(String api, String servers) {
        synchronized (lock) {
            if (!serverInfoSet) {
                Logger.log(tag, "--------setServerInfo--------");
                serverInfoSet = true;
                AppAPI.APP_setServInfo(api, servers);
            }
        }
    }

    /**
     * Both result callbacks are empty, so the response is discarded; only the request itself has
     * an effect.
     */
    private void requestLiveSource(String deviceId, int quality) {
        apiClient.getLiveSrc(deviceId, 3, quality, new ResultCallback<LiveSrcBean>() {
            @Override
            public void onSuccess(LiveSrcBean object) {
            }

            @Override
            public void onFail(int errorNumber, String errorMsg) {
            }
        });
    }

    /**
     * Trace: a missing, unsupported-model, offline or invalid camera gives false; a shared camera
     * gives true, even a member of a multiple camera; an owned camera gives true only when it is
     * not a member of a multiple camera.
     */
    private boolean isConnectable(String deviceId) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (camera == null || !DeviceInfoDictionary.isSupport(camera.deviceMode) || !camera.isOnline()) {
            return false;
        }

        if (!camera.isVaild()) {
            return false;
        }
        if (camera.isShare()) {
            return true;
        } else {
            return !camera.isMultipleCamera();
        }
    }

    /**
     * The message is obtained before the request. A failed wakeUp reschedules it exactly as a
     * successful one does, so only the count limit or a successful connect ends the loop.
     */
    private void sendWakeMessage(String deviceId) {
        Message message = handler.obtainMessage();
        message.what = 20;
        message.obj = deviceId;
        apiClient.wakeUp(deviceId, new ResultCallback<Object>() {
            @Override
            public void onFail(int errorNumber, String errorMsg) {
                if (retrying) {
                    handler.sendMessageDelayed(message, 1000L);
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (retrying) {
                    handler.sendMessageDelayed(message, 1000L);
                }
            }
        });
    }

    /**
     * After the empty and connectable guards, the status of an existing record decides the next
     * step. An invalid record is reset with the new callback; a valid status-0 record returns
     * without connecting; status 1 only refreshes to 2 and returns; status 2 is reset and
     * reconnected. A missing record is created.
     */
    public void startLink(@NonNull String deviceId, LinkInfo.MessageCallback callback) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (!isConnectable(deviceId)) {
            return;
        }
        String connectId = getMasterId(deviceId);
        if (!links.containsKey(connectId)) {
        } else {
            if (!links.get(connectId).isValid()) {
                links.get(connectId).reset(callback);
            } else {
                if (links.get(connectId).getStatus() == 0) {
                    return;
                } else if (links.get(connectId).getStatus() == 1) {
                    updateRefreshStatus(deviceId, 2);
                    return;
                } else if (links.get(connectId).getStatus() == 2) {
                    links.get(connectId).reset(callback);
                }
            }
        }

        LinkInfo linkInfo = links.get(connectId);
        if (linkInfo == null) {
            linkInfo = new LinkInfo(connectId, callback);
            links.put(connectId, linkInfo);
        }
        // Only callbacks that implement MessageAdvancedCallback are told that connecting has
        // started.
        if (linkInfo.getConnectCallback() != null && linkInfo.getConnectCallback() instanceof LinkInfo.MessageAdvancedCallback) {
            ((LinkInfo.MessageAdvancedCallback) linkInfo.getConnectCallback()).onConnecting(deviceId);
        }
        connectWithProbe(deviceId);
    }

    /**
     * Shared multiple cameras are looked up by master id; every other camera is looked up by its
     * own id, without master resolution. A status-0 record is forced to 2 and restarted with its
     * existing callback. Any other case goes to startLink with a null callback.
     */
    public void connectIfIdle(String deviceId) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (camera != null && camera.isShare() && camera.isMultipleCamera()) {
            String connectId = getMasterId(deviceId);
            LinkInfo linkInfo = links.get(connectId);
            if (linkInfo != null && linkInfo.getStatus() == 0) {
                linkInfo.setStatus(2);
                disconnect(deviceId, false);
                startLink(deviceId, linkInfo.getConnectCallback());
            } else {
                startLink(deviceId, null);
            }
        } else {
            LinkInfo linkInfo = links.get(deviceId);
            if (linkInfo != null && linkInfo.getStatus() == 0) {
                linkInfo.setStatus(2);
                disconnect(deviceId, false);
                startLink(deviceId, linkInfo.getConnectCallback());
            } else {
                startLink(deviceId, null);
            }
        }
    }

    /**
     * Takes a random id from the free ids, or the next counter value when none is left.
     */
    public synchronized Integer nextLinkId() {
        // Trace: with freeIds [3, 7], one of them is chosen at random and removed, leaving a
        // single entry. Once the pool is empty, the counter returns its current value and then
        // increments. setFreeIds stores the caller's list itself, so these removals change that
        // list.
        if (freeIds == null || freeIds.size() == 0) {
            return nextId++;
        }
        int index = new Random().nextInt(freeIds.size());
        int id = freeIds.get(index);
        freeIds.remove(index);

        return id;
    }

    /**
     * Looks up the raw id with no master resolution, so a member of a multiple camera only counts
     * as connected if its own id is a key.
     */
    public boolean isLinkConnected(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        return links.containsKey(deviceId) && links.get(deviceId).getStatus() == 1;
    }

    /**
     * The camera comes from the cache without a null check; startLink's isConnectable guard has
     * already required it to exist.
     */
    private void connectWithProbe(String deviceId) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        String connectId = getConnectId(camera);
        // Single cameras skip the probe and go through connectCamera, which also starts the
        // wake-up loop.
        if (camera.isSingleCamera()) {
            connectCameraAsync(camera);
        } else {
            // Probe the local network before connecting
            apiClient.probeLan(camera.networkConfig.localDirectProbeUrl, deviceId, 500L, new ResultCallback<LanProbeBean>() {
                @Override
                public void onSuccess(LanProbeBean object) {
                    // A reachable camera without private live support is marked connected right
                    // away, with no native connect; one with it connects directly using its local
                    // IP.
                    if (camera.capability.isSupportPrivateLive()) {
                        connectDirectAsync(camera, camera.networkConfig.localIp);
                    } else {
                        LinkInfo linkInfo = links.get(connectId);
                        if (linkInfo == null) {
                            return;
                        }
                        linkInfo.setStatus(1);
                        updateRefreshStatus(deviceId, 2);
                        if (linkInfo.getConnectCallback() != null) linkInfo.getConnectCallback().onConnectSuccess(deviceId, linkInfo.getConnectType());
                    }
                }

                @Override
                public void onFail(int errorNumber, String errorMsg) {
                    // When the probe fails, the direct connect runs with no local IP.
                    connectDirectAsync(camera, null);
                }
            });
        }
    }

    /**
     * Each connect gets its own thread, which then waits on lock, so concurrent requests queue in
     * lock order.
     */
    private void connectDirectAsync(Camera camera, String localIp) {
        new Thread(() -> connectDirect(camera, localIp)).start();
    }

    private void connectCameraAsync(Camera camera) {
        new Thread(() -> connectCamera(camera)).start();
    }

    /**
     * Returns the master id for a camera that is part of a multiple camera, otherwise the id itself.
     */
    private String getMasterId(String deviceId) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (camera == null) {
            return deviceId;
        }
        if (camera.isMultipleCamera()) {
            return camera.master;
        }
        return deviceId;
    }

    /**
     * Same rule as getMasterId but taken from a camera already in hand; the camera must be
     * non-null.
     */
    private String getConnectId(Camera camera) {
        return camera.isMultipleCamera() ? camera.master : camera.deviceId;
    }

    /**
     * Skips cameras without an access key. It sets the camera's STUN servers for the connect id,
     * then builds CONN_AUTH from the access key bytes, with the current UTC seconds in both time
     * fields. Trace: 12,345,678 ms gives 12,345 s.
     */
    private void connectDirect(Camera camera, String localIp) {
        synchronized (lock) {
            if (camera != null && !TextUtils.isEmpty(camera.accessKey)) {
                String connectId = getConnectId(camera);
                AppAPI.APP_setServInfo(connectId, camera.getStunServers());
                // The final CONN_AUTH byte is 1 with private live support and 0 without it. The
                // non-private path also requests a live source first.
                if (camera.capability.isSupportPrivateLive()) {
                    long utcTime = System.currentTimeMillis() / 1000;
                    CONN_AUTH slData = new CONN_AUTH(camera.accessKey.getBytes(),
                            camera.accessKey.getBytes().length, utcTime, utcTime, (byte) 1);
                    Logger.log(tag, "connect---------" + connectId + "\t" + utcTime);
                    AppAPI.APP_connect(connectId, slData, 7, localIp);
                } else {
                    requestLiveSource(connectId, camera.getCurrentQuality());
                    long utcTime = System.currentTimeMillis() / 1000;
                    CONN_AUTH slData = new CONN_AUTH(camera.accessKey.getBytes(),
                            camera.accessKey.getBytes().length, utcTime, utcTime, (byte) 0);
                    Logger.log(tag, "connect---------" + connectId + "\t" + utcTime);
                    AppAPI.APP_connect(connectId, slData, 7, localIp);
                }
                try {
                    // Sleeping while lock is held spaces queued connects at least 500 ms apart.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void connectCamera(Camera camera) {
        synchronized (lock) {
            if (camera != null && !TextUtils.isEmpty(camera.accessKey)) {
                String connectId = getConnectId(camera);

                // Clears any earlier wake-up loop before starting a new one with an immediate
                // message, so two loops never run side by side.
                if (handler != null) {
                    handler.removeMessages(20);
                }
                android.os.Message message = handler.obtainMessage();
                message.what = 20;
                message.obj = camera.deviceId;
                handler.sendMessage(message);
                retrying = true;

                AppAPI.APP_setServInfo(connectId, camera.getStunServers());
                long utcTime = System.currentTimeMillis() / 1000;
                CONN_AUTH slData = new CONN_AUTH(camera.accessKey.getBytes(),
                        camera.accessKey.getBytes().length, utcTime, utcTime, (byte) 1);
                Logger.log(tag, "connect---------" + connectId + "\t" + utcTime);
                AppAPI.APP_connect(connectId, slData, 50331654, null);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Order matters: the API client must exist before any probe or wake-up call, and the native
     * library is initialized before CallbackService is bound.
     */
    public void init(Context context) {
        apiClient = new DeviceApi(context);
        AppAPI.APP_getAPIVersion();
        AppAPI.APP_init(new APP_ENV(1, 0, 1));
        Intent intent = new Intent(context, CallbackService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Cameras that SingleCameraChecker marks eligible are skipped. Otherwise the status is set and
     * a DeviceRefreshEvent is posted. For deviceType 8, the same status and event are also applied
     * to each slave id, and each of those must be in the cache.
     */
    private void updateRefreshStatus(String deviceId, int status) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (camera != null && !SingleCameraChecker.INSTANCE.isEligible(camera)) {
            camera.refreshStatus = status;
            EventBus.getDefault().post(new DeviceRefreshEvent(deviceId));
            if (camera.deviceType == 8) {
                for (String slaveId : camera.slaves) {
                    Camera slave = MainApplication.getInstance().getDeviceCache().get(slaveId);
                    slave.refreshStatus = status;
                    EventBus.getDefault().post(new DeviceRefreshEvent(slaveId));
                }
            }
        }
    }

    @Override
    public void onMsg(String sSN, int nMsgType, byte[] stMsg, int nMsgSize, String szUserdata,
                      int nStreamID, int nMsgFlag) {
        // The message type is logged in hexadecimal.
        Logger.log(tag, String.format("sSN:%s\tnMsgType:%x", sSN, nMsgType));
        if (TextUtils.isEmpty(sSN)) {
            return;
        }
        if (nMsgType == 153) {
            // Connection state change
            connectState = new MSG_CONNECT_STATE(stMsg);
            Logger.log(tag, "sn:" + sSN + "\teConnectStatus:" + connectState.getConnectStatus() + "\tnConnMode:" + connectState.getConnMode());
            // A status-10 state is logged as an event, with connMode 1 reported as P2P, 2 as RELAY
            // and any other value as NO_TYPE.
            if (connectState.getConnectStatus() == 10) {
                String connMode = connectState.getConnMode() == 1 ? "P2P" :
                        (connectState.getConnMode() == 2 ? "RELAY" : "NO_TYPE");
                EventTracker.getInstance(MainApplication.getInstance()).logClickEvent(EventTracker.playingRequestType, connMode);
            }

            LinkInfo linkInfo = links.get(sSN);
            // States for ids without a valid record are dropped here as well as in the handler.
            if (linkInfo == null || !linkInfo.isValid()) {
                return;
            }
            Camera camera = MainApplication.getInstance().getDeviceCache().get(sSN);
            // An unsupported model, or a shared camera that is no longer valid, only triggers a UI
            // refresh; its record status is left unchanged.
            if (camera != null && (!DeviceInfoDictionary.isSupport(camera.deviceMode) || (camera.isShare() && !camera.isVaild()))) {
                EventBus.getDefault().post(new DeviceRefreshEvent(sSN));
                return;
            }
            android.os.Message message = handler.obtainMessage();
            // The raw connect status becomes msg.what, which is why the handler's switch cases are
            // connect status values.
            message.what = connectState.getConnectStatus();
            message.obj = sSN;
            handler.sendMessage(message);
        } else if (nMsgType == 520) {
            EventBus.getDefault().post(new QualityRetEvent(sSN));
        } else if (nMsgType == 521) {
            // This message type carries the device id in szUserdata rather than sSN, and the event
            // is posted only when that camera's conStatus is 1.
            Camera camera = MainApplication.getInstance().getDeviceCache().get(szUserdata);
            if (camera != null && camera.conStatus == 1) {
                EventBus.getDefault().post(new ServerDowngradeEvent(szUserdata, null));
            }
        }
    }
}
