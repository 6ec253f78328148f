package net.jalvinex.wansviewplus.support.customview.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.core.video.player.PrivateMedia;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;

/**
 * The live/replay video view of a mains camera: holds the player (CustomMedia) that draws into it
 * and a cover picture shown while no video plays. mode 0 live, 1 replay.
 */
public class VideoView4to3 extends FrameLayout {
    protected CustomMedia media;
    protected ImageView cover;
    private VideoChangeLitener changeListener;
    private OnVideoStateListener touchListener;
    private int mode;
    private int quality = 1;
    private float rate = 1;

    public VideoView4to3(Context context) {
        super(context);
        init();
    }

    public VideoView4to3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        if (cover == null) {
            cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Builds the player: PrivateMedia for private live, else VlcMedia (always for replay). */
    public void initMedia(int mode, String deviceId, String url, boolean privateLive) {
        if (media != null) media.release();
        this.mode = mode;
        media = privateLive && mode == 0 ? new PrivateMedia(getContext(), deviceId, this) : new VlcMedia(getContext(), deviceId, this);
        media.setUrl(url);
        media.setOnChangeListener(changeListener);
    }

    public CustomMedia getCustomMedia() {
        return media;
    }

    public void setOnChangeListener(VideoChangeLitener listener) {
        changeListener = listener;
        if (media != null) media.setOnChangeListener(listener);
    }

    public void setOnVideoTouchListener(OnVideoStateListener listener) {
        touchListener = listener;
    }

    /** The play URL the screen hands on before switching streams (none for private live). */
    public void showHint(String url) {
        if (media != null && url != null) media.setUrl(url);
    }

    public void setQuality(int streamIndex) {
        quality = streamIndex;
    }

    /** Starts (or restarts) the stream at streamIndex and hides the cover once it plays. */
    public void switchStream(int streamIndex) {
        quality = streamIndex;
        if (media != null) media.play(quality);
    }

    public int getPlayerState() {
        return media == null ? -1 : media.getPlayerState();
    }

    public boolean isPlaying() {
        return media != null && media.isPlaying();
    }

    /** A replay is playing. */
    public boolean isPlaybackActive() {
        return mode == 1 && isPlaying();
    }

    public boolean isFullScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getmVideoWidth() {
        return media == null ? 0 : media.getVideoWidth();
    }

    public int getmVideoHeight() {
        return media == null ? 0 : media.getVideoHeight();
    }

    /** Replay speed (1, 2, 4...). */
    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void seekTo(int seconds) {
        if (changeListener != null) changeListener.onTimeChange(seconds * 1000L);
        switchStream(quality);
    }

    public void pause() {
        if (media != null) media.pause();
    }

    public void stop() {
        if (media != null) media.stop();
    }

    public void stopPlay() {
        stop();
    }

    public void stopPlayback() {
        stop();
    }

    public void reset() {
        stop();
        resetView();
    }

    /** Stops the player before a new connection hands it a stream. */
    public void resetPlayer() {
        stop();
    }

    /** Drops the player; initMedia builds a new one. */
    public void release() {
        if (media != null) media.release();
        media = null;
    }

    public void resetView() {
        cover.setVisibility(VISIBLE);
    }

    public void setBlurBgFromUri(String path) {
        cover.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void setBlurFromUrl(String url) {
        Glide.with(this).load(url).into(cover);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) touchListener.onVideoTouch(event);
        return true;
    }

    public interface OnVideoStateListener {
        void onVideoTouch(MotionEvent event);
    }
}
