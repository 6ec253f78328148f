/*
 * Wraps the base player view in live mode for the battery live page. It turns the base view's
 * PlaybackListener events into PlayControlCallback calls and maps the page's play, stop and pause
 * calls onto base player methods. A visitorCall flag, set at construction, holds back the live
 * start until startGrantPolling clears it. After that, onPlaybackReset starts live as it does on
 * any other open.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView;

import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;

/**
 * The live form of CameraPlayView2 (play mode 0) as the battery live page calls it: live plays
 * whenever the page shows (onPlaybackReset), except on a visitor call not yet answered, where it
 * starts on the answer (startGrantPolling).
 */
public class CameraPlayView extends CameraPlayView2 {
    private int talkMode;
    /**
     * True while an unanswered visitor call should keep onPlaybackReset from starting the stream;
     * only startGrantPolling sets it back to false.
     */
    private boolean visitorCall;

    public CameraPlayView(BatteryPlayActivity activity, Camera camera, boolean visitorCall) {
        super(activity, camera, 0);
        this.visitorCall = visitorCall;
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
        // Cleared before starting so that later resets of the page also start live instead of
        // waiting again.
        visitorCall = false;
        startLiveStream();
    }

    public void stopPlayback() {
        stopPlaybackAsync();
    }

    /**
     * Makes the same call as stopPlayback; nothing more is released in this method.
     */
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
        if (!visitorCall) {
            startLiveStream();
        }
    }

    public void stopVideo() {
        stopPlayer();
    }

    public void setTalkMode(int talkMode) {
        this.talkMode = talkMode;
    }
}
