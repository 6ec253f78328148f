/*
 * Draws a round pad with four arrows and maps a press to one direction by comparing its offset
 * from the centre on each axis. The direction stays fixed from press to lift: moves do not change
 * it, a lift calls onRelease and a cancel calls onStop. canControl is checked on every press. When
 * it returns false, onTouchDenied is called and the gesture is declined, so no lift callback
 * follows.
 */
package net.jalvinex.wansviewplus.support.customview.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round pan/tilt pad. A press in one of the four quarters starts a move that way, a lift releases
 * it and a cancelled gesture stops it; a press while the camera can't be moved is denied.
 */
public class CloudDirectionLayout extends View {

    public interface DirectionListener {
        void onMoveUp();

        void onMoveDown();

        void onMoveLeft();

        void onMoveRight();

        void onRelease();

        void onStop();

        boolean canControl();

        void onTouchDenied();

        void onNotPlaying();
    }

    private static final int NONE = -1, UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private DirectionListener listener;
    private int pressed = NONE;

    public CloudDirectionLayout(Context context) {
        this(context, null);
    }

    public CloudDirectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(DirectionListener listener) {
        this.listener = listener;
    }

    private int directionAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        // The axis with the larger offset wins, and a tie goes to up or down. Example: in a
        // 100x100 view, a touch at (90, 40) gives dx 40 and dy -10, so RIGHT.
        if (Math.abs(dx) > Math.abs(dy)) return dx > 0 ? RIGHT : LEFT;
        return dy > 0 ? DOWN : UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, the view declines touches altogether.
        if (listener == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!listener.canControl()) {
                    listener.onTouchDenied();
                    return false;
                }
                pressed = directionAt(event.getX(), event.getY());
                if (pressed == UP) listener.onMoveUp();
                else if (pressed == DOWN) listener.onMoveDown();
                else if (pressed == LEFT) listener.onMoveLeft();
                else listener.onMoveRight();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                pressed = NONE;
                invalidate();
                listener.onRelease();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = NONE;
                invalidate();
                listener.onStop();
                return true;
            default:
                // Moves are consumed but leave the pressed direction unchanged.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(0x99212121);
        canvas.drawCircle(cx, cy, r, paint);
        // UP to LEFT run 0 to 3 in clockwise order. That lets one upward arrow, rotated by 90
        // degrees times the constant, land on its own side, so the values must keep this order.
        for (int d = UP; d <= LEFT; d++) {
            paint.setColor(d == pressed ? 0xFF1E88E5 : 0xFFFFFFFF);
            // save and restore undo each rotation, so the next arrow starts from the unrotated
            // canvas.
            canvas.save();
            canvas.rotate(90 * d, cx, cy);
            arrow.reset();
            arrow.moveTo(cx, cy - r * 0.85f);
            arrow.lineTo(cx - r * 0.15f, cy - r * 0.6f);
            arrow.lineTo(cx + r * 0.15f, cy - r * 0.6f);
            arrow.close();
            canvas.drawPath(arrow, paint);
            canvas.restore();
        }
    }
}
