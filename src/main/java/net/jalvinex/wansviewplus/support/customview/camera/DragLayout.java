package net.jalvinex.wansviewplus.support.customview.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame over the video that takes short-lived overlays (the shrinking snapshot picture).
 */
public class DragLayout extends FrameLayout {

    public static class DragLayoutParams extends FrameLayout.LayoutParams {
        public DragLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public DragLayout(Context context) {
        super(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
