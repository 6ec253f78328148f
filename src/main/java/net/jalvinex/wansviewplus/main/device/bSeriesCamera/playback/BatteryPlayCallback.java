package net.jalvinex.wansviewplus.main.device.bSeriesCamera.playback;

/**
 * What the battery play/replay pages tell their screen. A ready player brings up the function menu.
 */
public interface BatteryPlayCallback {
    void onFunctionMenuRequested();

    default void onPlayerReady() {
        onFunctionMenuRequested();
    }
}
