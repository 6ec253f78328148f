package net.jalvinex.wansviewplus.support.tools.account;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

import net.jalvinex.wansviewplus.entity.SigninAccountInfo;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

/**
 * The account signed in on this phone, kept in the "ACCOUNT" preference store: the account
 * record (name it signs in with - e-mail, phone number or Google e-mail -, password, login type
 * and session tokens) and the user info the server sent with the session.
 * Logging out drops the tokens but keeps the account for a second sign-in; clearLoginInfo
 * forgets it. The account name is also the key of every per-account setting (getUserId, ...).
 */
public class AccountManager {
    public static final int LOGIN_TYPE_GOOGLE = 3;

    private static final String KEY_ACCOUNT_INFO = "ACCOUNT_INFO";
    private static final String KEY_USER_INFO = "USER_INFO";
    private static final String KEY_LAST_ACCOUNT = "LAST_ACCOUNT";
    private static final String KEY_GESTURE_PASSWORD = "GESTURE_PASSWORD";
    private static final String KEY_IS_LOGIN = "ISLOGIN";
    private static final String KEY_SIGNED_OUT = "SIGNED_OUT";

    private static final AccountManager instance = new AccountManager();
    private final Gson gson = new Gson();
    private SigninAccountInfo accountInfo;
    private SigninBean.Ident userInfo;

    public static AccountManager getInstance() {
        return instance;
    }

    private PreferenceStore store() {
        return PreferenceStore.getInstance(MainApplication.getInstance(), "ACCOUNT");
    }

    /** Password sign-in; type is SigninAccountInfo.LOGIN_TYPE_EMAIL or LOGIN_TYPE_PHONE. */
    public void saveLoginSession(int type, String account, String password, SigninBean signin) {
        saveAccount(type, account, password, signin);
    }

    public void saveGoogleSession(String googleAccount, String token, SigninBean signin) {
        saveAccount(LOGIN_TYPE_GOOGLE, googleAccount, null, signin);
    }

    private synchronized void saveAccount(int type, String account, String password, SigninBean signin) {
        accountInfo = new SigninAccountInfo();
        accountInfo.account = account;
        accountInfo.password = password;
        accountInfo.loginType = type;
        accountInfo.loginTime = System.currentTimeMillis();
        store().put(KEY_LAST_ACCOUNT, account);
        store().put(KEY_SIGNED_OUT, false);
        saveSignin(signin);
    }

    /** Stores a new session (sign-in or token refresh) of the current account. */
    public synchronized void saveSignin(SigninBean signin) {
        SigninAccountInfo info = getAccountInfo();
        info.uid = signin.uid;
        info.accessToken = signin.accessToken;
        info.refreshToken = signin.refreshToken;
        info.signToken = signin.signToken;
        info.expireTime = signin.expireTime;
        store().put(KEY_ACCOUNT_INFO, gson.toJson(info));
        if (signin.ident != null) {
            userInfo = signin.ident;
            store().put(KEY_USER_INFO, gson.toJson(userInfo));
        }
    }

    public synchronized void savePassword(String password) {
        SigninAccountInfo info = getAccountInfo();
        info.password = password;
        store().put(KEY_ACCOUNT_INFO, gson.toJson(info));
    }

    public void setGesturePassword(String gesture) {
        store().put(KEY_GESTURE_PASSWORD, gesture);
    }

    public String getGesturePassword() {
        return (String) store().get(KEY_GESTURE_PASSWORD, "");
    }

    /** Drops the session tokens; the account stays for a second sign-in. */
    public synchronized void clearSession() {
        SigninAccountInfo info = getAccountInfo();
        info.accessToken = null;
        info.refreshToken = null;
        info.signToken = null;
        info.expireTime = 0;
        store().put(KEY_ACCOUNT_INFO, gson.toJson(info));
        store().put(KEY_IS_LOGIN, false);
    }

    /** The user signed out on purpose: no second sign-in is offered for the account. */
    public void setSignedOut() {
        store().put(KEY_SIGNED_OUT, true);
    }

