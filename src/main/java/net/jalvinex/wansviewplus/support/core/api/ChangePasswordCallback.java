/*
 * Ends the change-password flow started by ChangePasswordChallenge and passes one outcome to that
 * object's callback. Success hands over the whole ResponseBean rather than its result, and nothing
 * is saved locally. A transport error becomes -100 with the localized server-error text, and a
 * refused request carries the server's code and message.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;

class ChangePasswordCallback extends JsonCallback<ResponseBean<Object>> {
    final ChangePasswordChallenge challenge;

    ChangePasswordCallback(ChangePasswordChallenge challenge) {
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
        if (!responseBean.isSuccess()) {
            challenge.callback.onFail(responseBean.getResultCode(), responseBean.message);
        } else {
            challenge.callback.onSuccess(responseBean);
        }
    }
}
