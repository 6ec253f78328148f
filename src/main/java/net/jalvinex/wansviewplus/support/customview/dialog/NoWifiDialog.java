/*
 * Shows a centered dialog, 327 dp wide, whose message is built from two concatenated string
 * resources. It has three actions. The close icon only dismisses the dialog. The cancel button
 * dismisses it and then forwards the click to the caller's listener. The detail button dismisses
 * it and opens GeneralSettingActivity. Outside taps do not close it, and the Context must be an
 * Activity.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import net.jalvinex.wansviewplus.main.mine.setting.GeneralSettingActivity;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

public class NoWifiDialog extends Dialog{

    private Context context;

    /**
     * Receives the cancel button's view, after the dialog has been dismissed, and may be null.
     */
    private View.OnClickListener clickListener;


    /**
     * This constructor does not set context, so it is reached only through the public constructor,
     * which sets it right after.
     */
    private NoWifiDialog(@NonNull Context context) {
        super(context, R.style.FullscreenDialog);
    }

    public NoWifiDialog(@NonNull Context context, View.OnClickListener clickListener) {
        this(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onDetailClicked(View view) {
        dismiss();
        // The Context is known to be an Activity, because onCreate casts it, so starting an
        // activity from it needs no new-task flag.
        context.startActivity(new Intent(context, GeneralSettingActivity.class));
    }

    /**
     * The cancel button is the one routed here, so the caller's listener runs when the user taps
     * cancel.
     */
    private void onConfirmClicked(View view) {
        dismiss();
        if (null != clickListener) {
            clickListener.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_wifi);

        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomInOutAnim);
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(displayMetrics);
        int width = DisplayUtils.dpToPx(this.context, 327);
        WindowManager.LayoutParams l = window.getAttributes();
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.width = width;
        l.gravity = Gravity.CENTER;
        window.setAttributes(l);

        setCanceledOnTouchOutside(false);

        ImageView closeIcon = findViewById(R.id.dialog_close);
        Button cancelButton = findViewById(R.id.btn_cancel);
        Button detailButton = findViewById(R.id.btn_detail);
        // This local is named context and shadows the field, so the field is reached as
        // this.context.
        TextView context = findViewById(R.id.tv_context);

        // The two resources are joined with no separator between them.
        context.setText(this.context.getString(R.string.play_no_wifi_tips) + this.context.getString(R.string.dialog_set_never_remind));

        closeIcon.setOnClickListener(this::onCloseClicked);
        // The cancel button is routed to onConfirmClicked, which is the only path that calls
        // clickListener.
        cancelButton.setOnClickListener(this::onConfirmClicked);
        detailButton.setOnClickListener(this::onDetailClicked);


    }


}
