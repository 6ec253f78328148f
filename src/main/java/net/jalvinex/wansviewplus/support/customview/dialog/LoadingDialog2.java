/*
 * Builds a two-button menu in code, with refresh above close. Each button closes the dialog first
 * and then calls the matching MenuListener method if one is set. Leaving with back press calls
 * neither, since the dialog keeps the default cancelable setting.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import net.jalvinex.septekon.R;

/**
 * Menu shown when a live view can't be reached: refresh the device, or close.
 */
public class LoadingDialog2 extends AppCompatDialog {

    public interface MenuListener {
        void onClose();

        void onRefresh();
    }

    /**
     * Optional; with none set, both buttons only close the dialog.
     */
    private MenuListener menuListener;

    public LoadingDialog2(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Button refreshButton = new Button(context);
        refreshButton.setText(R.string.play_menu_refresh);
        Button closeButton = new Button(context);
        closeButton.setText(R.string.common_close);
        root.addView(refreshButton);
        root.addView(closeButton);
        setContentView(root);
        refreshButton.setOnClickListener(v -> {
            dismiss();
            if (menuListener != null) menuListener.onRefresh();
        });
        closeButton.setOnClickListener(v -> {
            dismiss();
            if (menuListener != null) menuListener.onClose();
        });
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }
}
