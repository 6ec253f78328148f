/*
 * Finishes a password sign-in for PasswordSigninChallenge. On an accepted reply it records the
 * identity status when present and stores the session under the login type derived from the
 * username. Only then does it report the SigninBean, so the caller already sees a saved session.
 * Refusals forward the server's code and message, and a transport error forwards -100 with the
 * localized server-error text.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.SigninAccountInfo;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.tools.ToolsUtils;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

class LoginCallback extends JsonCallback<ResponseBean<SigninBean>> {
    final PasswordSigninChallenge challenge;

    LoginCallback(PasswordSigninChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public void onError(Response<ResponseBean<SigninBean>> response) {
        super.onError(response);
        challenge.callback.onFail(-100, challenge.unit.context.getString(R.string.http_server_error));
    }

    @Override
    public void onSuccess(Response<ResponseBean<SigninBean>> response) {
        ResponseBean<SigninBean> responseBean = response.body();
        if (responseBean.isSuccess()) {
            SigninBean result = responseBean.result;
            if (result.ident != null) {
                MainApplication.getInstance().setCurrentIndex(result.ident.status);
            }
            //保存账号信息
            int type = ToolsUtils.isEmail(challenge.username) ? SigninAccountInfo.LOGIN_TYPE_EMAIL : SigninAccountInfo.LOGIN_TYPE_PHONE;
            // The session is saved as an email login when ToolsUtils.isEmail accepts the username
            // and as a phone login otherwise; the plain password is stored along with the server
            // result.
            AccountManager.getInstance().saveLoginSession(type, challenge.username, challenge.password, result);
            challenge.callback.onSuccess(result);
        } else {
            challenge.callback.onFail(responseBean.getResultCode(), responseBean.message);
        }
    }
}
