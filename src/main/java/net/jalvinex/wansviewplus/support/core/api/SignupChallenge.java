/*
 * Second step of signupByEmail. With the challenge keys from the server, it encrypts the password
 * under a fresh nonce and posts the username, encrypted password, nonce and device name and id to
 * the signup endpoint; SignupCallback passes on the reply. If the challenge fails, no signup
 * request is made and the failure reaches the caller unchanged.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.util.Base64;

import net.jalvinex.wansviewplus.security.crypto.password.TokenReader;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;

import org.json.JSONObject;

class SignupChallenge implements ResultCallback<ChallengeBean> {
    final UserApiUnit unit;
    final String password;
    final String username;
    final ResultCallback callback;

    SignupChallenge(UserApiUnit unit, String password, String username, ResultCallback callback) {
        this.unit = unit;
        this.password = password;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ChallengeBean result) {
        JSONObject params = new JSONObject();
        try {
            // The nonce is used twice, as input to encryptPassword and, Base64-encoded without
            // line breaks, as the nonce field, so both must come from this one array.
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
        OkGo.<ResponseBean<Object>>post(ApiConfig.signupUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new SignupCallback(this));
    }

    @Override
    public void onFail(int resultCode, String hint) {
        callback.onFail(resultCode, hint);
    }
}
