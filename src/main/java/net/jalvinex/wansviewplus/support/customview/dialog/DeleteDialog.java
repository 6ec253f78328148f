/*
 * Builds a delete confirmation entirely in code, with no layout file. The view is a vertical
 * column holding a title, the message, and a row with cancel and confirm buttons. The title stays
 * hidden until setTitle is called. Cancel only closes the dialog. Confirm closes it and then calls
 * the ConfirmListener if one is set, so a listener set after show still takes effect.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import net.jalvinex.septekon.R;

/**
 * Confirmation before deleting something: optional title, a message, cancel and confirm buttons.
 */
public class DeleteDialog extends AppCompatDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private final TextView titleText;
    private final TextView messageText;
    private final Button cancelButton;
    private final Button confirmButton;
    private ConfirmListener confirmListener;

    public DeleteDialog(Context context) {
        super(context);
        // 16dp converted to pixels and truncated; at density 2.0 this is 32px, and the message
        // then gets pad / 2 = 16px above it and 32px below it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleText = new TextView(context);
        titleText.setTextSize(17);
        titleText.setVisibility(View.GONE);
        messageText = new TextView(context);
        messageText.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.common_cancel);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.common_delete);
        // Width 0, height -2 (WRAP_CONTENT) and weight 1 on both buttons make them split the row's
        // width equally.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(titleText);
        root.addView(messageText);
        root.addView(buttons);
        setContentView(root);
        cancelButton.setOnClickListener(v -> dismiss());
        // The dialog is already dismissed when the listener runs, and a null listener just leaves
        // the click as a close.
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) confirmListener.onConfirm();
        });
    }

    /**
     * An overload taking String, separate from Dialog's setTitle(CharSequence): it fills the
     * in-layout title and makes it visible instead of setting the window title.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * Replaces the button's whole background with the drawable or colour resource given by id.
     */
    public void setConfirmBackground(int resId) {
        confirmButton.setBackgroundResource(resId);
    }

    public void setCancelBackground(int resId) {
        cancelButton.setBackgroundResource(resId);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }
}
