package net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView;

/**
 * The page hosting a CameraPlayView2: hears the player time and answers its play mode and loading state.
 */
public interface PlayerHost {
    void onTimeChange(long time);

    default int getPlayMode() {
        return 0;
    }

    default boolean isLoading() {
        return false;
    }
}
