/*
 * Turns the challenge reply requested by StartupThenChallenge into one call on that object's own
 * callback. A transport error reports -100 with the localized server-error text. A parsed body
 * reports its result on success, or the server's code and message on refusal. Either way, the
 * caller of requestChallenge sees the same outcome whichever path fetched the challenge.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;

class ChallengeCallback extends JsonCallback<ResponseBean<ChallengeBean>> {
    final StartupThenChallenge challenge;

    ChallengeCallback(StartupThenChallenge challenge) {
        this.challenge = challenge;
    }

    @Override
    public void onError(Response<ResponseBean<ChallengeBean>> response) {
        super.onError(response);
        challenge.callback.onFail(-100, challenge.unit.context.getString(R.string.http_server_error));
    }

    @Override
    public void onSuccess(Response<ResponseBean<ChallengeBean>> response) {
        ResponseBean<ChallengeBean> responseBean = response.body();
        if (responseBean.isSuccess()) {
            challenge.callback.onSuccess(responseBean.result);
        } else {
            challenge.callback.onFail(responseBean.getResultCode(), responseBean.message);
        }
    }
}
