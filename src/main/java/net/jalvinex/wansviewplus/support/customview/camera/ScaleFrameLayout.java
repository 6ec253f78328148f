/*
 * Zooms and pans all its children together by setting their scale and translation, not by changing
 * layout. Two-finger gestures drive the scale detector, whose factor is multiplied into scale and
 * clamped by setScale. One-finger moves shift the children while zoomed. Touches are taken from
 * the children only when they are multi-finger, or a move while zoomed, so taps on the content
 * still reach it.
 */
package net.jalvinex.wansviewplus.support.customview.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that zooms its content with two fingers (digital zoom, 1x to 4x) and pans it with one
 * finger while zoomed.
 */
public class ScaleFrameLayout extends FrameLayout {

    public interface ScaleCallback {
        void onScale(float scale);

        void onScaleEnd(float scale);
    }

    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector detector;
    private ScaleCallback scaleCallback;
    private float scale = 1f;
    private float lastX, lastY;

    public ScaleFrameLayout(Context context) {
        this(context, null);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                setScale(scale * d.getScaleFactor());
                if (scaleCallback != null) scaleCallback.onScale(scale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                if (scaleCallback != null) scaleCallback.onScaleEnd(scale);
            }
        });
    }

    public void setOnScaleCallback(ScaleCallback callback) {
        scaleCallback = callback;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float newScale) {
        // Clamped to 1..MAX_SCALE, so the callbacks always see a clamped value.
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(scale);
            child.setScaleY(scale);
            // At 1x the children return to their place; otherwise their shift is clamped again for
            // the new scale.
            if (scale == 1f) {
                child.setTranslationX(0);
                child.setTranslationY(0);
            } else {
                // Scaled about its centre, the content overhangs each side by width * (scale - 1)
                // / 2, and shifting further would open a gap. Example: a width of 1000 px at scale
                // 2 allows up to 500 px each way.
                float maxX = getWidth() * (scale - 1) / 2, maxY = getHeight() * (scale - 1) / 2;
                child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX())));
                child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY())));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stored here because the down event goes to the child, and a later intercepted move
            // needs a start point.
            lastX = ev.getX();
            lastY = ev.getY();
        }
        return ev.getPointerCount() > 1 || scale > 1f && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        // Pans only with one finger; the two-finger case is left to the detector.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && scale > 1f) {
            float maxX = getWidth() * (scale - 1) / 2, maxY = getHeight() * (scale - 1) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX() + ev.getX() - lastX)));
                child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY() + ev.getY() - lastY)));
            }
        }
        // Updated on every event, so each pan step uses the distance since the previous event.
        lastX = ev.getX();
        lastY = ev.getY();
        return true;
    }
}
