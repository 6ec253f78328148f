/*
 * Second step of signupWithVerifyCode. Once the challenge arrives, it encrypts the password with a
 * fresh nonce and posts it, with the username, the verification code and device details, to the
 * SMS signup endpoint; SignupVerifyCallback relays the reply. It differs from SignupChallenge only
 * in the verifyCode field and the endpoint. A challenge failure is forwarded without any signup
 * request.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.util.Base64;

import net.jalvinex.wansviewplus.security.crypto.password.TokenReader;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;

import org.json.JSONObject;

class SignupVerifyChallenge implements ResultCallback<ChallengeBean> {
    final UserApiUnit unit;
    final String password;
    final String username;
    final String verifyCode;
    final ResultCallback callback;

    SignupVerifyChallenge(UserApiUnit unit, String password, String username, String verifyCode, ResultCallback callback) {
        this.unit = unit;
        this.password = password;
        this.username = username;
        this.verifyCode = verifyCode;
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
            params.put("verifyCode", verifyCode);
            params.put("nonce", new String(Base64.encode(key, Base64.NO_WRAP), "UTF-8"));
            params.put("agentName", unit.localInfo.deviceName);
            params.put("agentToken", unit.localInfo.deviceId);
        } catch (Exception e) {
            // Any exception while building the body is printed and swallowed, and the request
            // still goes out with the fields already put.
            e.printStackTrace();
        }
        OkGo.<ResponseBean<Object>>post(ApiConfig.smsSignupUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new SignupVerifyCallback(this));
    }

    @Override
    public void onFail(int resultCode, String hint) {
        callback.onFail(resultCode, hint);
    }
}
