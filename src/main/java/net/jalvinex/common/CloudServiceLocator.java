/*
 * Builds WebViews for store URLs, shown either in WebActivity, set up through intent extras, or in
 * WebFragment, set up through its arguments. Both go through createWebView, which turns on scripts
 * and DOM storage and installs the bridge before loading. A page call goes from the bridge's call
 * to the main thread, through the origin check, and into runCommand. runCommand hands the parsed
 * arguments to each Command found by ServiceLoader under that name, and the command's answer is
 * evaluated as JavaScript in the same WebView.
 */
package net.jalvinex.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.ServiceLoader;

import net.jalvinex.store.command.Command;

/**
 * The store and cloud-storage portal pages: a WebView screen or fragment for a store URL. The
 * page calls the app's commands (getUserInfo, startUrl, ...) through window.store.call(name, json).
 */
public class CloudServiceLocator {

    /**
     * Only the URL reaches the fragment, through its arguments, which WebFragment reads when it
     * builds its view.
     */
    public Fragment createFragment(String url, boolean showTitle) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The extra keys must match those WebActivity reads; FLAG_ACTIVITY_NEW_TASK is needed when
     * context is not an activity.
     */
    public Intent provideStartStoreIntent(Context context, String url, String title, boolean showTitle, boolean fullScreen, boolean newTask) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showTitle", showTitle);
        intent.putExtra("fullScreen", fullScreen);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void open(Context context, String url, String title, boolean showTitle, boolean fullScreen, boolean newTask) {
        context.startActivity(provideStartStoreIntent(context, url, title, showTitle, fullScreen, newTask));
    }

    /** Runs the command the page names; its answer goes back to the page's callback function. */
    static void runCommand(WebView webView, String name, String json) {
        // Gson reads a JSON object into a map with its default types, so numbers arrive as Double,
        // e.g. 3 becomes 3.0.
        Map<String, Object> data = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        // Every Command registered for ServiceLoader under this name runs, not only the first;
        // when none matches, the page gets no answer.
        for (Command command : ServiceLoader.load(Command.class, CloudServiceLocator.class.getClassLoader())) {
            if (command.name().equals(name)) {
                // The answer may come on any thread, so it is posted to the WebView. The result is
                // inserted unquoted, so callback "f" with result {"a":1} runs f({"a":1}).
                command.execute(data, (callbackName, result) -> webView.post(() ->
                        webView.evaluateJavascript(callbackName + "(" + result + ")", null)));
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    static WebView createWebView(Context context, String url) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain client keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The bridge is added before loadUrl because an added JavaScript interface appears only in
        // pages loaded after it.
        addCommandBridge(webView);
        webView.loadUrl(url);
        return webView;
    }

    /**
     * Gives the page of webView the app's commands as window.store.call(name, json) (also the store
     * tab's BaseWebView). Only a page of the origin that the app first loaded there is answered;
     * the check runs on the main thread, where the WebView may be read.
     */
    @SuppressLint("JavascriptInterface")
    public static void addCommandBridge(WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void call(String name, String json) {
                webView.post(() -> {
                    WebBackForwardList history = webView.copyBackForwardList();
                    // With an empty history the current URL stands in as the first, so the check
                    // compares the page with itself.
                    String first = history.getSize() > 0 ? history.getItemAtIndex(0).getUrl() : webView.getUrl();
                    if (sameOrigin(first, webView.getUrl())) {
                        runCommand(webView, name, json);
                    }
                });
            }
        }, "store");
    }

    /**
     * Requires equal scheme, host and port, and a scheme must be present. Uri.getPort gives -1
     * when no port is written, so a URL with an explicit :443 and the same URL without a port do
     * not match.
     */
    private static boolean sameOrigin(String first, String page) {
        Uri a = Uri.parse(first == null ? "" : first), b = Uri.parse(page == null ? "" : page);
        return a.getScheme() != null && a.getScheme().equals(b.getScheme())
                && TextUtils.equals(a.getHost(), b.getHost()) && a.getPort() == b.getPort();
    }

    public static class WebFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return createWebView(requireContext(), requireArguments().getString("url"));
        }
    }

    public static class WebActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String title = getIntent().getStringExtra("title");
            if (title != null) {
                setTitle(title);
            }
            // showTitle defaults to true and fullScreen to false when the intent lacks them.
            if (!getIntent().getBooleanExtra("showTitle", true) && getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            if (getIntent().getBooleanExtra("fullScreen", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            FrameLayout content = new FrameLayout(this);
            content.addView(createWebView(this, getIntent().getStringExtra("url")));
            setContentView(content);
        }
    }
}
