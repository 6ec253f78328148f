package net.jalvinex.wansviewplus.support.core.okgo.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/** Parses the JSON body with Gson into T, the type argument given where the callback is declared. */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        return new Gson().fromJson(body.charStream(), resultType());
    }

    private Type resultType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != JsonCallback.class) c = c.getSuperclass();
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
