/*
 * Shows an informational dialog that spans the full screen width, is centered and uses the bottom
 * in/out animation. Both the OK button and the close icon simply dismiss it, and an outside tap
 * closes it too. The constructor's Context must be an Activity because onCreate casts it to reach
 * the window manager.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;

public class InviteExplanationDialog extends Dialog implements View.OnClickListener {

    Button okButton;
    ImageView closeIcon;
    private Context context;

    public InviteExplanationDialog(@NonNull Context context) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_explanation);

        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomInOutAnim);
        // A Context that is not an Activity makes this cast throw ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(displayMetrics);
        // This is the default display's width in pixels, so the window fills the screen
        // horizontally.
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = width;
        l.gravity = Gravity.CENTER;
        window.setAttributes(l);

        setCanceledOnTouchOutside(true);

        okButton = findViewById(R.id.btn_ok);
        closeIcon = findViewById(R.id.iv_close);
        okButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the OK button and the close icon are wired to this handler, so every click simply
        // closes the dialog.
        dismiss();
    }
}
