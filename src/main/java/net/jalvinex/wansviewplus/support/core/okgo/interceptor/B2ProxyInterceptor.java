/*
 * Passes every request through unchanged; when a GET to a host containing ".backblazeb2.com"
 * throws, it calls BackblazeUrlUtils.setInitialized(true) and then rethrows the same exception.
 */
package net.jalvinex.wansviewplus.support.core.okgo.interceptor;

import androidx.annotation.NonNull;

import java.io.IOException;

import net.jalvinex.wansviewplus.support.utils.BackblazeUrlUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @des b2代理拦截器
 */
public class B2ProxyInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();

        // 只拦截get请求
        if (request.method().equalsIgnoreCase("GET")) {
            try {
                return chain.proceed(request);
            } catch (Exception e) {
                e.printStackTrace();
                // Only a failed GET sets the flag. Non-GET requests skip the try block, so their
                // exceptions propagate with no side effect.
                if(host.contains(".backblazeb2.com")) {
                    BackblazeUrlUtils.setInitialized(true);
                }
                // 请求失败，返回错误
                throw e;
            }
        }

        return chain.proceed(request);
    }
}
