/*
 * Draws a scrollable, zoomable time axis and turns touch gestures into time values for a host
 * listener. Every position comes from three values through msPerPixel and timeAtX: midTimeStamp
 * (ms at the centre), unitSeconds (seconds per tick) and tickSpacing (pixels per tick). Each touch
 * event goes first to the scale detector, which steps unitSeconds by one entry of UNITS per pinch.
 * It then goes to the drag code, which shifts midTimeStamp. Lifting the finger reports either the
 * selected range or the slide position, depending on mode. tick moves the centre on during
 * playback unless a drag is in progress.
 */
package net.jalvinex.wansviewplus.support.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Replay time axis: recordings (second ranges) drawn as bars under a fixed mid line. Dragging moves
 * the time under the line (reported by onSlide when the finger lifts), pinching steps the scale
 * through 360/240/180/60/36/12 seconds per tick. In DownLoad mode the middle half of the axis is
 * the selected range, reported by onRangeSelected in milliseconds.
 */
public class ReplayTimeAxisView extends View {

    public enum Mode {Play, DownLoad}

    public interface OnSlideListener {
        /** midTime in ms; startTime in s of the record under the mid line, 0 if none; position 0..1 in it. */
        void onSlide(long midTime, long startTime, float position);

        void onRangeSelected(long startTime, long endTime);

        /** After a pinch: 0 when the scale shrank, 1 when it grew. */
        default void onScaleChanged(int scale) {
        }

        default void onUnitChanged(int unitSeconds) {
        }
    }

    /**
     * Ordered from coarsest to finest: a higher index shows fewer seconds per tick, so it zooms
     * in.
     */
    private static final int[] UNITS = {360, 240, 180, 60, 36, 12};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels between two ticks, 12 dp; at density 2 that is 24 px.
     */
    private final float tickSpacing;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Recordings as (start, end) pairs in seconds, while midTimeStamp is in milliseconds.
     */
    private final List<Pair<Long, Long>> records = new ArrayList<>();
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private OnSlideListener listener;
    private Mode mode = Mode.Play;
    /**
     * Pinching steps from this value only when it is one of UNITS; any other value makes
     * indexOfUnit fall back to index 3.
     */
    private int unitSeconds = 60;
    private long midTimeStamp = System.currentTimeMillis();
    private float lastX;
    private boolean dragging;
    /**
     * Product of the scale factors of the current pinch. Only which side of 1 it ends on is used,
     * so one pinch moves at most one step.
     */
    private float pendingScale = 1f;

    public ReplayTimeAxisView(Context context) {
        this(context, null);
    }

