/*
 * Hosts the chat page from the app's assets in a WebView and bridges it in both directions. start
 * enables JavaScript and DOM storage and loads index_<lang>.html. It also catches every jivoapi
 * link and passes its event name and data to actionCallback. callMethod runs a function of the
 * page's window.jivo_api.
 */
package net.jalvinex.wansviewplus.main.mine.callback;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs the live-chat page in a web view: the page reports its events as "jivoapi://event/data"
 * links, handed to actionCallback; callMethod calls the page's jivo_api.
 */
public class JivoChatHelper {
    /**
     * Read on each jivoapi link, so it may be set or changed after start; while it is null, the
     * events are dropped.
     */
    public ActionCallback actionCallback;
    private final WebView webView;
    private final String lang;

    public JivoChatHelper(WebView webView, String lang) {
        this.webView = webView;
        this.lang = lang;
    }

    public void start() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Links of any other scheme return false, so the web view loads them itself.
                if (!"jivoapi".equals(uri.getScheme())) {
                    return false;
                }
                if (actionCallback != null) {
                    actionCallback.onAction(uri.getHost(), Uri.decode(uri.getEncodedPath()).substring(1));
                }
                // Returning true keeps the web view from navigating to the jivoapi link.
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/html/index_" + lang + ".html");
    }

    public void callMethod(String method, String data) {
        // data is pasted in as the argument text, so it must already be a JavaScript expression,
        // such as a quoted string; the result is ignored.
        webView.evaluateJavascript("window.jivo_api." + method + "(" + data + ");", null);
    }
}
