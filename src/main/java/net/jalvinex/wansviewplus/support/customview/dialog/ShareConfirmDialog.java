/*
 * Builds an alert from string resources, with a message filled from the sender and the device id.
 * Accept only calls the registered OnAcceptListener, if any. "Later" closes the dialog.
 * AlertDialog buttons also close it after their handler runs.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import net.jalvinex.septekon.R;

/** Asks whether to accept the camera deviceId that sender shared through a link. */
public class ShareConfirmDialog extends AlertDialog {
    private OnAcceptListener onAcceptListener;

    public ShareConfirmDialog(Context context, String deviceId, String sender) {
        super(context);
        setTitle(R.string.home_share_title);
        // The format arguments are passed in the order sender, then deviceId.
        setMessage(context.getString(R.string.home_share_message, sender, deviceId));
        setButton(BUTTON_POSITIVE, context.getString(R.string.home_share_accept), (d, which) -> {
            if (onAcceptListener != null) {
                onAcceptListener.onAccept();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.home_share_later), (d, which) -> dismiss());
    }

    public void setOnAcceptListener(OnAcceptListener onAcceptListener) {
        this.onAcceptListener = onAcceptListener;
    }

    public interface OnAcceptListener {
        void onAccept();
    }
}
