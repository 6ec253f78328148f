/*
 * Shows a centered notice, 327 dp wide, with a close icon and an OK button. Both simply dismiss it
 * and notify no one. Unlike the full-width dialogs, it works with any Context because it only
 * converts dp to pixels.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

public class NeedPairDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private ImageView closeIcon;
    private AppCompatButton okButton;

    public NeedPairDialog(@NonNull Context context) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
    }

    public NeedPairDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Both branches do the same thing, so either view closes the dialog.
        if (v == okButton) {
            dismiss();
        } else if (v == closeIcon) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_need_pair);
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        l.gravity = Gravity.CENTER;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 327 dp converted to pixels, while the height wraps the content.
        l.width = DisplayUtils.dpToPx(context, 327);
        window.setAttributes(l);
        // A ColorDrawable with no color is transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());

        // This runs after setCancelable(false), and the platform Dialog re-enables cancelable when
        // outside-touch cancel is turned on, so outside taps close the notice.
        setCanceledOnTouchOutside(true);

        closeIcon = findViewById(R.id.iv_close);
        okButton = findViewById(R.id.btn_ok);
        closeIcon.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }
}
