/*
 * Renders one calendar day. setDayState sets the text colour, whether the cell can be clicked, and
 * two drawing flags. onDraw paints a selection circle under the text and a record dot over it.
 */
package net.jalvinex.wansviewplus.support.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import net.jalvinex.septekon.R;

/**
 * One day cell of the record calendar: the day number, grey when it cannot be picked, a filled
 * circle when selected and a dot under the number when the day has records.
 */
public class CalendarItemView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;
    private boolean hasRecord;

    public CalendarItemView(Context context) {
        this(context, null);
    }

    public CalendarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setDayState(String day, boolean afterToday, boolean beforeRange, boolean today,
                            boolean weekend, boolean hasRecord, boolean selected) {
        this.selected = selected;
        this.hasRecord = hasRecord;
        int color;
        // Colours are checked in order, top to bottom. A day that cannot be picked stays grey even
        // when selected, and a selected today is white, not primary.
        if (afterToday || beforeRange) {
            color = R.color.gray_third;
        } else if (selected) {
            color = R.color.white;
        } else if (today) {
            color = R.color.colorPrimary;
        } else if (weekend) {
            color = R.color.gray_second;
        } else {
            color = R.color.gray_first;
        }
        setTextColor(ContextCompat.getColor(getContext(), color));
        // Days after today or before the range are disabled so they cannot be picked.
        setEnabled(!afterToday && !beforeRange);
        setText(day);
        invalidate();
    }

    public boolean hasRecord() {
        return hasRecord;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is 80% of the smaller half-side; a 100x80 cell gives cx 50, cy 40, r 32.
        float r = Math.min(cx, cy) * 0.8f;
        if (selected) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            canvas.drawCircle(cx, cy, r, paint);
        }
        // The text is drawn after the circle so it sits on top of it.
        super.onDraw(canvas);
        if (hasRecord) {
            // White on a selected day keeps the dot visible against the filled circle.
            paint.setColor(ContextCompat.getColor(getContext(), selected ? R.color.white : R.color.yellow_first));
            // The dot sits 0.7r below the centre with radius 0.1r; for r 32 that is 22.4 px down
            // and 3.2 px across.
            canvas.drawCircle(cx, cy + r * 0.7f, r * 0.1f, paint);
        }
    }
}
