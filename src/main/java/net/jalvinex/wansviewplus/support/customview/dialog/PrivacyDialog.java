/*
 * Shows the dialog_privacy layout with agree and decline buttons, and no other way to close it.
 * Both buttons dismiss first. Agreeing saves the choice even when no listener is set. Declining
 * stores nothing and only calls onCancel.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

/**
 * Asks to agree to the privacy terms. Agreeing is remembered as IS_AGREE_PRIVACY_TERMS ("APP"),
 * which the splash and the start-up push set-up read.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private PrivacyDialogListener listener;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.NoTitleDialog);
    }

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Back press is ignored, so the user must answer with one of the two buttons.
        setCancelable(false);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok) {
            // Saved before the listener runs, so onConfirm can already read the stored agreement.
            PreferenceStore.getInstance(getContext(), "APP").put("IS_AGREE_PRIVACY_TERMS", true);
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (listener != null) {
            listener.onCancel();
        }
    }

    public interface PrivacyDialogListener {
        void onConfirm();

        void onCancel();
    }
}
