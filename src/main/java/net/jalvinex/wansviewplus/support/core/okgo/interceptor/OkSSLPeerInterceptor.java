/*
 * Sends official API calls once and, on an SSLException, rewrites the host with the "-acc" tag and
 * retries once. Before retrying, it picks a branch by the first service name found in the URL.
 * Shared service base URLs are rewritten in ApiConfig's static fields under that service's lock.
 * Per-device gateway, cloud-stor and emc URLs are updated through the application's device cache,
 * using the deviceId read from the request's JSON body via bodyToString. Rewrites happen only when
 * the stored value is not tagged yet, so threads that fail at the same time switch each URL once.
 */
package net.jalvinex.wansviewplus.support.core.okgo.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLException;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.utils.OkLogger;
import net.jalvinex.wansviewplus.support.tools.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After an SSLException on an official jalvinex.net API call, switches to the "-acc" host and
 * retries once. The stored base URLs are switched too, so later requests go straight to "-acc".
 */
public class OkSSLPeerInterceptor implements Interceptor {

    private static final String TAG = "OkSSLPeerInterceptor";
    private static final String SPEED_TAG = "-acc";
    /**
     * Host suffix used to build tagged URLs: the text before it gets the tag appended, and the
     * text after it is kept.
     */
    private static final String BASE = ".jalvinex.net";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Writes the request body into a new Buffer and decodes it with the content type's charset. It
     * returns null when there is no body or writing fails, so callers must handle null.
     */
    private String bodyToString(final Request request) {
        try {
            final RequestBody copy = request.newBuilder().build().body();
            if (copy == null) return null;
            final Buffer buffer = new Buffer();
            copy.writeTo(buffer);
            return buffer.readString(getCharset(copy.contentType()));
        } catch (Exception e) {
            OkLogger.printStackTrace(e);
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Falls back to UTF-8 both when there is no content type and when the content type names no
     * charset, so the result is never null.
     */
    private static Charset getCharset(MediaType contentType) {
        Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
        if (charset == null) charset = UTF_8;
        return charset;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().url().toString();
        // URLs already on "-acc", "-isc" URLs and hosts outside ".jalvinex.net" are sent once with
        // no retry. This also stops a retried request from being rerouted a second time.
        boolean useSpeed = url.contains(SPEED_TAG);
        boolean isOfficial = url.contains(BASE);
        // not official api
        if (TextUtils.isEmpty(url) || url.contains("-isc") ||
                useSpeed ||
                !isOfficial) {
            return chain.proceed(request);
        }

        try {
            // First attempt. Only an SSLException leads to a retry; any other exception is
            // rethrown as is.
            return chain.proceed(request);
        } catch (Exception e) {
            if (!(e instanceof SSLException)) {
                throw e;
            }

            Logger.log(TAG, "===================SSL error，retry===================");
            String newUrl = null;
            // handle fails
            Logger.log(TAG, "=======synchronized====start=====" + url);

            // The order of these checks decides the branch, so a URL containing both "uac" and
            // "sdc" takes the uac branch. String.replace swaps every occurrence of the service
            // name in the URL, not only the one in the host.
            if (url.contains("uac")) {
                synchronized (ApiConfig.uacLock) {
                    if (!ApiConfig.uacBaseUrl.contains(SPEED_TAG)) {
                        ApiConfig.uacBaseUrl = ApiConfig.uacBaseUrl.replace("uac", "uac-acc");
                        ApiConfig.applyBaseUrls();
                    }
                }
                // The retry URL comes from the failed request's URL whether this thread or another
                // one already switched the shared base URL.
                newUrl = url.replace("uac", "uac-acc");
            } else if (url.contains("sdc")) {
                synchronized (ApiConfig.startupLock) {
                    // capBaseUrl may be empty, hence the extra check. sdcBaseUrl goes through its
                    // setter instead of direct assignment plus applyBaseUrls.
                    if (!TextUtils.isEmpty(ApiConfig.capBaseUrl) && !ApiConfig.capBaseUrl.contains(SPEED_TAG)) {
                        ApiConfig.capBaseUrl = ApiConfig.capBaseUrl.replace("sdc", "sdc-acc");
                        ApiConfig.applyBaseUrls();
                    }

                    if (!ApiConfig.sdcBaseUrl.contains(SPEED_TAG)) {
                        ApiConfig.setSdcBaseUrl(ApiConfig.sdcBaseUrl.replace("sdc", "sdc-acc"));
                    }
                }
                newUrl = url.replace("sdc", "sdc-acc");
            } else if (url.contains("emc-portal")) {
                synchronized (ApiConfig.emcPortalLock) {
                    if (!ApiConfig.emcPortalBaseUrl.contains(SPEED_TAG)) {
                        ApiConfig.emcPortalBaseUrl = ApiConfig.emcPortalBaseUrl.replace("emc-portal", "emc-portal-acc");
                        ApiConfig.applyBaseUrls();
                    }
                }
                newUrl = url.replace("emc-portal", "emc-portal-acc");
            } else if (url.contains("cloud-stor-portal")) {
                synchronized (ApiConfig.storePortalLock) {
                    if (!ApiConfig.storePortalBaseUrl.contains(SPEED_TAG)) {
                        ApiConfig.storePortalBaseUrl = ApiConfig.storePortalBaseUrl.replace("cloud-stor-portal", "cloud-stor-portal-acc");
                        ApiConfig.applyBaseUrls();
                    }
                }
                newUrl = url.replace("cloud-stor-portal", "cloud-stor-portal-acc");
            } else {
                try {
                    newUrl = url.split(BASE)[0] + "-acc" + BASE + url.split(BASE)[1];
                    String body = bodyToString(request);
                    // An absent body is parsed as "", which throws JSONException and skips the
                    // cache updates. newUrl is already set, so the retry still happens.
                    JSONObject jsonObject = new JSONObject(body == null ? "" : body).getJSONObject("meta");

                    if (url.contains("fetch-infos")) {
                        synchronized (ApiConfig.camGwLock) {
                            // Strips ApiConfig.fetchInfosPath from the failed request's URL and
                            // hands the remainder to the device cache under camGwLock.
                            String baseApi = url.replace(ApiConfig.fetchInfosPath, "");

                            MainApplication.getInstance().getDeviceCache()
                                    .updateCamGwUrls(baseApi);
                        }
                    } else {
                        // Other requests must carry meta.deviceId. The cached Camera for that id
                        // has one stored URL tagged: cam-gw is checked first, then cloud-stor,
                        // then emc.
                        String did = jsonObject.getString("deviceId");
                        Camera camera = MainApplication.getInstance().getDeviceCache()
                                .get(did);
                        if (url.contains("cam-gw") && !camera.getGatewayUrl().contains(SPEED_TAG)) {
                            synchronized (ApiConfig.camGwLock) {
                                String[] args = camera.getGatewayUrl().split(BASE);
                                // Same split-and-insert as for newUrl, applied to the stored
                                // camera URL so later requests for this device go to the tagged
                                // host.
                                camera.setGatewayUrl(args[0] + SPEED_TAG + BASE + args[1]);
                            }
                        } else if (url.contains("cloud-stor") && !camera.getCloudStorUrl().contains(SPEED_TAG)) {
                            synchronized (ApiConfig.cloudStorLock) {
                                String[] args = camera.getCloudStorUrl().split(BASE);
                                camera.setCloudStorUrl(args[0] + SPEED_TAG + BASE + args[1]);
                            }
                        } else if (url.contains("emc") && !camera.getEmcUrl().contains(SPEED_TAG)) {
                            synchronized (ApiConfig.emcLock) {
                                String[] args = camera.getEmcUrl().split(BASE);
                                camera.setEmcUrl(args[0] + SPEED_TAG + BASE + args[1]);
                            }
                        }
                    }
                } catch (JSONException je) {
                    e.printStackTrace();
                }
            }

            Logger.log(TAG, "=======synchronized====end=====" + url);
            // Single retry with the rewritten URL. A failure here, SSL or not, propagates to the
            // caller.
            return chain.proceed(request.newBuilder().url(newUrl).build());
        }
    }
}
