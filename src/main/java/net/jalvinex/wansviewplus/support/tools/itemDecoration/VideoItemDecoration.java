/*
 * Splits one spacing value between neighbouring grid cells according to each cell's column. Every
 * cell gets the same total horizontal inset, and every gap between columns comes out at the full
 * spacing.
 */
package net.jalvinex.wansviewplus.support.tools.itemDecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

/** Even 8 dp gaps between the cells of a grid of pictures; includeEdge also pads the outer sides. */
public class VideoItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;

    public VideoItemDecoration(Context context, boolean includeEdge) {
        this.spacing = DisplayUtils.dpToPx(context, 8);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The layout manager must be a GridLayoutManager, or this cast throws.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 24 px, columns 0, 1 and 2 get left/right insets of
            // 24/8, 16/16 and 8/24. Each inner gap is 8+16=24.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
        } else {
            // With spanCount 3 and spacing 24 px, the insets are 0/16, 8/8 and 16/0, so the outer
            // sides stay flush and the inner gaps are still 16+8=24.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges, only rows after the first get top spacing and none get bottom
            // spacing, so space appears only between rows.
            outRect.top = position >= spanCount ? spacing : 0;
        }
        outRect.bottom = includeEdge ? spacing : 0;
    }
}
