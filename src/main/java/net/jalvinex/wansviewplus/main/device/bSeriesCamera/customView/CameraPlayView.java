package net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView;

import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;

/**
 * The live form of CameraPlayView2 (play mode 0) as the battery live page calls it.
 */
public class CameraPlayView extends CameraPlayView2 {
    private int talkMode;

    public CameraPlayView(BatteryPlayActivity activity, Camera camera, boolean visitorCall) {
        super(activity, camera, 0);
    }

    public interface PlayControlCallback {
        void onTimeUpdate();

        void onPermissionDenied();

        void onFullscreenEnter();

        void onFullscreenExit();
    }

    public void setControlCallback(PlayControlCallback callback) {
        setListener(new PlaybackListener() {
            @Override
            public void onPermissionRequired() {
                callback.onPermissionDenied();
            }

            @Override
            public void onEnterFullScreen() {
                callback.onFullscreenEnter();
            }

            @Override
            public void onExitFullScreen() {
                callback.onFullscreenExit();
            }

            @Override
            public void onTimeUpdate(boolean isLive) {
                callback.onTimeUpdate();
            }
        });
    }

    public void startPermissionPolling() {
        unmuteSpeaker();
    }

    public void startGrantPolling() {
        startLiveStream();
    }

    public void stopPlayback() {
        stopPlaybackAsync();
    }

    public void release() {
        stopPlaybackAsync();
    }

    public void setBlurBackground(String path) {
        getVideoView().setBlurBgFromUri(path);
    }

    public void scheduleStop() {
        pausePlayer();
    }

    public void enterBatteryMode() {
        releaseResources();
    }

    public void onPlaybackReset() {
        resetToLive();
    }

    public void stopVideo() {
        stopPlayer();
    }

    public void setTalkMode(int talkMode) {
        this.talkMode = talkMode;
    }
}
