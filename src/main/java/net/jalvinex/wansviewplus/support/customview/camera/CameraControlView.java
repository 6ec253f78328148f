/*
 * Builds the saved-view panel in code and keeps its picture row in step with a list of view
 * angles. The list comes from the constructor, and refreshPosition can replace it from the device
 * cache of MainApplication. createView must run before the row can be filled, because it creates
 * angleRow and countText, which showAngles writes into. Only angles with a non-empty url are
 * counted and shown. A tap on a picture sends that angle's own viewAngle value to ControlListener,
 * and the add button goes straight to addListener.
 */
package net.jalvinex.wansviewplus.support.customview.camera;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.support.core.bean.ViewAnglesBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved view angles panel: one picture per saved position (a tap turns the camera there) and
 * a button that saves the current view into the next free slot.
 */
public class CameraControlView {

    public interface ControlListener {
        void onPositionSelected(int position);
    }

    private final Context context;
    private final String deviceId;
    private final LiveConfig liveConfig;
    private final View.OnClickListener addListener;
    private final ControlListener controlListener;
    private List<ViewAnglesBean.ViewAngle> viewAngles;
    private LinearLayout angleRow;
    private TextView countText;

    public CameraControlView(Context context, String deviceId, List<ViewAnglesBean.ViewAngle> viewAngles,
                             LiveConfig liveConfig, View.OnClickListener addListener, ControlListener controlListener) {
        this.context = context;
        this.deviceId = deviceId;
        // A null list becomes an empty one, so showAngles can iterate without a null check.
        this.viewAngles = viewAngles != null ? viewAngles : new ArrayList<>();
        this.liveConfig = liveConfig;
        this.addListener = addListener;
        this.controlListener = controlListener;
    }

    public View createView() {
        // 8 dp in pixels. The angle row is nine of these tall, 72 dp (144 px at density 2).
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        countText = new TextView(context);
        angleRow = new LinearLayout(context);
        Button addButton = new Button(context);
        addButton.setText(R.string.play_position_add);
        addButton.setOnClickListener(addListener);
        root.addView(countText);
        root.addView(angleRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 9));
        root.addView(addButton);
        showAngles();
        return root;
    }

    /** Reloads the positions from the device cache (after a new one was saved). */
    public void refreshPosition() {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // If the camera or its config is missing, the previous list stays.
        if (camera != null && camera.getViewAnglesConfig() != null && camera.getViewAnglesConfig().viewAngles != null) {
            viewAngles = camera.getViewAnglesConfig().viewAngles;
        }
        // Before createView there is no row to fill; the new list is shown once createView runs.
        if (angleRow != null) showAngles();
    }

    private void showAngles() {
        // Cleared first, so repeated calls do not stack pictures.
        angleRow.removeAllViews();
        int saved = 0;
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (ViewAnglesBean.ViewAngle angle : viewAngles) {
            if (TextUtils.isEmpty(angle.url)) continue;
            saved++;
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(pad, pad, pad, pad);
            image.setContentDescription(angle.name);
            Glide.with(context).load(angle.url).placeholder(R.mipmap.ic_device_default).into(image);
            // Passes the angle's viewAngle field, not its index in the list.
            image.setOnClickListener(v -> controlListener.onPositionSelected(angle.viewAngle));
            // Width 0 with weight 1 gives each picture an equal share of the row.
            angleRow.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // saved counts the pictures shown, not the size of the list.
        countText.setText(saved == 0 ? context.getString(R.string.play_position_empty_tips)
                : context.getString(R.string.play_position_count, String.valueOf(saved)));
    }
}
