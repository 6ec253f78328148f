package net.jalvinex.wansviewplus.support.core.okgo.callback;

import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.utils.OkLogger;

/** A callback whose failures are logged unless a subclass handles them. */
public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onError(Response<T> response) {
        OkLogger.printStackTrace(response.getException());
    }
}
