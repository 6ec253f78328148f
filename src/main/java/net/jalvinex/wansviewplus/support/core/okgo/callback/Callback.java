package net.jalvinex.wansviewplus.support.core.okgo.callback;

import net.jalvinex.wansviewplus.support.core.okgo.convert.Converter;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;

/** Result of an async request, called on the main thread. */
public interface Callback<T> extends Converter<T> {
    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
