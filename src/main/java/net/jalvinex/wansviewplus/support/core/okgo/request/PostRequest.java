/*
 * Keeps the JSON text to send and builds a new UTF-8 JSON body from it each time a call is made,
 * so retries resend the same text.
 */
package net.jalvinex.wansviewplus.support.core.okgo.request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A POST whose body is JSON text (empty when none was given). */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private String json = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        // Null becomes the empty string, so body() never gets null; a later upJson call replaces
        // the earlier text.
        this.json = json == null ? "" : json;
        return this;
    }

    public PostRequest<T> upJson(JSONObject json) {
        return upJson(json == null ? null : json.toString());
    }

    @Override
    protected RequestBody body() {
        return RequestBody.create(json, JSON);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
