/*
 * Asks for a group name in a centered dialog that is 327 dp wide, optionally prefilled with an
 * existing name. Tapping confirm trims the input, ignores an empty result, passes the name to the
 * listener and then dismisses the dialog. Tapping the close icon dismisses it without calling the
 * listener. A tap outside the dialog also closes it.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

public class GroupNameDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeIcon;
    private TextView confirmButton;
    private MaterialEditText nameInput;
    private GroupNameListener listener;
    /**
     * Initial text for the input, set only by the two-argument constructor; onCreate shows it only
     * when it is non-empty.
     */
    private String name;

    public GroupNameDialog(@NonNull Context context) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
    }

    public GroupNameDialog(@NonNull Context context, String name) {
        this(context);
        this.name = name;
    }

    /**
     * This constructor takes a custom theme and leaves name null, so the input starts empty.
     */
    public GroupNameDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setListener(GroupNameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields assigned in onCreate.
        if (v == confirmButton) {
            // getText() can return null here, so that case is guarded.
            if (nameInput.getText() == null) {
                return;
            }
            // For example, "  Home " becomes "Home", while "   " trims to an empty string, so the
            // dialog stays open and nothing is reported.
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (listener != null) {
                listener.onNameInput(name);
            }
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            dismiss();
        } else if (v == closeIcon) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_group_name);
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        l.gravity = Gravity.CENTER;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.width = DisplayUtils.dpToPx(context, 327);
        window.setAttributes(l);
        window.setBackgroundDrawable(new ColorDrawable());

        // This runs after setCancelable(false), and the platform Dialog turns cancelable back on
        // when outside-touch cancel is enabled, so an outside tap does close the dialog.
        setCanceledOnTouchOutside(true);

        closeIcon = findViewById(R.id.iv_close);
        confirmButton = findViewById(R.id.btn_ok);
        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        nameInput = findViewById(R.id.met_name);
        if (!TextUtils.isEmpty(name)) {
            nameInput.setText(name);
        }
    }

    public interface GroupNameListener {
        void onNameInput(String name);
    }
}
