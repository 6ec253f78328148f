/*
 * Redraws whenever the pager selects a page or its adapter reports a whole change, an insert or a
 * removal. onDraw reads the count and the current item from the pager each time, so the view keeps
 * no page state of its own.
 */
package net.jalvinex.wansviewplus.support.customview.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

/** A row of dots under a ViewPager2, one per page, the current one in the primary colour. */
public class CirclePage2Indicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Field initialisers run after the View constructor, so getContext() is already set here.
     */
    private final int radius = DisplayUtils.dpToPx(getContext(), 4);
    private ViewPager2 viewPager;

    public CirclePage2Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager2 viewPager) {
        this.viewPager = viewPager;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        viewPager.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                invalidate();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager yet the count is zero and nothing is drawn.
        int count = viewPager == null ? 0 : viewPager.getAdapter().getItemCount();
        float step = radius * 4f;
        // Centres are four radii apart and the row is centred: width 300, radius 8 and three pages
        // give step 32, first centre (300-64)/2 = 118, then 150 and 182.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // The colour is looked up for every dot on every draw.
            paint.setColor(ContextCompat.getColor(getContext(), i == viewPager.getCurrentItem() ? R.color.colorPrimary : R.color.gray_third));
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
