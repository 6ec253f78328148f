/*
 * A dialog with three stacked buttons built in code. Download and delete close the dialog and then
 * call the listener, while cancel only closes it.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import net.jalvinex.septekon.R;

/**
 * Choice of actions on one alarm: download, delete (hidden for shared cameras) or cancel.
 */
public class ActionDialog extends AppCompatDialog {

    public interface ActionDialogListener {
        void onDownload();

        void onDelete();
    }

    /**
     * Kept as a field so setDeleteVisible can hide it after construction.
     */
    private final Button deleteButton;
    private ActionDialogListener listener;

    public ActionDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Button downloadButton = new Button(context);
        downloadButton.setText(R.string.play_title_download);
        deleteButton = new Button(context);
        deleteButton.setText(R.string.common_delete);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.common_cancel);
        root.addView(downloadButton);
        root.addView(deleteButton);
        root.addView(cancelButton);
        setContentView(root);
        downloadButton.setOnClickListener(v -> {
            // Dismissed first, so the dialog closes whatever the listener does, and also when no
            // listener is set.
            dismiss();
            if (listener != null) listener.onDownload();
        });
        deleteButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onDelete();
        });
        cancelButton.setOnClickListener(v -> dismiss());
    }

    public void setDeleteVisible(boolean visible) {
        // GONE also removes its space, so the remaining buttons close up.
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionListener(ActionDialogListener listener) {
        this.listener = listener;
    }
}
