/*
 * Turns touches into a string of dot digits and judges it when the finger lifts. A down event
 * clears the drawing and calls onStart. Each down or move event adds any dot within reach. Up
 * passes the string to finishDrawing, which sets the error flag and reports either success or the
 * remaining tries. onDraw reads the same drawing, error flag and last touch point, and paints
 * everything red after a failure.
 */
package net.jalvinex.wansviewplus.support.customview.lockgesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.jalvinex.septekon.R;

/**
 * A 3x3 pattern pad. A drawing is the digits 1-9 of the dots touched, in order. In first mode
 * any drawing of at least 4 dots is reported as a success (and the pad then compares against the
 * temporary password); otherwise it must equal the temporary password. Each failure uses one of
 * the tries given by setTimes and reports how many are left.
 */
public class LockGestureLayout extends View {
    private static final int MIN_POINTS = 4;

    public interface LockGestureListener {
        void onSuccess(String gesture);

        void onStart();

        void onFail(int times);
    }

    /**
     * Digits '1' to '9' in touch order, each present at most once.
     */
    private final StringBuilder gesture = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LockGestureListener listener;
    /**
     * Used only when not in first mode; a null password is stored as "".
     */
    private String tmpPassword = "";
    private boolean first;
    private boolean error;
    /**
     * Decremented before each failure is reported, so after setTimes(5) the first failure reports
     * 4, and it keeps decreasing on further failures.
     */
    private int times;
    private float touchX, touchY;

    public LockGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setLockGestureResultListenner(LockGestureListener listener) {
        this.listener = listener;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setTmpPassword(String password) {
        tmpPassword = password == null ? "" : password;
    }

    /**
     * Width and height are split into thirds separately, so in a non-square view the horizontal
     * and vertical spacing differ, while the radius follows the shorter side.
     */
    private float centerX(int dot) {
        return (dot % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(int dot) {
        return (dot / 3 + 0.5f) * getHeight() / 3;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    /** Adds the dot under (x, y) unless the drawing already has it. */
    private void touch(float x, float y) {
        for (int dot = 0; dot < 9; dot++) {
            char digit = (char) ('1' + dot);
            // A dot counts within 1.5 radii of its centre: in a 300px square the radius is 30, so
            // a touch within 45px of (150, 150) adds '5'.
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= radius() * 1.5 && gesture.indexOf(String.valueOf(digit)) < 0) {
                gesture.append(digit);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh drawing and clears the red state.
                gesture.setLength(0);
                error = false;
                if (listener != null) listener.onStart();
                touch(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                touch(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                finishDrawing();
                break;
            // Other actions, such as a cancel, only redraw; no result is reported for them.
            default:
                break;
        }
        invalidate();
        // Returning true keeps the view receiving the move and up events that follow the down.
        return true;
    }

    private void finishDrawing() {
        String drawn = gesture.toString();
        // In first mode only length counts: "1235" passes and "123" fails. Otherwise only an exact
        // match passes, so "1235" fails against "12359".
        boolean success = first ? drawn.length() >= MIN_POINTS : drawn.equals(tmpPassword);
        error = !success;
        // error is already set here, so red shows even without a listener, although no try is used
        // then.
        if (listener == null) return;
        if (success) {
            // First mode ends with the first success, before the listener runs, so the listener
            // may turn it back on with setFirst.
            first = false;
            listener.onSuccess(drawn);
        } else {
            listener.onFail(--times);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineColor = ContextCompat.getColor(getContext(), error ? R.color.red_dot : R.color.colorPrimary);
        paint.setColor(lineColor);
        for (int i = 1; i < gesture.length(); i++) {
            int from = gesture.charAt(i - 1) - '1', to = gesture.charAt(i) - '1';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        // The trailing line to the finger is hidden after a failure but stays after a successful
        // lift, until the next touch.
        if (gesture.length() > 0 && !error) {
            int last = gesture.charAt(gesture.length() - 1) - '1';
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        for (int dot = 0; dot < 9; dot++) {
            boolean selected = gesture.indexOf(String.valueOf((char) ('1' + dot))) >= 0;
            paint.setColor(selected ? lineColor : ContextCompat.getColor(getContext(), R.color.gray_third));
            // Circles use the paint's default fill style, in the line colour when selected and
            // grey otherwise.
            canvas.drawCircle(centerX(dot), centerY(dot), radius(), paint);
        }
    }
}
