package net.jalvinex.wansviewplus.support.core.okgo.request;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.Callback;
import net.jalvinex.wansviewplus.support.core.okgo.convert.Converter;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.utils.HttpUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * A request under construction: R is the concrete request type, so the setters chain.
 * retryCount is how many times a call that failed on the network is sent again.
 */
public abstract class Request<T, R extends Request> {
    private static final ExecutorService background = Executors.newCachedThreadPool();
    protected final String url;
    protected Object tag;
    protected OkHttpClient client;
    protected int retryCount;
    protected Converter<T> converter;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    /** The body to send, null for none. */
    protected abstract RequestBody body();

    protected abstract String method();

    private Call newCall() {
        OkHttpClient c = client != null ? client : OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().register(c);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).method(method(), body()).tag(tag).build();
        return c.newCall(request);
    }

    /** Sends the request on this thread and returns the raw answer (retrying network failures). */
    public okhttp3.Response execute() throws IOException {
        for (int i = 0; ; i++) {
            Call call = newCall();
            try {
                return call.execute();
            } catch (IOException e) {
                if (i >= retryCount || call.isCanceled()) throw e;
            }
        }
    }

    /** Sends it in the background; the callback converts the body there and answers on the main thread. */
    public void execute(Callback<T> callback) {
        background.execute(() -> {
            Response<T> result;
            okhttp3.Response raw = null;
            try {
                raw = execute();
                if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                result = Response.success(callback.convertResponse(raw), raw);
            } catch (Throwable t) {
                result = Response.error(t, raw);
            } finally {
                if (raw != null) raw.close();
            }
            Response<T> response = result;
            HttpUtils.runOnUiThread(() -> {
                if (response.isSuccessful()) callback.onSuccess(response);
                else callback.onError(response);
            });
        });
    }

    /** A synchronous call that converts the body with the request's converter. */
    public Adapter<T> adapt() {
        return new Adapter<>(this);
    }

    public static class Adapter<T> {
        private final Request<T, ?> request;

        Adapter(Request<T, ?> request) {
            this.request = request;
        }

        public Response<T> execute() {
            okhttp3.Response raw = null;
            try {
                raw = request.execute();
                if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                return Response.success(request.converter.convertResponse(raw), raw);
            } catch (Throwable t) {
                return Response.error(t, raw);
            } finally {
                if (raw != null) raw.close();
            }
        }
    }
}
