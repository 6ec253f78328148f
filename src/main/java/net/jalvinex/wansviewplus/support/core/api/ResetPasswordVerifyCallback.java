/*
 * Ends the verify-code reset started by ResetPasswordVerifyChallenge. An accepted reply stores the
 * entered password through AccountManager before the caller is told, so later reads see the new
 * value. A refused reply forwards the server's code and message, and a transport error reports
 * -100 with the localized server-error text; in both cases the stored password is left as it was.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

class ResetPasswordVerifyCallback extends JsonCallback<ResponseBean<Object>> {
    final ResetPasswordVerifyChallenge challenge;

    ResetPasswordVerifyCallback(ResetPasswordVerifyChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public void onError(Response<ResponseBean<Object>> response) {
        super.onError(response);
        challenge.callback.onFail(-100, challenge.unit.context.getString(R.string.http_server_error));
    }

    @Override
    public void onSuccess(Response<ResponseBean<Object>> response) {
        ResponseBean<Object> responseBean = response.body();
        if (responseBean.isSuccess()) {
            //更新密码
            AccountManager.getInstance().savePassword(challenge.password);
            challenge.callback.onSuccess(responseBean.result);
        } else {
            challenge.callback.onFail(responseBean.getResultCode(), responseBean.message);
        }
    }
}
