/*
 * Draws nine dots in a 3x3 grid from a list of IndicatorPoint flags. A selected dot is filled in
 * the primary colour, and the others are outlined in grey. setPoints swaps in the list and
 * triggers a redraw. Selection state is read only while drawing.
 */
package net.jalvinex.wansviewplus.support.customview.lockgesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.jalvinex.septekon.R;

import java.util.ArrayList;
import java.util.List;

/** A small 3x3 preview of a pattern: the selected dots filled, the others outlined. */
public class GestureIndicatorView extends View {

    /**
     * A single selection flag for one dot; its index in the list decides where the dot is drawn.
     */
    public static class IndicatorPoint {
        private boolean selected;

        public IndicatorPoint(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The caller's list itself is held, so changes to its points appear on the next redraw.
     */
    private List<IndicatorPoint> points = new ArrayList<>();

    public GestureIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 1dp outline width, converted to pixels through the display density.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setPoints(List<IndicatorPoint> points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are sized from the shorter side, so in a wide view the dots stay round and evenly
        // spaced within the top-left square.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < points.size(); i++) {
            boolean selected = points.get(i).isSelected();
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(getContext(), selected ? R.color.colorPrimary : R.color.gray_third));
            // Point i goes to column i % 3 and row i / 3; in a 300px square the cell is 100, so
            // point 4 sits at (150, 150) with radius 25.
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell / 4, paint);
        }
    }
}
