/*
 * Lets requestChallenge run before the app configuration is loaded. It is passed to
 * fetchAppStartup, and when startup succeeds it ignores the startup result and posts the saved
 * challenge params, leaving ChallengeCallback to report to the original callback. A startup
 * failure reaches that callback directly.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.start.AppStartUpBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;

import org.json.JSONObject;

class StartupThenChallenge implements ResultCallback<AppStartUpBean> {
    final UserApiUnit unit;
    final JSONObject params;
    final ResultCallback callback;

    StartupThenChallenge(UserApiUnit unit, JSONObject params, ResultCallback callback) {
        this.unit = unit;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AppStartUpBean result) {
        OkGo.<ResponseBean<ChallengeBean>>post(ApiConfig.challengeUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new ChallengeCallback(this));
    }

    @Override
    public void onFail(int resultCode, String hint) {
        callback.onFail(resultCode, hint);
    }
}
