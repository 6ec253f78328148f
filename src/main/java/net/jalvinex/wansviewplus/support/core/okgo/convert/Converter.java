package net.jalvinex.wansviewplus.support.core.okgo.convert;

/** Turns a raw response into the request's result type (runs on the network thread). */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
