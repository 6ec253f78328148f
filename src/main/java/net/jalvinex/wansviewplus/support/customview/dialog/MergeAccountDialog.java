/*
 * Shows a centered dialog, 327 dp wide, that lets the user cancel or press the formatting button.
 * When an account name is given, it is substituted into the merge message. When the name is empty,
 * both the title and the message are replaced with the complete-account strings. The close icon
 * and the cancel button both dismiss the dialog and call onCancel, while the formatting button
 * dismisses it and calls onFormat. The Context must be an Activity.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

public class MergeAccountDialog extends Dialog{

    /**
     * Assigned only by the public constructor, after the private one has run. onCreate needs it
     * for the Activity cast and the string lookups.
     */
    private Context context;

    private String accountName;

    private MergeAccountListener listener;


    /**
     * This constructor only applies the theme and does not set context, so it is reached only
     * through the public constructor.
     */
    private MergeAccountDialog(@NonNull Context context) {
        super(context, R.style.FullscreenDialog);
    }

    public MergeAccountDialog(@NonNull Context context, String accountName) {
        this(context);
        this.context = context;
        this.accountName = accountName;
    }

    /**
     * The close icon ends in the same onCancel callback as the cancel button.
     */
    private void onCloseClicked(View view) {
        dismiss();
        if (null != listener) {
            listener.onCancel();
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
        if (null != listener) {
            listener.onCancel();
        }
    }

    private void onFormatClicked(View view) {
        dismiss();
        if (null != listener) {
            listener.onFormat();
        }
    }

    public void setListener(MergeAccountListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_merge_account);

        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomInOutAnim);
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(displayMetrics);
        // The width is a fixed 327 dp converted to pixels, not the screen width.
        int width = DisplayUtils.dpToPx(context, 327);
        WindowManager.LayoutParams l = window.getAttributes();
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.width = width;
        l.gravity = Gravity.CENTER;
        window.setAttributes(l);

        // Outside taps do not close the dialog. The back key still cancels it by default, and that
        // path calls no listener.
        setCanceledOnTouchOutside(false);

        ImageView closeIcon = findViewById(R.id.dialog_close);
        Button cancelButton = findViewById(R.id.btn_cancel);
        Button formatButton = findViewById(R.id.btn_formatting);
        // This local is named context and shadows the field, which is why the field is reached as
        // this.context below.
        TextView context = findViewById(R.id.tv_context);
        TextView title = findViewById(R.id.tv_title);

        if(!TextUtils.isEmpty(accountName)){
            // The account name fills the placeholder in the format resource through String.format.
            context.setText(String.format(this.context.getString(R.string.dialog_merge_account_context),accountName));
        }else {
            // An empty or null name switches the dialog to the complete-account title and message.
            title.setText(this.context.getString(R.string.dialog_complete_account_title));
            context.setText(this.context.getString(R.string.dialog_complete_account_context));
        }

        closeIcon.setOnClickListener( this::onCloseClicked );
        cancelButton.setOnClickListener( this::onCancelClicked );
        formatButton.setOnClickListener( this::onFormatClicked );
    }

    public interface MergeAccountListener{
        void onCancel();
        void onFormat();
    }
}
