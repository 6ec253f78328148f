/*
 * Maps a touch's x position on the track to a value clamped to 0..100, and draws the track and
 * thumb from that value. The track runs from r to width minus r, where r is a quarter of the
 * height, so at 0 or 100 the thumb's centre sits at one end. Every value change, from touch or
 * code, reaches each change listener with a flag saying which; touch listeners hear down as the
 * start and up or cancel as the end.
 */
package net.jalvinex.wansviewplus.support.customview.GradientSlider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A 0..100 slider on a dark-to-bright gradient track (floodlight brightness), with a round thumb.
 */
public class GradientSlider extends View {

    public interface OnChangeListener {
        void onValueChange(@NonNull GradientSlider slider, float value, boolean fromUser);
    }

    public interface TouchListener {
        void onStartTrackingTouch(@NonNull GradientSlider slider);

        void onStopTrackingTouch(@NonNull GradientSlider slider);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnChangeListener> changeListeners = new ArrayList<>();
    private final List<TouchListener> touchListeners = new ArrayList<>();
    /**
     * Starts full, so the thumb begins at the right end.
     */
    private float value = 100f;
    private boolean thumbVisible = true;

    public GradientSlider(Context context) {
        this(context, null);
    }

    public GradientSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnChangeListener(OnChangeListener listener) {
        changeListeners.add(listener);
    }

    public void addOnSliderTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        setValue(value, false);
    }

    public void setThumbVisible(boolean visible) {
        thumbVisible = visible;
        invalidate();
    }

    private void setValue(float newValue, boolean fromUser) {
        // Clamped, so dragging past either end pins the value to 0 or 100; listeners are called
        // even when the value did not change.
        value = Math.max(0f, Math.min(100f, newValue));
        for (OnChangeListener l : changeListeners) l.onValueChange(this, value, fromUser);
        invalidate();
    }

    private float radius() {
        // The thumb radius; the track drawn is r thick, half the thumb's diameter.
        return getHeight() / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float r = radius();
        float track = getWidth() - 2 * r;
        // Example: width 240 and height 40 give r 10 and a track of 220; a touch at x 120 gives
        // 110 * 100 / 220 = 50. A track with no width is skipped so nothing divides by zero.
        if (track > 0) setValue((event.getX() - r) * 100f / track, true);
        // Move events also set the value, but only down, up and cancel notify touch listeners.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (TouchListener l : touchListeners) l.onStartTrackingTouch(this);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            for (TouchListener l : touchListeners) l.onStopTrackingTouch(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), cy = getHeight() / 2f;
        // The gradient spans only the track and is clamped beyond its ends.
        paint.setShader(new LinearGradient(r, 0, getWidth() - r, 0, 0xFF424242, 0xFFFFD54F, Shader.TileMode.CLAMP));
        // When disabled the track is drawn at about 40% opacity (100 of 255).
        paint.setAlpha(isEnabled() ? 255 : 100);
        canvas.drawRoundRect(r, cy - r / 2, getWidth() - r, cy + r / 2, r / 2, r / 2, paint);
        // The shader is cleared so the thumb is drawn in plain white, not in the gradient.
        paint.setShader(null);
        if (thumbVisible) {
            paint.setColor(0xFFFFFFFF);
            // Value 50 on the 240-wide view puts the thumb's centre at 10 + 220 * 0.5 = 120.
            canvas.drawCircle(r + (getWidth() - 2 * r) * value / 100f, cy, r, paint);
        }
    }
}
