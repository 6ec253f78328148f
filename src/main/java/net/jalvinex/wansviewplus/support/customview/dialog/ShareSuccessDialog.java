/*
 * Shows a full-width dialog after a device share. It names the receiver in a styled message and
 * offers to send the share link through the system chooser. The ShareDeviceBean passed to the
 * constructor supplies the receiver name in onCreate and the URL in onClick. Every click dismisses
 * the dialog first. The send button calls send() and then, when the URL is non-empty, opens an
 * ACTION_SEND chooser. The OK button and the close icon call onClose. The Context must be an
 * Activity.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;
import net.jalvinex.wansviewplus.support.utils.TextStyleUtils;

public class ShareSuccessDialog extends Dialog implements View.OnClickListener {

    TextView receiveView;
    ImageView closeIcon;
    Button okButton;
    Button sendButton;
    private Context context;
    /**
     * Must be non-null, because onCreate reads receiverName and onClick reads url.
     */
    ShareDeviceBean  device;
    private ShareSuccessListener listener;

    public ShareSuccessDialog(@NonNull Context context, ShareDeviceBean device) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
        this.device = device;
    }

    public void setListener(ShareSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed for every click before the button is identified.
        dismiss();
        if (v.getId() == R.id.btn_send_out) {
            // send() is called even when the URL is empty and no chooser opens afterwards.
            if (listener != null) {
                listener.send();
            }
            if (TextUtils.isEmpty(device.url)) {
                return;
            }
            // The URL goes out as plain text through a system chooser titled "share".
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, device.url);
            shareIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(shareIntent, "share"));
        } else if (v.getId() == R.id.btn_ok || v.getId() == R.id.iv_close) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_success);

        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomInOutAnim);
        // A Context that is not an Activity makes this cast throw ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = width;
        l.gravity = Gravity.CENTER;
        window.setAttributes(l);

        setCanceledOnTouchOutside(true);

        receiveView = findViewById(R.id.tv_receive);
        // The link movement method lets any clickable spans in the styled text respond to taps.
        receiveView.setMovementMethod(LinkMovementMethod.getInstance());
        String message = context.getString(R.string.dialog_receive_device);
        String receiver = device.receiverName;
        // The receiver name is substituted into the format resource. The result is then passed to
        // styleText together with the receiver name, the attention string and the primary and
        // black colors.
        SpannableStringBuilder ssb = TextStyleUtils.styleText(
                String.format(message, receiver),
                receiver,
                context.getString(R.string.dialog_receive_device_attention),
                context.getResources().getColor(R.color.colorPrimary),
                context.getResources().getColor(R.color.black));
        receiveView.setText(ssb);

        okButton = findViewById(R.id.btn_ok);
        closeIcon = findViewById(R.id.iv_close);
        sendButton = findViewById(R.id.btn_send_out);
        okButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

    }

    /**
     * Both callbacks fire after the dialog has already been dismissed.
     */
    public interface ShareSuccessListener {
        void send();

        void onClose();
    }
}
