/*
 * Draws a battery icon: an outline, a charge bar whose length follows power (0–100) and whose
 * colour depends on thresholds, and a white terminal on the right edge. The two-argument
 * constructor reads colour, mode and power from the Battery styleable. onMeasure caches the view
 * size that drawBattery scales everything from. setColor and setPower store the value and call
 * invalidate, so the next onDraw repaints with it. Mode 0 selects the battery drawing in onDraw;
 * any other mode goes to drawAlternate.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import net.jalvinex.septekon.R;

/**
 * Description:电池view<br>
 */
public class BatteryView extends View {

    /**
     * Set by both constructors; the bar colour for 30–49 reads a colour
     * resource through it.
     */
    private Context context;
    private int color;
    /**
     * Starting level for the one-argument constructor; the attribute constructor overwrites it
     * with the styled value, or 100 when the attribute is absent.
     */
    private int power = 50;
    /**
     * onDraw takes the battery drawing only when this is 0, which is also the default when the
     * attribute is absent.
     */
    private int mode;
    /**
     * Set from the measured size on every onMeasure pass; all coordinates in drawBattery are
     * derived from these two fields.
     */
    private int width;
    private int height;

    public BatteryView(Context context) {
        super(context);
        this.context = context;
    }

    public BatteryView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // The indexes 0, 1 and 2 passed to the getters are positions inside the Battery styleable
        // array, so they depend on the attribute order declared there.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.Battery);
        color = ta.getColor(0, 0xFFFFFF);
        mode = ta.getInt(1, 0);
        power = ta.getInt(2, 100);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 0) {
            drawBattery(canvas);
        } else {
            drawAlternate(canvas);
        }
    }

    private void drawAlternate(Canvas canvas) {

    }

    private void drawBattery(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        //电池外框
        float strokeWidth = width / 20.0f;
        // Android centres a stroke on the shape's edge, so insetting the outline by half the
        // stroke keeps its outer edge inside the view.
        float strokeWidth_half = strokeWidth / 2;
        paint.setStrokeWidth(strokeWidth);
        // The right edge stops short by one stroke width plus 3 px, which is exactly where the
        // terminal rectangle (rect2) begins.
        RectF rect = new RectF(
                strokeWidth_half,
                strokeWidth_half,
                width - strokeWidth - strokeWidth_half - 3.0f,
                height - strokeWidth_half);

        paint.setAlpha(0);
        paint.setColor(color);
        canvas.drawRoundRect(rect, 1.0f, 1.0f, paint);

        //电池内的电量
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // The bar fills the inner width in proportion to power; with width 100 the stroke is 5, so
        // power 50 gives (100 - 10) * 50 / 100 = 45, and the bar ends at 42 after the 3 px margin.
        float length = (width - strokeWidth * 2) * power / 100.0f;
        RectF powerRect = new RectF(
                strokeWidth,
                strokeWidth,
                length - 3.0f,
                height - strokeWidth);

        // 根据电量值设置电量条的颜色：
        // 电量<30%时为红色，30%~50%之间为colorPrimary_light，
        // 50%以上为绿色
        if (power < 30) {
            paint.setColor(Color.RED);
        } else if (power >= 30 && power < 50) {
            paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary_light));
        } else {
            paint.setColor(Color.GREEN);
        }
        canvas.drawRect(powerRect, paint);

        //电池头
        RectF rect2 = new RectF(
                width - strokeWidth - 3.0f,
                height * 0.25f,
                width,
                height * 0.75f);
        // The terminal is always white, whatever colour attribute was set.
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setPower(int power) {
        this.power = power;
        // A negative level is shown as full; for example, setPower(-1) draws a full green bar, and
        // getPower returns 100.
        if (power < 0) {
            this.power = 100;
        }
        invalidate();
    }

    public int getPower() {
        return this.power;
    }
}
