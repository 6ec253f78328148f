package net.jalvinex.wansviewplus.support.core.okgo;

import android.app.Application;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.jalvinex.wansviewplus.support.core.okgo.callback.AbsCallback;
import net.jalvinex.wansviewplus.support.core.okgo.convert.FileConvert;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.request.GetRequest;
import net.jalvinex.wansviewplus.support.core.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point of the app's small HTTP layer over OkHttp: request builders, the shared client,
 * and cancelling by tag. Async callbacks are delivered on the main thread.
 */
public class OkGo {
    private static final OkGo instance = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();
    /** Every client a request went out on, so cancelTag reaches them all. */
    private final Set<OkHttpClient> clients = Collections.newSetFromMap(new WeakHashMap<>());

    public static OkGo getInstance() {
        return instance;
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Called by requests before they go out on client. */
    public void register(OkHttpClient client) {
        synchronized (clients) {
            clients.add(client);
        }
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Cancels the queued and running calls with this tag on every client used so far. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        synchronized (clients) {
            clients.add(okHttpClient);
            for (OkHttpClient client : clients) {
                for (Call call : client.dispatcher().queuedCalls()) {
                    if (tag.equals(call.request().tag())) call.cancel();
                }
                for (Call call : client.dispatcher().runningCalls()) {
                    if (tag.equals(call.request().tag())) call.cancel();
                }
            }
        }
    }

    public static void cancelAll(OkHttpClient client) {
        if (client != null) client.dispatcher().cancelAll();
    }

    /** Saves url as dir/fileName in the background; listener gets the file on the main thread. */
    public static void downloadFile(String url, String dir, String fileName, OnDownloadListener listener) {
        OkGo.<File>get(url).tag(url).execute(new AbsCallback<File>() {
            private final FileConvert convert = new FileConvert(dir, fileName, null);

            @Override
            public File convertResponse(okhttp3.Response response) throws Throwable {
                return convert.convertResponse(response);
            }

            @Override
            public void onSuccess(Response<File> response) {
                if (listener != null) listener.onDownloaded(response.body());
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                if (listener != null) listener.onDownloaded(null);
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloaded(File file);
    }
}
