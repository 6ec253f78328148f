/*
 * Reuses the SignupActivity form for a phone number and adds a region picker and an SMS code
 * field. The "type" extra picks the strings and the server calls, which are the verify action plus
 * a code reset, or the signup code plus signup. The region starts as the stored country whose
 * locale matches the app's country, and a pick from CountryCodeActivity replaces it. Every server
 * call takes username(), which is the formatted code put in front of the typed number. The confirm
 * button is handled here, not by the parent, and success opens phone sign-in.
 */
package net.jalvinex.wansviewplus.main.account;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.jalvinex.base.common.ObjectCopier;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.CountryCodesBean;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.cloud.StorageManager;

/**
 * Phone account by SMS code: "TYPE_LOGIN" creates the account, "RESET" sets a new password. The
 * user name is the formatted country code plus the number, as in phone sign-in.
 */
public class AccountPhoneOneActivity extends SignupActivity {
    /**
     * Read from the intent in initView. Only "RESET" selects a reset, so any other value, null
     * included, means signup.
     */
    private String type;
    private String countryName;
    /**
     * Stays null until a stored country matches or the user picks one, and username() then uses
     * the bare number.
     */
    private String countryCode;
    private TextView regionView;

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, AccountPhoneOneActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * A null type gives false, because equals is called on the literal.
     */
    private boolean isReset() {
        return "RESET".equals(type);
    }

    @Override
    protected int getTitleId() {
        return isReset() ? R.string.login_reset_password : R.string.login_sign_up;
    }

    @Override
    protected int getDoneId() {
        return isReset() ? R.string.login_reset_done : R.string.login_signup_done;
    }

    @Override
    protected void initView() {
        // This must run before super.initView, which calls getTitleId() for the toolbar and the
        // button text, and both depend on isReset().
        type = getIntent().getStringExtra("type");
        super.initView();
        // Replaces the e-mail hint and input type that super.initView just set.
        accountView.setHint(R.string.login_phone_number);
        accountView.setInputType(InputType.TYPE_CLASS_PHONE);
        regionView = findViewById(R.id.tv_region);
        regionView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_code).setVisibility(View.VISIBLE);
        // showCountry runs for every match, so when several locales match, the last one in the
        // list wins. When none match, the region text stays unset.
        for (CountryCodesBean bean : StorageManager.loadCountryCodes(this)) {
            if (bean.locale.equalsIgnoreCase(MainApplication.getInstance().getCountry2())) {
                showCountry(bean.en, bean.code);
            }
        }
    }

    private void showCountry(String name, String code) {
        countryName = name;
        countryCode = code;
        // For example, the name "France" with the code "33" shows as "France +33".
        regionView.setText(name + " +" + code);
    }

    @Override
    protected void initListener() {
        super.initListener();
        regionView.setOnClickListener(this);
        findViewById(R.id.btn_send_code).setOnClickListener(this);
    }

    private String username() {
        // The number is trimmed only at its ends. If countryCode were "33" and the field held "
        // 612 ", the result is formatCountryCode("33") followed by "612".
        return (countryCode == null ? "" : ObjectCopier.formatCountryCode(countryCode)) + accountView.getText().toString().trim();
    }

    @Override
    public void onClickView(View v) {
        // CountryCodeActivity starts for request code 1, and its answer arrives in
        // onActivityResult.
        if (v.getId() == R.id.tv_region) {
            CountryCodeActivity.start(this, countryCode, false);
        } else if (v.getId() == R.id.btn_send_code) {
            // The same callback serves both endpoints, and a failure puts the server message in
            // the error line.
            ResultCallback<Object> callback = new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    ToastUtils.show(R.string.login_code_sent);
                }

                @Override
                public void onFail(int resultCode, String message) {
                    errorView.setText(message);
                }
            };
            if (isReset()) {
                new UserApiUnit(this).sendVerifyAction("resetpassword", username(), callback);
            } else {
                new UserApiUnit(this).sendSignupVerifyCode(username(), callback);
            }
        } else if (v.getId() == R.id.btn_ok) {
            // The confirm click stops here, so the parent's e-mail check never runs. Only an empty
            // password is rejected locally.
            String password = passwordView.getText().toString();
            String code = ((TextView) findViewById(R.id.et_code)).getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                errorView.setText(R.string.login_enter_password);
                return;
            }
            ResultCallback<Object> callback = new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    ToastUtils.show(getDoneId());
                    // Sign-in gets the bare number and the country separately, not the combined
                    // username().
                    SigninPhoneActivity.Companion.start(AccountPhoneOneActivity.this, accountView.getText().toString().trim(), countryName, countryCode, false);
                    finish();
                }

                @Override
                public void onFail(int resultCode, String message) {
                    errorView.setText(message);
                }
            };
            if (isReset()) {
                new UserApiUnit(this).resetPasswordWithCode(username(), password, code, callback);
            } else {
                new UserApiUnit(this).signupWithVerifyCode(username(), password, code, callback);
            }
        } else {
            // Other views go to SignupActivity.onClickView, which passes them to the base class
            // and then returns because they are not btn_ok.
            super.onClickView(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the current country in place.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            showCountry(data.getStringExtra("currentName"), data.getStringExtra("currentCode"));
        }
    }
}
