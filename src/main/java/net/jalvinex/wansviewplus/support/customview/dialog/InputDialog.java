/*
 * Builds, in code, a single-line text field above equal-width cancel and confirm buttons. Confirm
 * trims the text and keeps the dialog open when nothing is left. Otherwise it closes and hands the
 * trimmed text to the listener. show(String) prefills the field before showing.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import net.jalvinex.septekon.R;

/**
 * One-line text input (e.g. a view angle's name) with cancel and confirm; an empty text is not
 * confirmed.
 */
public class InputDialog extends AppCompatDialog {

    public interface OnConfirmListener {
        void onConfirm(String text);
    }

    private final EditText editText;
    private OnConfirmListener confirmListener;

    public InputDialog(Context context) {
        super(context);
        // 16dp in pixels, e.g. 48px at density 3.0, used as padding on every side of the column.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        editText = new EditText(context);
        editText.setSingleLine();
        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.common_cancel);
        Button confirmButton = new Button(context);
        confirmButton.setText(R.string.common_confirm);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(editText);
        root.addView(buttons);
        setContentView(root);
        cancelButton.setOnClickListener(v -> dismiss());
        // Example: "  Door  " is delivered as "Door", while "   " trims to "" and the click does
        // nothing.
        confirmButton.setOnClickListener(v -> {
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) return;
            // Closing happens only for a non-empty text, and before the listener runs.
            dismiss();
            if (confirmListener != null) confirmListener.onConfirm(text);
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Overwrites whatever was typed last time, since the same EditText is reused on each show.
     */
    public void show(String text) {
        editText.setText(text);
        show();
    }
}
