/*
 * Builds the PTZ panel from two layouts on each build call. The first is view_ptz_new, whose
 * CloudDirectionLayout gets the direction listener. The second is view_zoom, added only when zoom
 * or focus is supported. The constructor only stores settings and listeners; nothing is inflated
 * until build runs.
 */
package net.jalvinex.wansviewplus.support.customview.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.jalvinex.septekon.R;

/**
 * The live screen's PTZ panel: the direction pad, and the zoom and focus rows when the camera
 * supports them (press starts, lift stops: handled by the touch listener on the four buttons).
 */
public class PtzPanel {
    private final Context context;
    private final boolean supportFocus;
    private final boolean supportZoom;
    private final View.OnTouchListener touchListener;
    private final CloudDirectionLayout.DirectionListener directionListener;

    public PtzPanel(Context context, boolean supportFocus, boolean supportZoom, View.OnTouchListener touchListener,
                    CloudDirectionLayout.DirectionListener directionListener) {
        this.context = context;
        this.supportFocus = supportFocus;
        this.supportZoom = supportZoom;
        this.touchListener = touchListener;
        this.directionListener = directionListener;
    }

    public View build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        View pad = inflater.inflate(R.layout.view_ptz_new, root, false);
        ((CloudDirectionLayout) pad.findViewById(R.id.ptz_direction_control)).setListener(directionListener);
        // Height 0 with weight 1 lets the pad take whatever height the zoom rows leave.
        root.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (supportFocus || supportZoom) {
            View rows = inflater.inflate(R.layout.view_zoom, root, false);
            // Each row is hidden separately, so a camera with focus but no zoom shows only the
            // focus row.
            rows.findViewById(R.id.ll_zoom).setVisibility(supportZoom ? View.VISIBLE : View.GONE);
            rows.findViewById(R.id.ll_focus).setVisibility(supportFocus ? View.VISIBLE : View.GONE);
            // All four buttons get the touch listener, including those in a hidden row.
            for (int id : new int[]{R.id.iv_zoom_add, R.id.iv_zoom_subtract, R.id.iv_focus_add, R.id.iv_focus_subtract}) {
                rows.findViewById(id).setOnTouchListener(touchListener);
            }
            root.addView(rows);
        }
        return root;
    }
}
