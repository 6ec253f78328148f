/*
 * Shows a full-width bottom action sheet for one invitation, built from its status code and
 * invitee email. onCreate first hides the activate, deactivate and re-invite rows, then shows
 * re-invite only for statuses "0", "2" and "3" when an email is present. Delete and cancel stay
 * visible. Every click dismisses the sheet first and then, when a listener is set, dispatches by
 * view id. Cancel has no case of its own, so it only closes the sheet. The Context must be an
 * Activity.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;

public class InviteMoreDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView activateView, deactivateView, reInviteView, deleteView, cancelView;
    private InviteMoreListener listener;
    /**
     * Both are compared as strings. The theme constructor leaves them null, which keeps re-invite
     * hidden.
     */
    private String inviteStatus, inviteEmail;

    public InviteMoreDialog(@NonNull Context context, String inviteStatus, String inviteEmail) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
        this.inviteStatus = inviteStatus;
        this.inviteEmail = inviteEmail;
    }

    public InviteMoreDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setListener(InviteMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Without a listener a click only closes the sheet.
        if (listener == null) {
            return;
        }
        // The cancel row's id matches no case, so it triggers no callback.
        switch (v.getId()) {
            case R.id.tv_activate:
                listener.onActivate();
                break;
            case R.id.tv_deactivate:
                listener.deactivate();
                break;
            case R.id.tv_delete:
                listener.delete();
                break;
            case R.id.tv_re_invite:
                listener.onReInvite();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_more);

        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomInOutAnim);
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = width;
        // The sheet is anchored to the bottom edge and centered horizontally.
        l.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(l);

        setCanceledOnTouchOutside(true);

        deactivateView = findViewById(R.id.tv_deactivate);
        activateView = findViewById(R.id.tv_activate);
        reInviteView = findViewById(R.id.tv_re_invite);
        deleteView = findViewById(R.id.tv_delete);
        cancelView = findViewById(R.id.tv_cancel);

        // Activate and deactivate start hidden. Only re-invite can be switched back on below.
        deactivateView.setVisibility(View.GONE);
        activateView.setVisibility(View.GONE);
        reInviteView.setVisibility(View.GONE);

        // For example, status "2" shows re-invite, while status "1" or a null status keeps it
        // hidden.
        if (TextUtils.equals("0", inviteStatus) || TextUtils.equals("2", inviteStatus) || TextUtils.equals("3", inviteStatus)) {
            reInviteView.setVisibility(View.VISIBLE);
        }
        // This check runs after the status check, so it wins: status "0" with an empty email still
        // leaves re-invite hidden.
        if(TextUtils.isEmpty(inviteEmail)) {
            reInviteView.setVisibility(View.GONE);
        }

        deactivateView.setOnClickListener(this);
        activateView.setOnClickListener(this);
        reInviteView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    /**
     * Each callback fires after the sheet has already been dismissed, and cancel has no callback.
     */
    public interface InviteMoreListener {
        void onReInvite();

        void onActivate();

        void deactivate();

        void delete();
    }
}
