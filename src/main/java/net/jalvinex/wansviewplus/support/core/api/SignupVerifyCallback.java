/*
 * Ends the verify-code signup of SignupVerifyChallenge. Success hands the whole ResponseBean to
 * the caller, a refused reply hands over its code and message, and a transport error reports -100
 * with the localized server-error text. No account state is saved here.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;

class SignupVerifyCallback extends JsonCallback<ResponseBean<Object>> {
    final SignupVerifyChallenge challenge;

    SignupVerifyCallback(SignupVerifyChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public void onError(Response<ResponseBean<Object>> response) {
        super.onError(response);
        challenge.callback.onFail(-100, challenge.unit.context.getResources().getString(R.string.http_server_error));
    }

    @Override
    public void onSuccess(Response<ResponseBean<Object>> response) {
        ResponseBean<Object> responseBean = response.body();
        if (responseBean.isSuccess()) {
            challenge.callback.onSuccess(responseBean);
        } else {
            challenge.callback.onFail(responseBean.getResultCode(), responseBean.message);
        }
    }
}
