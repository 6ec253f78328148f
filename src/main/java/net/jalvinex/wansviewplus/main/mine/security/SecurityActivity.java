/*
 * Shows the account's security settings and sends each row to its own screen: quick-login choice,
 * gesture setup, password change, email binding and account log-off. onResume rebuilds the email
 * and phone rows from the login type and user info, and the quick-login label from stored
 * preferences, so changes made on those screens show on return. Log-off opens LogoffActivity
 * directly, except for Google accounts, which must pick a Google account again. That result comes
 * back through onActivityResult with request code 3, and only a matching email leads to device
 * push removal, the server log-off call and clearing of local login state.
 */
package net.jalvinex.wansviewplus.main.mine.security;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.CloudBuyEvent;
import net.jalvinex.wansviewplus.main.account.LogoffActivity;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.mine.bind.BoundEmailActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.dialog.LogoffDialog;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.BiometricUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import org.greenrobot.eventbus.EventBus;

/**
 * 安全设置页面
 */
public class SecurityActivity extends BaseTittleActivity{

    private RelativeLayout quickLoginItem;              //快速登录项
    private TextView quickLoginTypeText;                //快速登录类型（手势/指纹/自动登录）
    private RelativeLayout setGestureItem;              //手势登录设置
    private RelativeLayout changePasswordItem;          //修改密码
    private RelativeLayout logOffItem;                  //注销账号
    private LogoffDialog logOffDialog;                  //注销账号对话框
    private RelativeLayout boundItem;                   //绑定邮箱
    private TextView boundNameText;                     //绑定邮箱名称
    private TextView boundWaitText;                     //绑定等待中
    private TextView boundValueText;                    //绑定邮箱内容
    private View redDotView;                            //绑定红点
    private ImageView arrowImage;                       //右侧箭头
    private RelativeLayout phoneItem;                   //手机号
    private TextView phoneNameText;                     //手机号名称
    private TextView phoneValueText;                    //手机号内容


    @Override
    protected void initView() {

        getToolbar().setTittle(getResources().getString(R.string.me_security_setting));
        getToolbar().setLeftImg(R.mipmap.ic_back);

        quickLoginItem = (RelativeLayout) findViewById(R.id.item_quick_login);
        quickLoginTypeText = (TextView) findViewById(R.id.tv_quick_login_type);
        setGestureItem = (RelativeLayout) findViewById(R.id.rl_set_gesture);
        changePasswordItem = (RelativeLayout) findViewById(R.id.rl_change_password);
        logOffItem = (RelativeLayout) findViewById(R.id.rl_log_off);
        boundItem = (RelativeLayout) findViewById(R.id.rl_bound);
        boundNameText = (TextView) findViewById(R.id.tv_bound_name);
        boundWaitText = (TextView) findViewById(R.id.tv_bound_wait);
        boundValueText = (TextView) findViewById(R.id.tv_bound_value);
        redDotView = findViewById(R.id.view_red_shape);
        // Looked up through getContentView(); refreshBindState shows or hides this one arrow in
        // each account branch.
        arrowImage = (ImageView) getContentView().findViewById(R.id.iv_right);
        phoneItem = (RelativeLayout) findViewById(R.id.rl_phone);
        phoneNameText = (TextView) findViewById(R.id.tv_phone_name);
        phoneValueText = (TextView) findViewById(R.id.tv_phone_value);
        // Created once and reused; onClickView only shows it when it is not already showing, and
        // onDestroy dismisses it.
        logOffDialog = new LogoffDialog(this);
    }

    @Override
    protected void initListener() {
        quickLoginItem.setOnClickListener(this);
        setGestureItem.setOnClickListener(this);
        changePasswordItem.setOnClickListener(this);
        logOffItem.setOnClickListener(this);
        boundItem.setOnClickListener(this);

        // The confirm callback chooses the log-off path by login type: Google accounts
        // re-authenticate first, and others open LogoffActivity directly.
        logOffDialog.setListener(new LogoffDialog.LogoffListener() {
            @Override
            public void onLogoff() {
                if(AccountManager.getInstance().isGoogleLogin()){
                    reauthenticateGoogle();
                }else{
                    startActivity(new Intent(SecurityActivity.this, LogoffActivity.class));
                }
            }
        });


    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_security;
    }


    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving its window,
        // which Android reports as a leaked window.
        if (logOffDialog != null && logOffDialog.isShowing()) {
            logOffDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code reauthenticateGoogle passes to startActivityForResult; other
        // results are left to the base class.
        if (requestCode == 3) {
            // The task from getSignedInAccountFromIntent is already complete, so
            // handleGoogleSignIn can read it with getResult without waiting.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);
        }

    }

