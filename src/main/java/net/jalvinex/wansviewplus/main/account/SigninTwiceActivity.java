/*
 * Shows the saved account, which comes from the "account" extra, and asks only for its password.
 * signin() sends both to the server and opens Home on success. A failure keeps the form and shows
 * the server's hint. Switching accounts opens the phone or e-mail sign-in, depending on the build
 * flavor, and closes this screen.
 */
package net.jalvinex.wansviewplus.main.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;

/**
 * Second sign-in of a saved account whose session is gone: only the password is asked again.
 * "Switch account" opens the full sign-in screen.
 */
public class SigninTwiceActivity extends BaseTittleActivity {
    /**
     * Set from the intent in initView and sent unchanged on every sign-in attempt.
     */
    protected String account;
    private EditText passwordView;
    private TextView errorView;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, SigninTwiceActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signin_twice;
    }

    @Override
    protected boolean hasTittle() {
        return false;
    }

    @Override
    protected void initView() {
        account = getIntent().getStringExtra("account");
        ((TextView) findViewById(R.id.tv_account)).setText(getString(R.string.login_account_hint, account));
        passwordView = findViewById(R.id.et_password);
        errorView = findViewById(R.id.tv_error);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        findViewById(R.id.tv_switch_account).setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        // The base handler runs first, then the two buttons of this screen are handled.
        super.onClickView(v);
        if (v.getId() == R.id.btn_sign_in) {
            signin();
        } else if (v.getId() == R.id.tv_switch_account) {
            // Both sign-in screens start without a prefilled account and with true as their flag.
            if (ApiConfig.isVendorBetaCnFlavor()) {
                SigninPhoneActivity.Companion.start(this, null, null, null, true);
            } else {
                SigninActivity.Companion.start(this, null, true);
            }
            // This screen closes after either choice, so Back does not return to the old account.
            finish();
        }
    }

    private void signin() {
        // The timeout comes from R.integer.http_timeout. The "SIGNIN" tag must match the dismiss
        // calls in both callbacks.
        progressDialogManager.showWithTimeout("SIGNIN", this, getResources().getInteger(R.integer.http_timeout));
        new UserApiUnit(this).signin(account, passwordView.getText().toString(), new ResultCallback<SigninBean>() {
            @Override
            public void onSuccess(SigninBean result) {
                progressDialogManager.dismiss("SIGNIN", 0);
                // Opens Home and closes this screen, so Back from Home skips the password form.
                startActivity(new Intent(SigninTwiceActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onFail(int resultCode, String hint) {
                progressDialogManager.dismiss("SIGNIN", 0);
                // The server's hint replaces any earlier error, and the typed password is kept.
                errorView.setText(hint);
            }
        });
    }
}
