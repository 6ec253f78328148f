/*
 * Runnable posted after a successful snapshot request; it re-queries this one device's info
 * through the camera's gateway URL and hands the reply to SnapshotInfoListener, which reports the
 * snapshot URL.
 */
package net.jalvinex.wansviewplus.support.core.api;

import java.util.Arrays;

class DelayedSnapshotTask implements Runnable {
    final SnapshotUrlCallback snapshotCallback;

    DelayedSnapshotTask(SnapshotUrlCallback snapshotCallback) {
        this.snapshotCallback = snapshotCallback;
    }

    @Override
    public void run() {
        SnapshotUrlCallback urlCallback = snapshotCallback;
        urlCallback.deviceApi.getDevicesInfos(urlCallback.camera.getGatewayUrl(), Arrays.asList(urlCallback.deviceId),
                new SnapshotInfoListener(this));
    }
}
