/*
 * An alert dialog with confirm and cancel buttons; the caller sets the message.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import net.jalvinex.septekon.R;

/** Asks the user to confirm an action (set with setMessage); OK runs the confirm listener. */
public class ConfirmDialog extends AlertDialog {
    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_confirm), (d, which) -> {
            // With no listener set, nothing runs, but the dialog still closes, as alert dialog
            // buttons do.
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_cancel), (d, which) -> dismiss());
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
