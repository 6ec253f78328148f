/*
 * Shows zoom and focus step buttons for the live view and forwards each press to media as a single
 * zoom or focus step in the chosen direction. setup hides each row the camera does not support.
 * Each press highlights the pressed button and dims its partner, so the last direction used stays
 * marked.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.jalvinex.septekon.R;

public class ZoomControlView extends AbstractControlView {

    private LinearLayout focusLayout, zoomLayout;
    private ImageView focusAddView, focusSubtractView, zoomAddView, zoomSubtractView;
    /**
     * Direction codes passed to setZoomView and setFocusView; any other value does nothing there.
     */
    private final int incrementValue = 1;
    private final int decrementValue = -1;

    public ZoomControlView(Context context) {
        super(context);
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_zoom);
    }

    @Override
    public void setup() {
        // Without a camera, both rows keep the visibility set in the layout.
        if (camera != null) {
            focusLayout.setVisibility(camera.isSupportFocus() ? View.VISIBLE : View.GONE);
            zoomLayout.setVisibility(camera.isSupportZoom() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    void bindViews(View view) {
        focusLayout = (LinearLayout) view.findViewById(R.id.ll_focus);
        zoomLayout = (LinearLayout) view.findViewById(R.id.ll_zoom);
        focusAddView = (ImageView) view.findViewById(R.id.iv_focus_add);
        focusSubtractView = (ImageView) view.findViewById(R.id.iv_focus_subtract);
        zoomAddView = (ImageView) view.findViewById(R.id.iv_zoom_add);
        zoomSubtractView = (ImageView) view.findViewById(R.id.iv_zoom_subtract);
        this.focusAddView.setOnClickListener(v -> onFocusAddClick(v));
        this.focusSubtractView.setOnClickListener(v -> onFocusSubtractClick(v));
        this.zoomAddView.setOnClickListener(v -> onZoomAddClick(v));
        this.zoomSubtractView.setOnClickListener(v -> onZoomSubtractClick(v));
    }

    /**
     * The four click handlers only pick the setter and the direction.
     */
    private void onZoomSubtractClick(View view) {
        setZoomView(decrementValue);
    }

    private void onZoomAddClick(View view) {
        setZoomView(incrementValue);
    }

    private void onFocusSubtractClick(View view) {
        setFocusView(decrementValue);
    }

    private void onFocusAddClick(View view) {
        setFocusView(incrementValue);
    }

    private void setZoomView(int action) {
        // +1 colors the add icon, darkens the subtract icon, then zooms in with true; -1 does the
        // mirror image and passes false. With no media, only the icons change.
        if (action == incrementValue) {
            zoomAddView.setImageResource(R.mipmap.ic_setting_add_color_circle);
            zoomSubtractView.setImageResource(R.mipmap.ic_setting_subtract_dark_circle);
            if (media != null) {
                media.zoom(true);
            }
        } else if (action == decrementValue) {
            zoomAddView.setImageResource(R.mipmap.ic_setting_add_dark_circle);
            zoomSubtractView.setImageResource(R.mipmap.ic_setting_subtract_color_circle);
            if (media != null) {
                media.zoom(false);
            }
        }
    }

    private void setFocusView(int action) {
        // Same scheme as setZoomView, but it sends focus steps instead of zoom steps.
        if (action == incrementValue) {
            focusAddView.setImageResource(R.mipmap.ic_setting_add_color_circle);
            focusSubtractView.setImageResource(R.mipmap.ic_setting_subtract_dark_circle);
            if (media != null) {
                media.focus(true);
            }
        } else if (action == decrementValue) {
            focusAddView.setImageResource(R.mipmap.ic_setting_add_dark_circle);
            focusSubtractView.setImageResource(R.mipmap.ic_setting_subtract_color_circle);
            if (media != null) {
                media.focus(false);
            }
        }
    }


    @Override
    int getLayoutId() {
        return R.layout.view_zoom;
    }
}
