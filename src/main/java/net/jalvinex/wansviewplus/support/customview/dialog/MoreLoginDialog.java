/*
 * Shows a full-width sheet pinned to the bottom of the screen, built from the dialog_more_login
 * layout. Its texts are stored by setters and read in onCreate, which runs once when the dialog is
 * first created. They must therefore be set before the first show, and later changes do not reach
 * the views. Every item, cancel included, closes the dialog; switch account and password sign-in
 * then call the matching listener method.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.jalvinex.septekon.R;

/**
 * Bottom sheet of other sign-in ways: switch account and, when its text is set, password sign-in.
 */
public class MoreLoginDialog extends Dialog implements View.OnClickListener {
    private String switchAccountText;
    private String passwordModeText;
    private OnItemClickListener listener;

    public MoreLoginDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    public void setSwitchAccountText(String text) {
        switchAccountText = text;
    }

    public void setPasswordModeText(String text) {
        passwordModeText = text;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_login);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        TextView switchAccount = findViewById(R.id.tv_switch_account);
        TextView passwordMode = findViewById(R.id.tv_password_mode);
        switchAccount.setText(switchAccountText);
        passwordMode.setText(passwordModeText);
        // A null or empty password text hides that item entirely, leaving switch account and
        // cancel.
        passwordMode.setVisibility(TextUtils.isEmpty(passwordModeText) ? View.GONE : View.VISIBLE);
        switchAccount.setOnClickListener(this);
        passwordMode.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first; cancel matches neither id, so it only closes, and with no
        // listener every item only closes.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_switch_account) {
            listener.onSwitchAccount();
        } else if (v.getId() == R.id.tv_password_mode) {
            listener.onPasswordLogin();
        }
    }

    /**
     * An abstract class rather than an interface, so implementers subclass it and must define both
     * methods.
     */
    public abstract static class OnItemClickListener {
        public abstract void onSwitchAccount();

        public abstract void onPasswordLogin();
    }
}
