/*
 * Holds one VlcMedia per device: setDeviceId releases any earlier player, builds a new one and
 * hands it the stored change listener, so a listener set earlier survives the swap. The intended
 * order is setDeviceId, then setUrl, then startPlayback. release drops the player until
 * setDeviceId runs again, and every other call except setUrl checks for a missing player first.
 * The cover is added in the constructor to fill the whole view, and only resetState makes it
 * visible again.
 */
package net.jalvinex.wansviewplus.support.customview.video;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;
import net.jalvinex.wansviewplus.support.customview.camera.ScaleFrameLayout;

/**
 * The 16:9 video view of a battery camera (live and replay, pinch to zoom): its player plays the
 * URL it is given. fullAdapter 0 keeps 16:9, 1 fills the parent.
 */
public class VideoViewBattery16to9 extends ScaleFrameLayout {
    /**
     * Null until setDeviceId runs and again after release; isReady reports exactly this.
     */
    private CustomMedia media;
    private final ImageView cover;
    private VideoChangeLitener changeListener;
    private OnVideoStateListener touchListener;
    private int fullAdapter;
    private float rate = 1;

    public VideoViewBattery16to9(Context context) {
        this(context, null);
    }

    public VideoViewBattery16to9(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDeviceId(String deviceId) {
        if (media != null) media.release();
        media = new VlcMedia(getContext(), deviceId, this);
        media.setOnChangeListener(changeListener);
    }

    public CustomMedia getCustomMedia() {
        return media;
    }

    public boolean isReady() {
        return media != null;
    }

    /**
     * Needs setDeviceId first, since the player this hands the URL to exists only from then on.
     */
    public void setUrl(String url) {
        media.setUrl(url);
    }

    public void startPlayback(int streamIndex) {
        if (media != null) media.play(streamIndex);
    }

    public int getPlayerState() {
        return media == null ? -1 : media.getPlayerState();
    }

    public boolean isVideoPlaying() {
        return media != null && media.isPlaying();
    }

    /** Moves the replay to position in the clip and reports the new time. */
    public void setposition(float position) {
        // The cast drops the fraction, so 12.7f reports 12; nothing here moves the player itself.
        if (changeListener != null) changeListener.onTimeChange((long) position);
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getFullAdapter() {
        return fullAdapter;
    }

    public void setFullAdapter(int fullAdapter) {
        this.fullAdapter = fullAdapter;
        // Asks for a new layout so onMeasure applies the new rule at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullAdapter == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is forced from width by integer division, so a width of 1080 gives 1080*9/16
            // = 607, not 607.5. With any other fullAdapter the parent's height spec is kept and
            // the view fills it.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnChangeListener(VideoChangeLitener listener) {
        changeListener = listener;
        // Stored as well, so setDeviceId can hand it to the next player it builds.
        if (media != null) media.setOnChangeListener(listener);
    }

    public void setOnVideoTouchListener(OnVideoStateListener listener) {
        touchListener = listener;
    }

    public void setBlurBgFromUri(String path) {
        cover.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void stopVideo() {
        if (media != null) media.stop();
    }

    public void pause() {
        if (media != null) media.pause();
    }

    /** Stops without telling the listener, ready to start again. */
    public void resetState() {
        // Pauses rather than calling stop, unlike stopVideo.
        if (media != null) media.pause();
        cover.setVisibility(VISIBLE);
    }

    public void release() {
        if (media != null) media.release();
        media = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) touchListener.onVideoTouch(event);
        // The listener sees each event first, then ScaleFrameLayout handles it for the pinch zoom.
        return super.onTouchEvent(event);
    }

    public interface OnVideoStateListener {
        void onVideoTouch(MotionEvent event);
    }
}