    /**
     * Any failure returns silently and no progress dialog is shown. This covers an exception from
     * getResult(), a null account, an empty email on either side, or an email that differs from
     * the stored Google email. logoffWithGoogle is only called when the chosen account's email
     * equals the stored one.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount account;
        try {
            account = completedTask.getResult();
            if (account == null)
                return;
        } catch (Exception e) {
            return;
        }
        String googleId = account.getId();
        String idToken = account.getIdToken();
        String email = account.getEmail();

        // Both the chosen email and the stored email must be non-empty before they are compared,
        // so two empty values never count as a match.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(AccountManager.getInstance().getGoogleEmail())) {
            return;
        }

        if (!email.equals(AccountManager.getInstance().getGoogleEmail())) {
            return;
        }
        String username = AccountManager.getInstance().getUserName();


        // Push removal requests for the cached devices go out before the log-off request, and well
        // before clearLoginInfo runs in its success callback.
        unbindAllDevices();
        // The "wait" tag pairs this progress dialog with the dismiss call in each callback.
        progressDialogManager.show("wait", this);
        UserApiUnit userApiUnit = new UserApiUnit(this);
        userApiUnit.logoffWithGoogle(AccountManager.getInstance().getRefreshToken(), googleId, idToken, new ResultCallback<Object>() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the dialog closes with no message, and local login state is left as
                // it was.
                progressDialogManager.dismiss("wait", -1);
            }

            @Override
            public void onSuccess(Object response) {
                progressDialogManager.dismiss("wait", -1);
                // After the server log-off succeeds, the Google client signs out, then local
                // sign-out runs, then the stored bind-email prompt time is removed. That key is
                // formed from getAccount(), so it is built before clearLoginInfo is called last.
                signOutGoogle();
                MainApplication.getInstance().signOutLocally();
                //清空绑定邮箱弹窗时间
                PreferenceStore.getInstance(SecurityActivity.this,"ACCOUNT").remove(String.format("ON_CLICK_BIND_EMAIL_TIME_%1$s",AccountManager.getInstance().getAccount()));
                AccountManager.getInstance().clearLoginInfo();
            }
        });
    }


    @Override
    public void onClickView(View v) {
        // The log-off row only opens the confirmation dialog; the log-off itself starts from that
        // dialog's listener.
        switch (v.getId()){
            case R.id.item_quick_login:
                QuickLoginSettingActivity.launcher.start(this);
                break;
            case R.id.rl_set_gesture:
                ModifyGestureActivity.start(SecurityActivity.this);
                break;
            case R.id.rl_change_password:
                startActivity(new Intent(SecurityActivity.this,ChangePasswordActivity.class));
                break;
            case R.id.rl_log_off:
                if (!logOffDialog.isShowing()) {
                    logOffDialog.show();
                }
                break;
            case R.id.rl_bound:
                // The unbind event is posted before BoundEmailActivity opens, and only while the
                // red dot marks an unbound email.
                postEmailUnbindEvent();
                BoundEmailActivity.launcher.start(this, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a newly bound email, or a quick-login type changed
        // on the screens opened from here.
        refreshBindState();
        refreshQuickLoginType();
    }

    @Override
    protected int setBackgroundColor() {
        return getResources().getColor(R.color.blue_light);
    }

    /**
     * 刷新绑定状态
     */
    private void refreshBindState() {
        // These two flavors hide both the phone row and the email row and return early, so
        // boundWaitText keeps whatever the layout gave it.
        if (ApiConfig.isLiveFlavor() || ApiConfig.isVendorBetaCnFlavor()) {
            phoneItem.setVisibility(View.GONE);
            boundItem.setVisibility(View.GONE);
            return;
        }
        String acc = AccountManager.getInstance().getAccount();
        // Google accounts show the email row and hide the phone and change-password rows. With an
        // email on file, the row shows it and is disabled with no arrow; without one, the red dot
        // marks the row and the arrow stays visible.
        if (AccountManager.getInstance().isGoogleLogin()) {
            boundItem.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            phoneItem.setVisibility(View.GONE);
            changePasswordItem.setVisibility(View.GONE);

            String email = AccountManager.getInstance().getUserInfo().getEmail();
            if (!TextUtils.isEmpty(email)) {
                boundValueText.setText(email);
                redDotView.setVisibility(View.INVISIBLE);
                boundItem.setEnabled(false);
                arrowImage.setVisibility(View.INVISIBLE);
            } else {
                redDotView.setVisibility(View.VISIBLE);
            }
        } else if (AccountManager.getInstance().isPhoneLogin()) {
            phoneItem.setVisibility(View.VISIBLE);
            boundItem.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);

            boundItem.setClickable(true);
            boundItem.setEnabled(true);

            String email = AccountManager.getInstance().getUserInfo().getEmail();
            if (!TextUtils.isEmpty(email)) {
                boundValueText.setText(email);
                redDotView.setVisibility(View.INVISIBLE);
            } else {
                redDotView.setVisibility(View.VISIBLE);
            }
            phoneValueText.setText(acc);
        } else {
            // Other accounts show the account in the email row, which this branch always disables;
            // the phone row appears, disabled, only when user info holds a phone number.
            String phone = AccountManager.getInstance().getUserInfo().getPhone();
            if (!TextUtils.isEmpty(phone)) {
                phoneItem.setVisibility(View.VISIBLE);
                phoneValueText.setText(phone);
                arrowImage.setVisibility(View.INVISIBLE);
                phoneItem.setEnabled(false);

                boundItem.setVisibility(View.VISIBLE);
                boundItem.setEnabled(false);
                redDotView.setVisibility(View.INVISIBLE);
                boundValueText.setText(AccountManager.getInstance().getAccount());
            } else {
                boundItem.setVisibility(View.VISIBLE);
                boundValueText.setText(acc);
                phoneItem.setVisibility(View.GONE);
                arrowImage.setVisibility(View.INVISIBLE);
                redDotView.setVisibility(View.INVISIBLE);

                boundItem.setClickable(false);
                boundItem.setEnabled(false);
            }
        }
        // Every account branch reaches this line, so the waiting label is hidden whatever the bind
        // state.
        boundWaitText.setVisibility(View.GONE);
    }

    /**
     * 刷新快速登录方式
     */
    private void refreshQuickLoginType(){
        // Reads the per-account key that ModifyGestureActivity writes, false when absent. The
        // label prefers gesture, then biometric login, then auto login, so if both flags were set,
        // gesture would show.
        boolean useGesture = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get("USE_GESTURE" + AccountManager.getInstance().getAccount(), false);

        if (useGesture) {
            quickLoginTypeText.setText(R.string.me_security_gesture);

        } else {
            if (BiometricUtils.INSTANCE.isBiometricEnabled(this, AccountManager.getInstance().getAccount())) {
                quickLoginTypeText.setText(R.string.me_fingerprint_login);
            } else {
                quickLoginTypeText.setText(R.string.me_auto_login);
            }
        }
    }

    private void postEmailUnbindEvent() {
        // refreshBindState shows the red dot only when no email is bound, so this event with type
        // 1 is posted just for unbound accounts.
        if (redDotView.getVisibility() == View.VISIBLE) {
            CloudBuyEvent bindEvent = new CloudBuyEvent(false);
            bindEvent.setType(1);
            EventBus.getDefault().post(bindEvent);
        }
    }

    /**
     * Asks the server to remove push for each cached device. Null entries are skipped, results are
     * ignored, and the calls are not awaited before the log-off request is sent.
     */
    private void unbindAllDevices() {
        for (Camera device : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
            if (device == null)
                continue;
            UserApiUnit userApiUnit = new UserApiUnit(this);
            userApiUnit.updateDevicePush("remove", device.deviceId, new ResultCallback<Object>() {
                @Override
                public void onFail(int code, String msg) {
                }

                @Override
                public void onSuccess(Object response) {
                }
            });
        }
    }

    /**
     * Signing the Google client out before asking for the sign-in intent makes the user choose an
     * account again instead of reusing the cached one.
     */
    private void reauthenticateGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, gso);
        // Registered with this activity, so the listener is dropped if the activity stops before
        // signOut completes; when it runs, the sign-in intent starts whatever the outcome of
        // signOut.
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Intent signInIntent = GoogleSignIn.getClient(SecurityActivity.this, gso).getSignInIntent();
                // The chosen account returns through onActivityResult with request code 3.
                startActivityForResult(signInIntent, 3);
            }
        });
    }

    /**
     * 注销google状态
     */
    private void signOutGoogle() {
        // Uses the same options as reauthenticateGoogle, so it signs out the same client
        // configuration; the signOut task is not awaited.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, gso);
        signInClient.signOut();
    }
}
