/*
 * Inspects responses whose URL contains the current ApiConfig.uacBaseUrl. It reads the whole body
 * into memory, puts a rebuilt body back on the response, parses the text as a ResponseBean, and
 * calls MainApplication logout with the server's message when the code is "1008". Responses with
 * no body and other URLs are returned untouched. Any exception during reading or parsing is
 * printed and the response is still returned.
 */
package net.jalvinex.wansviewplus.support.core.okgo.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.okgo.utils.IOUtils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkUacCheckInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TAG = "OkGo";

    private static Charset getCharset(MediaType contentType) {
        Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
        if (charset == null) charset = UTF8;
        return charset;
    }

    private void parseResponse(ResponseBean responseBean) {
        // Only code "1008" acts; every other code, including a null one, is ignored.
        if(TextUtils.equals(responseBean.code,"1008"))
            MainApplication.getInstance().logout(true, responseBean.message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.newBuilder().build().body();
        if (responseBody == null) return response;
        try {
            String url = request.url().url().toString();
            // Matching is by substring against the value ApiConfig holds at this moment, so it
            // follows a base URL that was switched at runtime.
            if (url.contains(ApiConfig.uacBaseUrl)) {
                Gson gson = new Gson();
                // Reading the stream consumes the original body, so the bytes are wrapped in a new
                // ResponseBody and swapped into the response before parsing. Without this, the
                // caller would receive an already-drained body.
                byte[] bytes = IOUtils.toByteArray(responseBody.byteStream());
                ResponseBody wrappedBody = ResponseBody.create(responseBody.contentType(), bytes);
                response = response.newBuilder().body(wrappedBody).build();
                MediaType contentType = responseBody.contentType();
                String body = new String(bytes, getCharset(contentType));
                ResponseBean resb = gson.fromJson(body, ResponseBean.class);
                if (resb != null) parseResponse(resb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


}
