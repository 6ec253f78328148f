/*
 * A shared form behind three overridable hooks: getTitleId() names the screen and button,
 * getDoneId() the success toast, and submit() the server call. initView calls getTitleId() before
 * it returns, so a subclass has to prepare its own state before it calls super.initView. The click
 * handler checks the e-mail first and the password second, then calls submit(). On success it
 * shows the toast, opens e-mail sign-in and closes this screen.
 */
package net.jalvinex.wansviewplus.main.account;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.tools.ToolsUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/**
 * Creates an account from an e-mail address and a password, then opens sign-in with that address.
 * ForgotPasswordActivity uses the same form to set a new password.
 */
public class SignupActivity extends BaseTittleActivity {
    protected EditText accountView;
    protected EditText passwordView;
    protected TextView errorView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_form;
    }

    /**
     * Used for both the toolbar title and the confirm button's text.
     */
    protected int getTitleId() {
        return R.string.login_sign_up;
    }

    protected int getDoneId() {
        return R.string.login_signup_done;
    }

    @Override
    protected void initView() {
        // Calls getTitleId() during setup, so an overriding subclass must have its own fields
        // ready by now.
        getToolbar().setTittle(getTitleId());
        accountView = findViewById(R.id.et_account);
        accountView.setHint(R.string.login_email);
        accountView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordView = findViewById(R.id.et_password);
        errorView = findViewById(R.id.tv_error);
        ((Button) findViewById(R.id.btn_ok)).setText(getTitleId());
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        // The base class handles shared clicks first, and only btn_ok goes further here.
        super.onClickView(v);
        if (v.getId() != R.id.btn_ok) {
            return;
        }
        // The e-mail is trimmed but the password is sent exactly as typed, spaces included.
        String email = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Only one error shows at a time, and the e-mail comes first: a blank e-mail and a blank
        // password show only the e-mail message.
        if (!ToolsUtils.isEmail(email)) {
            errorView.setText(R.string.login_enter_correct_email);
        } else if (TextUtils.isEmpty(password)) {
            errorView.setText(R.string.login_enter_password);
        } else {
            // Clears the previous error before the request, so a stale message does not stay
            // during the call.
            errorView.setText(null);
            submit(new UserApiUnit(this), email, password, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    ToastUtils.show(getDoneId());
                    // Sign-in opens with the e-mail just used, and false is its flag.
                    SigninActivity.Companion.start(SignupActivity.this, email, false);
                    finish();
                }

                @Override
                public void onFail(int resultCode, String message) {
                    errorView.setText(message);
                }
            });
        }
    }

    /**
     * The hook subclasses replace. By the time it is called, email is valid and password is not
     * empty.
     */
    protected void submit(UserApiUnit api, String email, String password, ResultCallback<Object> callback) {
        api.signupByEmail(email, password, callback);
    }
}
