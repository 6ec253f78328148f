/*
 * Second step of requestPasswordReset. After the challenge arrives, it encrypts the chosen
 * password under a fresh nonce and posts it, with the username and device details, to the reset
 * endpoint; ResetPasswordCallback then saves the password and reports back. Unlike the sign-in and
 * change-password bodies, no OS, origin or refresh token is sent. A failed challenge is forwarded
 * to the caller.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.util.Base64;

import net.jalvinex.wansviewplus.security.crypto.password.TokenReader;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;

import org.json.JSONObject;

class ResetPasswordChallenge implements ResultCallback<ChallengeBean> {
    final UserApiUnit unit;
    final String password;
    final String username;
    final ResultCallback callback;

    ResetPasswordChallenge(UserApiUnit unit, String password, String username, ResultCallback callback) {
        this.unit = unit;
        this.password = password;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ChallengeBean result) {
        JSONObject params = new JSONObject();
        try {
            // Each call makes its own nonce; the same bytes feed encryptPassword and,
            // Base64-encoded without line breaks, fill the nonce field.
            byte[] key = TokenReader.generateNonce();
            String encryptPas = TokenReader.encryptPassword(password, result.clientSecretKey, result.serverPubKey, key);
            params.put("username", username);
            params.put("password", encryptPas);
            params.put("nonce", new String(Base64.encode(key, Base64.NO_WRAP), "UTF-8"));
            params.put("agentName", unit.localInfo.deviceName);
            params.put("agentToken", unit.localInfo.deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkGo.<ResponseBean<Object>>post(ApiConfig.resetPasswordUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new ResetPasswordCallback(this));
    }

    @Override
    public void onFail(int resultCode, String hint) {
        callback.onFail(resultCode, hint);
    }
}
