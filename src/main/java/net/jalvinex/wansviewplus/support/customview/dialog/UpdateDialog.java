/*
 * Inflates dialog_update and routes its update and later buttons to one click handler. The force
 * flag, fixed at construction, decides the behaviour. When set, it makes the dialog uncancelable,
 * replaces the content text with the forced wording and hides the later button.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;

/**
 * Offers a new app version. A forced update has no "later" and cannot be dismissed: it stays
 * after "update" too, so the app goes no further on this version.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private final boolean force;
    private UpdateDialogListener listener;

    public UpdateDialog(@NonNull Context context, String url, String urlType, boolean force) {
        super(context, R.style.NoTitleDialog);
        this.force = force;
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // An optional update can be closed with back press; a forced one cannot.
        setCancelable(!force);
        View cancel = findViewById(R.id.btn_cancel);
        if (force) {
            ((TextView) findViewById(R.id.tv_content)).setText(R.string.update_dialog_force_content);
            cancel.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener receives the force flag itself as its argument, so it can tell a forced
        // update from an optional one.
        if (v.getId() == R.id.btn_ok) {
            if (!force) {
                dismiss();
            }
            if (listener != null) {
                listener.onConfirm(force);
            }
        } else {
            // Only reachable when not forced, since the later button is hidden otherwise.
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public interface UpdateDialogListener {
        void onConfirm(boolean isAutoUpdate);

        void onCancel();
    }
}
