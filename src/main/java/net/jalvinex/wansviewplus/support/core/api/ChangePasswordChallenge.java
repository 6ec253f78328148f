/*
 * Second step of a password change. Once requestChallenge delivers the server's challenge keys, it
 * encrypts the old and new passwords and posts them, with device and session details, to the
 * change-password endpoint. ChangePasswordCallback handles the reply. A failed challenge skips the
 * request and goes straight to the caller.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.util.Base64;

import net.jalvinex.wansviewplus.security.crypto.password.TokenReader;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.json.JSONObject;

class ChangePasswordChallenge implements ResultCallback<ChallengeBean> {
    final UserApiUnit unit;
    final String password;
    final String newPassword;
    final ResultCallback callback;

    ChangePasswordChallenge(UserApiUnit unit, String password, String newPassword, ResultCallback callback) {
        this.unit = unit;
        this.password = password;
        this.newPassword = newPassword;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ChallengeBean result) {
        JSONObject params = new JSONObject();
        try {
            // One nonce is made per request and used for both passwords, so the single nonce sent
            // below goes with both encrypted values; it travels as Base64 without line breaks.
            byte[] key = TokenReader.generateNonce();
            String oldPwd = TokenReader.encryptPassword(password, result.clientSecretKey, result.serverPubKey, key);
            String newPwd = TokenReader.encryptPassword(newPassword, result.clientSecretKey, result.serverPubKey, key);
            params.put("password", oldPwd);
            params.put("newPassword", newPwd);
            params.put("nonce", new String(Base64.encode(key, Base64.NO_WRAP), "UTF-8"));
            params.put("agentName", unit.localInfo.deviceName);
            params.put("agentToken", unit.localInfo.deviceId);
            params.put("osName", "android");
            params.put("origin", ApiConfig.isTablet() ? "pad" : "mobile phone");
            params.put("refreshToken", AccountManager.getInstance().getRefreshToken());

        } catch (Exception e) {
            // If building the body throws, the error is only printed, and the request below is
            // still sent with whichever fields were added before the failure.
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.changePasswordUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new ChangePasswordCallback(this));
    }

    @Override
    public void onFail(int resultCode, String hint) {
        callback.onFail(resultCode, hint);
    }
}