    public ReplayTimeAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 12 * density;
        paint.setTextSize(10 * density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pendingScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                int index = indexOfUnit();
                // Spreading the fingers (factor above 1) moves to a finer unit and pinching moves
                // to a coarser one, clamped at both ends of UNITS. Example: at 60 s (index 3) a
                // spread gives index 4, which is 36 s.
                int next = pendingScale > 1f ? Math.min(UNITS.length - 1, index + 1) : Math.max(0, index - 1);
                boolean grew = pendingScale > 1f;
                // Reset before the early return, so the next pinch starts from 1 even when no step
                // was taken.
                pendingScale = 1f;
                // Already at the end of UNITS in that direction: no unit change and no callbacks.
                if (next == index) return;
                setUnitSeconds(UNITS[next]);
                if (listener != null) {
                    listener.onScaleChanged(grew ? 1 : 0);
                    listener.onUnitChanged(unitSeconds);
                }
                reportRange();
            }
        });
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public void setRecordList(List<Pair<Long, Long>> list) {
        records.clear();
        // The list is copied into records; null just clears the bars.
        if (list != null) records.addAll(list);
        invalidate();
    }

    public long getMidTimeStamp() {
        return midTimeStamp;
    }

    public void setMidTimeStamp(long midTimeStamp) {
        this.midTimeStamp = midTimeStamp;
        invalidate();
    }

    public void setTimeZone(String tzName) {
        if (tzName != null) labelFormat.setTimeZone(TimeZone.getTimeZone(tzName));
        invalidate();
    }

    public void setCurrentMode(Mode mode) {
        this.mode = mode;
        invalidate();
        reportRange();
    }

    public int getCurrentUnitSeconds() {
        return unitSeconds;
    }

    public void setUnitSeconds(int unitSeconds) {
        this.unitSeconds = unitSeconds;
        invalidate();
        reportRange();
    }

    /** One second of playback passed; the first tick of a clip leaves the line where the clip starts. */
    public void tick(boolean first) {
        // During a drag the finger sets the position, so playback ticks are dropped until the
        // finger lifts.
        if (dragging || first) return;
        midTimeStamp += 1000;
        invalidate();
    }

    private int indexOfUnit() {
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i] == unitSeconds) return i;
        }
        return 3;
    }

    private float msPerPixel() {
        // Example: a 60 s unit and a tickSpacing of 24 px give 60000 / 24 = 2500 ms per pixel.
        return unitSeconds * 1000f / tickSpacing;
    }

    private long timeAtX(float x) {
        // The pixel distance from the centre, times msPerPixel, is added to midTimeStamp; an x
        // left of centre gives an earlier time.
        return midTimeStamp + (long) ((x - getWidth() / 2f) * msPerPixel());
    }

    private void reportRange() {
        // Skipped until the view has a width, since both ends are derived from it; onSizeChanged
        // calls it again once the view is laid out.
        if (mode == Mode.DownLoad && listener != null && getWidth() > 0) {
            // The range runs from a quarter to three quarters of the width. Example: a width of
            // 800 px at 2500 ms/px gives 200 px * 2500 = 500 s on either side of the mid time.
            listener.onRangeSelected(timeAtX(getWidth() / 4f), timeAtX(getWidth() * 3 / 4f));
        }
    }

    private void reportSlide() {
        if (listener == null) return;
        long midSeconds = midTimeStamp / 1000;
        for (Pair<Long, Long> record : records) {
            // Half-open match [start, end) in whole seconds; the first matching record wins.
            if (record.first <= midSeconds && midSeconds < record.second) {
                // Example: a record (1000, 1100) s with midTimeStamp 1050000 ms gives (1050000 -
                // 1000000) / 1000 / 100 = 0.5. Math.max keeps a zero-length record from dividing
                // by zero.
                float position = (midTimeStamp - record.first * 1000) / 1000f / Math.max(1, record.second - record.first);
                listener.onSlide(midTimeStamp, record.first, position);
                return;
            }
        }
        // No record under the line: start 0 and position 0.
        listener.onSlide(midTimeStamp, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, so it sees a second pointer before the drag code acts on the
        // event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves drag. A finger moving right brings earlier time under the
                // line, so midTimeStamp goes down.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    midTimeStamp -= (long) ((event.getX() - lastX) * msPerPixel());
                    invalidate();
                }
                // Updated even when not dragging, so the first one-finger move after a pinch does
                // not jump by the distance the pinch travelled.
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Reported on every lift, including a tap without any movement.
                if (mode == Mode.DownLoad) reportRange();
                else reportSlide();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reportRange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float msPerPixel = msPerPixel();
        paint.setColor(0xFF90CAF9);
        for (Pair<Long, Long> record : records) {
            float left = w / 2f + (record.first * 1000 - midTimeStamp) / msPerPixel;
            float right = w / 2f + (record.second * 1000 - midTimeStamp) / msPerPixel;
            // Bars fill the lower part of the view, from 0.4 of the height down; records wholly
            // outside the width are skipped.
            if (right >= 0 && left <= w) canvas.drawRect(left, h * 0.4f, right, h, paint);
        }
        if (mode == Mode.DownLoad) {
            paint.setColor(0x551E88E5);
            canvas.drawRect(w / 4f, 0, w * 3 / 4f, h, paint);
        }
        long unitMs = unitSeconds * 1000L;
        // For positive times, integer division rounds the left-edge time down to a tick, so ticks
        // sit on whole multiples of the unit.
        long first = (timeAtX(0) / unitMs) * unitMs;
        paint.setColor(0xFF757575);
        // i is the absolute tick index t / unitMs, so which ticks are major (every fifth) stays
        // tied to the same times while scrolling. Example: at 60 s per tick, a labelled tick falls
        // every 300 s.
        for (long t = first, i = t / unitMs; t <= timeAtX(w); t += unitMs, i++) {
            float x = w / 2f + (t - midTimeStamp) / msPerPixel;
            boolean major = i % 5 == 0;
            canvas.drawLine(x, 0, x, h * (major ? 0.3f : 0.15f), paint);
            if (major) canvas.drawText(labelFormat.format(new Date(t)), x + 2, h * 0.35f, paint);
        }
        paint.setColor(0xFFE53935);
        // The mid line is drawn last, 2 px wide, over the bars, the range and the ticks.
        canvas.drawRect(w / 2f - 1, 0, w / 2f + 1, h, paint);
    }
}
