/*
 * Shows a password form, sends the signed-in account and that password to the server, and clears
 * the local session only if the server accepts.
 */
package net.jalvinex.wansviewplus.main.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

/**
 * Deletes the signed-in account once its password confirms it (the "logout" challenge), then the
 * phone forgets the account and opens a blank sign-in.
 */
public class LogoffActivity extends BaseTittleActivity {
    private EditText passwordView;
    private TextView errorView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logoff;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(R.string.me_log_off);
        getToolbar().setLeftImg(R.mipmap.ic_back);
        passwordView = findViewById(R.id.et_password);
        errorView = findViewById(R.id.tv_error);
    }

    @Override
    protected void initListener() {
        // Only the log-off button is wired, and other clicks reach the base class through
        // onClickView.
        findViewById(R.id.btn_logoff).setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        if (v.getId() == R.id.btn_logoff) {
            logoff();
        }
    }

    private void logoff() {
        // The "wait" tag must match the dismiss calls in both callbacks, or the dialog stays up.
        progressDialogManager.show("wait", this);
        new UserApiUnit(this).logoutUser(AccountManager.getInstance().getAccount(), passwordView.getText().toString(), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                progressDialogManager.dismiss("wait", -1);
                // Signs out locally first, then clears the stored login info, so nothing remains
                // for the next sign-in screen to fill in.
                MainApplication.getInstance().signOutLocally();
                AccountManager.getInstance().clearLoginInfo();
                finish();
            }

            @Override
            public void onFail(int resultCode, String hint) {
                progressDialogManager.dismiss("wait", -1);
                // On failure the screen stays open with the server's hint and the typed password,
                // so the user can retry.
                errorView.setText(hint);
            }
        });
    }
}
