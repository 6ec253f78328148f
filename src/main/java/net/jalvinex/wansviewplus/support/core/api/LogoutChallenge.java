/*
 * Second step of logoutUser. Once the server's challenge keys arrive, it encrypts the password
 * with a fresh nonce and posts it, with the username, device details and stored refresh token, to
 * the logout endpoint. LogoutCallback receives the reply and is given the same challenge result so
 * it can return it on success. A failed challenge goes straight to the caller's onFail.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.util.Base64;

import net.jalvinex.wansviewplus.security.crypto.password.TokenReader;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.json.JSONObject;

class LogoutChallenge implements ResultCallback<ChallengeBean> {
    final UserApiUnit unit;
    final String password;
    final String username;
    final ResultCallback callback;

    LogoutChallenge(UserApiUnit unit, String password, String username, ResultCallback callback) {
        this.unit = unit;
        this.password = password;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ChallengeBean result) {
        JSONObject params = new JSONObject();
        try {
            // A new nonce is made for each attempt. encryptPassword uses it together with the
            // challenge's client secret and server public key, and the same bytes are sent,
            // Base64-encoded without line breaks, beside the encrypted password.
            byte[] key = TokenReader.generateNonce();
            String encryptPas = TokenReader.encryptPassword(password, result.clientSecretKey, result.serverPubKey, key);
            params.put("username", username);
            params.put("password", encryptPas);
            params.put("nonce", new String(Base64.encode(key, Base64.NO_WRAP), "UTF-8"));
            params.put("agentName", unit.localInfo.deviceName);
            params.put("agentToken", unit.localInfo.deviceId);

            params.put("osName", "android");
            params.put("origin", ApiConfig.isTablet() ? "pad" : "mobile phone");
            params.put("refreshToken", AccountManager.getInstance().getRefreshToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.logoutUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new LogoutCallback(this, result));
    }

    @Override
    public void onFail(int resultCode, String hint) {
        callback.onFail(resultCode, hint);
    }
}
