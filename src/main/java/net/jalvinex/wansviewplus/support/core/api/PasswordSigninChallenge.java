/*
 * Second step of signin. Once requestChallenge supplies the challenge keys, it builds the
 * password-grant sign-in body with the encrypted password, nonce, device name and id, OS and form
 * factor, and posts it to the sign-in endpoint. LoginCallback then saves the session using this
 * object's username and plain password. A failed challenge forwards its code and hint unchanged.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.util.Base64;

import net.jalvinex.wansviewplus.security.crypto.password.TokenReader;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;

import org.json.JSONObject;

class PasswordSigninChallenge implements ResultCallback<ChallengeBean> {
    final UserApiUnit unit;
    /**
     * Kept in plain form because LoginCallback stores it with the session after a successful
     * sign-in.
     */
    final String password;
    final String username;
    final ResultCallback callback;

    PasswordSigninChallenge(UserApiUnit unit, String password, String username, ResultCallback callback) {
        this.unit = unit;
        this.password = password;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ChallengeBean result) {
        JSONObject params = new JSONObject();
        try {
            byte[] key = TokenReader.generateNonce();
            String encryptPas = TokenReader.encryptPassword(password, result.clientSecretKey, result.serverPubKey, key);
            params.put("username", username);
            params.put("password", encryptPas);
            params.put("nonce", new String(Base64.encode(key, Base64.NO_WRAP), "UTF-8"));
            params.put("agentName", unit.localInfo.deviceName);
            params.put("agentToken", unit.localInfo.deviceId);
            params.put("osName", "android");
            params.put("origin", ApiConfig.isTablet() ? "pad" : "mobile phone");
            params.put("grantType", "password");
            params.put("scope", "all");
        } catch (Exception e) {
            // A failure while filling the body is only printed; the request is still posted with
            // the fields added so far.
            e.printStackTrace();
        }
        OkGo.<ResponseBean<SigninBean>>post(ApiConfig.signinUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new LoginCallback(this));
    }

    @Override
    public void onFail(int resultCode, String hint) {
        callback.onFail(resultCode, hint);
    }
}
