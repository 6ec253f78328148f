/*
 * Shows a full-width bottom sheet that confirms an account log-off. onCreate builds the layout and
 * wires only the cancel button. onStart, which runs on every show, reads the device cache and
 * either disables the log-off button with a gray fill or wires it with a red fill. Each handled
 * click dismisses the sheet, and only the log-off button reaches onLogoff. The Context must be an
 * Activity.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;

public class LogoffDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button logoffButton, cancelButton;
    private TextView tipsView;
    private LogoffListener listener;

    public LogoffDialog(@NonNull Context context) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
    }

    public LogoffDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setListener(LogoffListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before the listener check, so cancel closes it even when no
        // listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Cancel shares this handler but matches no id here, so it only closes the sheet.
        if (v.getId() == R.id.btn_logoff) {
            listener.onLogoff();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logoff);

        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomInOutAnim);
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = width;
        l.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(l);

        setCanceledOnTouchOutside(true);

        logoffButton = findViewById(R.id.btn_logoff);
        cancelButton = findViewById(R.id.btn_cancel);
        tipsView = findViewById(R.id.tv_tips);
        // The log-off button is wired in onStart instead, because its state depends on the device
        // count at the moment the sheet is shown.
        cancelButton.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logging off is only enabled when the account has no devices
        if (MainApplication.getInstance().getDeviceCache().getAllDevices().size() > 0) {
            // With no listener, tapping the gray button does nothing and the sheet stays open.
            logoffButton.setOnClickListener(null);
            logoffButton.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_fill));
        } else {
            logoffButton.setOnClickListener(this);
            logoffButton.setBackground(context.getResources().getDrawable(R.drawable.shape_red_fill));
        }
    }

    public interface LogoffListener {
        void onLogoff();
    }
}
