/*
 * Shows a full-width bottom sheet with a logout button and a cancel button. Each click dismisses
 * the sheet first, and only the logout button goes on to call onLogout when a listener is set. An
 * outside tap also closes it. The Context must be an Activity because onCreate casts it.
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

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button logoutButton, cancelButton;
    private LogoutListener listener;

    public LogoutDialog(@NonNull Context context) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
    }

    public LogoutDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setListener(LogoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before the listener check, so both buttons close it even when no
        // listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // The cancel button's id fails this test, so it only closes the sheet.
        if (v.getId() == R.id.btn_logout) {
            listener.onLogout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);

        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomInOutAnim);
        // A Context that is not an Activity makes this cast throw ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = width;
        // The sheet spans the screen width and is anchored to the bottom edge.
        l.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(l);

        setCanceledOnTouchOutside(true);

        logoutButton = findViewById(R.id.btn_logout);
        cancelButton = findViewById(R.id.btn_cancel);
        logoutButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    public interface LogoutListener {
        void onLogout();
    }
}
