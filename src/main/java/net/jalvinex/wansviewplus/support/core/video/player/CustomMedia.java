package net.jalvinex.wansviewplus.support.core.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.jalvinex.stub.VideoRenderer;
import net.jalvinex.wansviewplus.link.LocalRelayHelper;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.VoiceType;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.tools.Logger;

/**
 * A player of one camera's video, drawn in a video view. It drives the rendering engine, reports
 * to a VideoChangeLitener, and does what the screens ask of the video: snapshots, recording,
 * audio, talk and lens control. State: -1 unknown, 0 stopped, 1 opening, 3 playing, 4 paused.
 */
public abstract class CustomMedia implements VideoRenderer.Listener {
    public static final int STATE_PLAYING = 3;
    protected final Context context;
    protected final String deviceId;
    protected final View view;
    protected final VideoRenderer renderer = new VideoRenderer(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected VideoChangeLitener listener;
    protected String url;
    protected int streamIndex = 1;
    private volatile int state = -1;
    private int videoWidth, videoHeight;
    private boolean muted = true, talking, recording;
    private int talkFlag;
    private VoiceType voiceType = VoiceType.VOICE_ORIGIN;
    private String recordPath;

    protected CustomMedia(Context context, String deviceId, View view) {
        this.context = context;
        this.deviceId = deviceId;
        this.view = view;
    }

    /** The URL that streamIndex plays. */
    protected abstract String streamUrl(int streamIndex);

    public void setOnChangeListener(VideoChangeLitener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void play(int streamIndex) {
        this.streamIndex = streamIndex;
        String source = streamUrl(streamIndex);
        Logger.d("CustomMedia", "play", deviceId, source);
        if (source == null) {
            onError("no stream");
            return;
        }
        state = 1;
        renderer.open(source);
    }

    public void changeQuality(int streamIndex) {
        play(streamIndex);
    }

    public void initReplay() {
        state = 0;
    }

    public void pause() {
        renderer.stop();
        state = 4;
    }

    public void stop() {
        renderer.stop();
        state = 0;
        if (listener != null) listener.onVideoStop();
    }

    public void release() {
        if (recording) stopRecord();
        renderer.stop();
        state = -1;
        listener = null;
    }

    public int getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** KB/s received. */
    public float getRate() {
        return renderer.rate();
    }

    /** The local relay port that reaches this camera's HTTP API (also for its TF card). */
    public int getLocalTFPort() {
        LocalRelayHelper.INSTANCE.initRelay(deviceId);
        return LocalRelayHelper.INSTANCE.getLinkPort(deviceId);
    }

    /** Saves the current frame as a JPEG file in dir; false unless playing. */
    public boolean takeSnapShot(String dir, int width, int height) {
        if (state != STATE_PLAYING) return false;
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return VideoRenderer.writePicture(view, width, height, new File(dir, name));
    }

    /** Records into a new file in the video album dir. */
    public void startRecord(String dir) {
        recordPath = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4").getPath();
        recording = true;
    }

    /** Writes what was received while recording into the record file. */
    public void stopRecord() {
        if (!recording) return;
        recording = false;
        File file = new File(recordPath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(renderer.received());
        } catch (Exception e) {
            Logger.e("CustomMedia", "record", e.toString());
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void initAudioPlay(boolean muted) {
        this.muted = muted;
    }

    public void setMute(boolean muted) {
        this.muted = muted;
    }

    public boolean isMute() {
        return muted;
    }

    public void stopAudio() {
        muted = true;
    }

    public int GetAudioSampleRate() {
        return 8000;
    }

    public void SetRealTimeTalkFlag(int flag) {
        talkFlag = flag;
    }

    /** The voice the talk audio is sent in. */
    public void changeSound(VoiceType voiceType) {
        this.voiceType = voiceType;
    }

    /** The engine sends the phone's talk audio, in the picked voice, to the camera. */
    public void startTalk() {
        talking = true;
        renderer.talk(voiceType.name());
    }

    /** The engine stops sending the talk audio. */
    public void stopTalk() {
        talking = false;
        renderer.stopTalk();
    }

    public boolean isTalking() {
        return talking;
    }

    /** Lens focus (near when in) and zoom (in); the camera moves until focusAndZoomStop. */
    public void focus(boolean in) {
        lens(in ? "focus-near" : "focus-far");
    }

    public void zoom(boolean in) {
        lens(in ? "zoom-in" : "zoom-out");
    }

    public void focusAndZoomStop() {
        lens("stop");
    }

    /** Pan/tilt the camera (runs off the main thread in the PTZ pad). */
    public void ptzControl(int command, boolean press) {
        new DeviceApi(context).ptzControl(deviceId, command, press, logFailure("ptz"));
    }

    private void lens(String action) {
        new DeviceApi(context).lensControl(deviceId, action, logFailure("lens " + action));
    }

    private ResultCallback<Object> logFailure(String what) {
        return new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(int resultCode, String message) {
                Logger.e("CustomMedia", what, message);
            }
        };
    }

    @Override
    public void onPlaying(int width, int height) {
        mainHandler.post(() -> {
            videoWidth = width;
            videoHeight = height;
            state = STATE_PLAYING;
            if (listener != null) {
                listener.onFirstBufferChanged(100f);
                listener.onLoadComplet();
            }
        });
    }

    @Override
    public void onError(String reason) {
        Logger.e("CustomMedia", "error", deviceId, reason);
        mainHandler.post(() -> {
            state = -1;
            if (listener != null) listener.onError();
        });
    }
}
