/*
 * Adds a "Connection: close" header to every outgoing request before passing it on, so the server
 * closes the connection after the response instead of keeping it for reuse.
 */
package net.jalvinex.wansviewplus.support.core.okgo.interceptor;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkCloseInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = request.newBuilder().addHeader("Connection", "close").build();
        return chain.proceed(newRequest);
    }

}
