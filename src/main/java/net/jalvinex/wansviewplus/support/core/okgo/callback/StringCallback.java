/*
 * Reads the entire response body into one String with OkHttp's ResponseBody.string(), which
 * decodes by the charset the response declares; a missing body yields null.
 */
package net.jalvinex.wansviewplus.support.core.okgo.callback;

import okhttp3.ResponseBody;

/** Hands the body over as text. */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
