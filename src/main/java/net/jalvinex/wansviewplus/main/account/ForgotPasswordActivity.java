/*
 * Keeps SignupActivity's e-mail and password checks, and replaces only the strings and the server
 * call made on submit.
 */
package net.jalvinex.wansviewplus.main.account;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;

/** Sets a new password for an e-mail account, then opens sign-in with that address. */
public class ForgotPasswordActivity extends SignupActivity {

    @Override
    protected int getTitleId() {
        return R.string.login_reset_password;
    }

    @Override
    protected int getDoneId() {
        return R.string.login_reset_done;
    }

    @Override
    protected void initView() {
        // super.initView has to run first, because it looks up passwordView before the hint can be
        // changed here.
        super.initView();
        passwordView.setHint(R.string.login_new_password);
    }

    @Override
    protected void submit(UserApiUnit api, String email, String password, ResultCallback<Object> callback) {
        api.requestPasswordReset(email, password, callback);
    }
}
