package net.jalvinex.wansviewplus.main.application;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceGeneralsBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;

/**
 * The account's devices in list order, by device id, and the ids the user pinned to the top
 * (most recent first; callers edit that list in place).
 */
public class DeviceCache {
    private final Map<String, Camera> devices = new LinkedHashMap<>();
    private final List<String> pinners = new ArrayList<>();

    public synchronized Camera get(String deviceId) {
        return devices.get(deviceId);
    }

    public synchronized List<Camera> getAllDevices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized List<String> getAllDeviceIds() {
        return new ArrayList<>(devices.keySet());
    }

    public List<String> getPinners() {
        return pinners;
    }

    public synchronized void remove(String deviceId) {
        devices.remove(deviceId);
        pinners.remove(deviceId);
    }

    /**
     * Takes a fresh device list. A device that was cached keeps its service URLs, which come
     * from another request, and its link's refresh status, which only its link changes.
     */
    public synchronized void upDate(List<Camera> conDevices, List<DeviceGeneralsBean> devGenerals) {
        Map<String, Camera> old = new LinkedHashMap<>(devices);
        devices.clear();
        if (conDevices == null) {
            return;
        }
        for (Camera camera : conDevices) {
            Camera cached = old.get(camera.deviceId);
            if (cached != null) {
                camera.setGatewayUrl(cached.getGatewayUrl());
                camera.setCloudStorUrl(cached.getCloudStorUrl());
                camera.setEmcUrl(cached.getEmcUrl());
                camera.setDevGatewayUrl(cached.getDevGatewayUrl());
                camera.setDevEmcUrl(cached.getDevEmcUrl());
                camera.refreshStatus = cached.refreshStatus;
            }
            devices.put(camera.deviceId, camera);
        }
    }

    /** Takes the gateway's fresh info of one device: its online state and snapshot. */
    public synchronized void add(DevicesInfosBean.Info info) {
        Camera camera = devices.get(info.base.deviceId);
        if (camera == null) {
            camera = new Camera();
            camera.deviceId = info.base.deviceId;
            devices.put(camera.deviceId, camera);
        }
        if (!TextUtils.isEmpty(info.base.onlineStatus)) {
            camera.onlineStatus = Integer.parseInt(info.base.onlineStatus);
        }
        camera.snapshotUrl = info.base.snapshotUrl;
    }

    /** Moves the cameras served by the gateway at baseUrl to its "-acc" host. */
    public synchronized void updateCamGwUrls(String baseUrl) {
        for (Camera camera : devices.values()) {
            String url = camera.getGatewayUrl();
            if (url != null && url.startsWith(baseUrl) && !url.contains("-acc")) {
                int dot = url.indexOf('.');
                camera.setGatewayUrl(url.substring(0, dot) + "-acc" + url.substring(dot));
            }
        }
    }
}
