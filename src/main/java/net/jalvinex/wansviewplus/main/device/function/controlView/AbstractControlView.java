/*
 * Base panel for camera controls. The constructor inflates a shared frame with a title, a close
 * button and a top slide strip, then inflates the subclass layout into the inner FrameLayout and
 * hands it to bindViews. All of this runs inside the super constructor, so getTittle and bindViews
 * execute before any subclass field initializers. Camera and media arrive later through setters,
 * and a close click goes through shouldBlockClose to the OnCloseListener.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.ref.WeakReference;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.function.callback.OnCloseListener;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

public abstract class AbstractControlView extends ConstraintLayout {

    protected View contentView;

    protected FrameLayout controlLayout;

    protected Camera camera;

    protected CustomMedia media;

    private TextView titleView;

    private ImageView closeButton;

    private View slideView;

    protected WeakReference<Context> contextRef;

    protected OnCloseListener closeListener;

    /**
     * Changed only by pause and resume; nothing in this base class reads it.
     */
    protected boolean paused = false;

    /**
     * Height of the top strip in pixels: 36 dp, converted once in the constructor.
     */
    private int slideThreshold;

    /**
     * Result of the last ACTION_DOWN check; true means the parent may not intercept the gesture.
     */
    boolean disallowIntercept = true;

    public void onStop() {
    }

    public void onStart() {
    }


    public void onDestroy() {

    }


    public void onResume() {

    }


    public void onPause() {

    }

    public AbstractControlView(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        slideThreshold = DisplayUtils.dpToPx(context, 36);
        initView(context);
    }

    /**
     * The frame views must be found before getTittle runs, and the subclass layout is added to
     * controlLayout before bindViews receives it.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_control_view, this);
        titleView = contentView.findViewById(R.id.tv_control_tittle);
        closeButton = contentView.findViewById(R.id.iv_close);
        slideView = contentView.findViewById(R.id.view_slide);
        controlLayout = contentView.findViewById(R.id.layout_control);
        titleView.setText(getTittle());

        // Inflated without attaching, so it is added to controlLayout with match-parent params
        // rather than to this layout.
        View itemView = inflater.inflate(getLayoutId(), this, false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controlLayout.addView(itemView, params);

        bindViews(itemView);

        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * These three are called from the constructor, so overrides must not rely on subclass fields
     * that have initializers.
     */
    abstract int getLayoutId();

    abstract void bindViews(View view);

    abstract String getTittle();

    /**
     * AngleControlView's setup dereferences camera, so setCamera has to be called before it.
     */
    public abstract void setup();

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setMedia(CustomMedia media) {
        this.media = media;
    }

    protected void setTittle(@StringRes int textId) {
        titleView.setText(textId);
    }

    protected void setTittle(String text) {
        titleView.setText(text);
    }

    protected void setTittleVisible(int visibility) {
        titleView.setVisibility(visibility);
    }

    protected void setSlideVisible(int visibility) {
        slideView.setVisibility(visibility);
    }

    protected void setBackVisible(int visibility) {
        closeButton.setVisibility(visibility);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides, and the request then holds until the gesture ends. For
        // example, with a 108 px threshold, a down at y = 50 lets the parent intercept, while a
        // down at y = 200 blocks it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // touches below the top strip keep the parent from intercepting
            float y = ev.getY();
            disallowIntercept = slideThreshold < y;
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }


    /**
     * Subclasses can veto the close through shouldBlockClose; with no listener set, the click does
     * nothing.
     */
    private void onCloseClicked(View v) {
        if (shouldBlockClose()) {
            return;
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    protected boolean shouldBlockClose() {
        return false;
    }

    /**
     * Returns false and shows the offline toast when no camera is set or it reports offline, so
     * callers can simply return.
     */
    protected boolean isCameraOnline() {
        if (camera == null || !camera.isOnline()) {
            ToastUtils.show(R.string.play_msg_offline);
            return false;
        }
        return true;
    }

    public void resume() {
        paused = false;
    }


    public void pause() {
        paused = true;
    }
}
