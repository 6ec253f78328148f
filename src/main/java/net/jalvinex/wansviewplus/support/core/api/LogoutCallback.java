/*
 * Ends the logout flow of LogoutChallenge. On an accepted reply it reports the ChallengeBean that
 * LogoutChallenge used, not the server's result. Refusals pass the server's code and message, and
 * transport errors pass -100 with the localized server-error text.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;

class LogoutCallback extends JsonCallback<ResponseBean<Object>> {
    final LogoutChallenge challenge;
    /**
     * Challenge keys handed back to the caller on success.
     */
    final ChallengeBean challengeBean;

    LogoutCallback(LogoutChallenge challenge, ChallengeBean bean) {
        this.challenge = challenge;
        challengeBean = bean;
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
            challenge.callback.onSuccess(challengeBean);
        } else {
            challenge.callback.onFail(responseBean.getResultCode(), responseBean.message);
        }
    }
}
