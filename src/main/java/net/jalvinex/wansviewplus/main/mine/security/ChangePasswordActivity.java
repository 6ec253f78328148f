/*
 * Collects the current and the new password and sends them, with the signed-in account, to
 * UserApiUnit.changePassword. changePassword refuses an empty new password before any request. It
 * shows a "wait" dialog while the call runs and closes it in both callbacks. On success the new
 * password is saved in AccountManager and the screen closes; on failure the server's hint appears
 * in the error line.
 */
package net.jalvinex.wansviewplus.main.mine.security;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/**
 * Changes the account password: the current and the new one go through the "changepassword"
 * challenge; the new one is kept for the quick sign-ins that sign in again with it.
 */
public class ChangePasswordActivity extends BaseTittleActivity {
    private EditText oldPasswordView;
    private EditText newPasswordView;
    private TextView errorView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(R.string.me_change_password);
        getToolbar().setLeftImg(R.mipmap.ic_back);
        oldPasswordView = findViewById(R.id.et_old_password);
        newPasswordView = findViewById(R.id.et_new_password);
        errorView = findViewById(R.id.tv_error);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        // The base class handles its own views first; only btn_ok is acted on here.
        super.onClickView(v);
        if (v.getId() == R.id.btn_ok) {
            changePassword();
        }
    }

    private void changePassword() {
        String newPassword = newPasswordView.getText().toString();
        // Only the new password is checked; an empty current password still goes to the server.
        if (TextUtils.isEmpty(newPassword)) {
            errorView.setText(R.string.login_enter_password);
            return;
        }
        progressDialogManager.show("wait", this);
        // The account name comes from AccountManager at the time of the tap, not from a field.
        new UserApiUnit(this).changePassword(AccountManager.getInstance().getAccount(), oldPasswordView.getText().toString(), newPassword, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                progressDialogManager.dismiss("wait", -1);
                // Saved only after the server accepts the change, so a failed change leaves the
                // stored password as it was.
                AccountManager.getInstance().savePassword(newPassword);
                ToastUtils.show(R.string.common_success);
                finish();
            }

            @Override
            public void onFail(int resultCode, String hint) {
                progressDialogManager.dismiss("wait", -1);
                // The error stays on the form so the user can try again; the screen does not
                // close.
                errorView.setText(hint);
            }
        });
    }
}