    /** Forgets the account entirely. */
    public synchronized void clearLoginInfo() {
        accountInfo = null;
        userInfo = null;
        for (String key : new String[]{KEY_ACCOUNT_INFO, KEY_USER_INFO, KEY_GESTURE_PASSWORD}) {
            store().remove(key);
        }
        store().put(KEY_IS_LOGIN, false);
    }

    /** The stored account record; an empty one when no account signed in. */
    public synchronized SigninAccountInfo getAccountInfo() {
        if (accountInfo == null) {
            String json = (String) store().get(KEY_ACCOUNT_INFO, "");
            accountInfo = TextUtils.isEmpty(json) ? new SigninAccountInfo() : gson.fromJson(json, SigninAccountInfo.class);
        }
        return accountInfo;
    }

    /** The user info of the last session; an empty one when there is none. */
    public synchronized SigninBean.Ident getUserInfo() {
        if (userInfo == null) {
            String json = (String) store().get(KEY_USER_INFO, "");
            userInfo = TextUtils.isEmpty(json) ? new SigninBean.Ident() : gson.fromJson(json, SigninBean.Ident.class);
        }
        return userInfo;
    }

    public String getAccount() {
        String account = getAccountInfo().account;
        return account == null ? "" : account;
    }

    public String getUserId() {
        return getAccount();
    }

    public String getAccountId() {
        return getAccount();
    }

    public String getUid() {
        return getAccount();
    }

    public String getUserName() {
        return getAccount();
    }

    public String getLastAccount() {
        return (String) store().get(KEY_LAST_ACCOUNT, "");
    }

    public String getAccessToken() {
        return getAccountInfo().accessToken;
    }

    public String getRefreshToken() {
        return getAccountInfo().refreshToken;
    }

    public String getSignToken() {
        return getAccountInfo().signToken;
    }

    /** Expiry of the access token, seconds since the epoch. */
    public long getExpireTime() {
        return getAccountInfo().expireTime;
    }

    /** The Google account's e-mail: the server names it first among the third-party accounts. */
    public String getGoogleEmail() {
        List<SigninBean.ThirdAccount> third = getUserInfo().getThirdAccounts();
        return third == null || third.isEmpty() ? "" : third.get(0).getEmail();
    }

    /** The account's e-mail: the bound one, else the Google or e-mail account itself; "" for a phone account without one. */
    public String getEmail() {
        String email = getUserInfo().getEmail();
        if (TextUtils.isEmpty(email) && !isPhoneAccount()) {
            email = isGoogleLogin() ? getGoogleEmail() : getAccount();
        }
        return email == null ? "" : email;
    }

    /** Set by the home screen once reached with a session; cleared on logout. */
    public boolean isLoggedIn() {
        return (boolean) store().get(KEY_IS_LOGIN, false);
    }

    public boolean isSignedOut() {
        return (boolean) store().get(KEY_SIGNED_OUT, false);
    }

    public boolean isPhoneAccount() {
        return getAccountInfo().loginType == SigninAccountInfo.LOGIN_TYPE_PHONE;
    }

    public boolean isPhoneLogin() {
        return isPhoneAccount();
    }

    /** Signed in through an ally (Google). */
    public boolean isGoogleLogin() {
        return getAccountInfo().loginType == LOGIN_TYPE_GOOGLE;
    }

    public boolean isAlliesAccount() {
        return isGoogleLogin();
    }

    public boolean isThirdPartyAccount() {
        return isGoogleLogin();
    }

    public boolean isLocalAccount() {
        return !isGoogleLogin();
    }

    public boolean hasBoundEmail() {
        return !TextUtils.isEmpty(getUserInfo().getEmail());
    }

    /** An e-mail account has its e-mail already and is never asked to bind one. */
    public boolean isEmailExempt() {
        return getAccountInfo().loginType == SigninAccountInfo.LOGIN_TYPE_EMAIL;
    }

    public boolean isCurrentUser(String account) {
        return !TextUtils.isEmpty(account) && (account.equals(getAccount()) || account.equals(getGoogleEmail()));
    }
}
