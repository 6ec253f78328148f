/*
 * Runs a payment page in a WebView and turns the messages the page posts into order actions.
 * onCreate loads the page URL from the intent, shows a loading dialog that the chrome client
 * closes at full progress, and exposes NativeListener to the page's script as "nativeListener".
 * The page's JSON events set paypalContext and paymentReturned, which the back key and the
 * background tap read later: before a return event they cancel the order, and after it they just
 * close the screen. Cancelling and confirming both send paypalContext and orderId through
 * CloudStorageApi, and confirming opens the success screen only when the server call succeeds.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalWebActivity extends AppCompatActivity {

    /**
     * One shared dialog instance; loadingTag is passed to both show and dismiss, so the dismiss in
     * chromeClient closes this same dialog.
     */
    private LoadingDialog loadingDialog = LoadingDialog.getInstance();
    private static String loadingTag = "LOADING";

    private WebView webView;
    private CloudStorageApi paymentApi;
    /**
     * Set from the "context" field of the page's paypal-click and order-return events, and sent
     * with every cancel or confirm call.
     */
    private String paypalContext = "";
    private String orderId = "";
    /**
     * Becomes true only on an order-return event; once it is set, leaving the screen no longer
     * triggers cancelOrder.
     */
    private boolean paymentReturned = false;

    @Override
    public void onBackPressed() {
        // super closes the activity first; the cancel request is still sent because cancelOrder
        // does not wait for its reply.
        super.onBackPressed();
        if (!paymentReturned) {
            cancelOrder();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_web);
        loadingDialog.show(loadingTag,this);
        // Both extras are set by start(); url is the first page the WebView opens.
        String url = getIntent().getStringExtra("url");
        orderId = getIntent().getStringExtra("orderId");
        webView = findViewById(R.id.wb_pay);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Serves cached resources whenever they are present, even if stale, and goes to the
        // network only when they are not.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version check; an https page
            // may not load http resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        WebView.setWebContentsDebuggingEnabled(false);
        // The page reaches NativeListener.postMessage under this name; it is registered before
        // loadUrl so the object is present for the first page.
        webView.addJavascriptInterface(new NativeListener(), "nativeListener");
        webView.loadUrl(url);
        paymentApi = new CloudStorageApi(this);
        LinearLayout rlBg = findViewById(R.id.ll_bg);
        rlBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the area around the WebView acts like back: it cancels while no return
                // event has arrived, and otherwise just closes.
                if (!paymentReturned) {
                    cancelOrder();
                } else {
                    finish();
                }
            }
        });
    }

    protected WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.d("webChromeClient","newProgress:"+newProgress);
            // This is the only place the loading dialog shown in onCreate is closed, once the page
            // reports 100 percent progress.
            if (newProgress == 100){
                loadingDialog.dismiss(loadingTag,-1);
            }
        }
    };

    protected WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This branch applies only when the running class's simple name is
            // "CloudPlanPayActivity"; for PaypalWebActivity itself every link is just loaded in
            // the same WebView.
            if (TextUtils.equals(PaypalWebActivity.this.getClass().getSimpleName(), "CloudPlanPayActivity")) {
                // Return and cancel URLs hand the full URL to the success or fail screen and close
                // this one.
                if (url.contains("api/v1/paypal-return")) {
                    CloudPlanBuySuccessActivity.startWithUrl(PaypalWebActivity.this, url);
                    finish();
                }
                if (url.contains("api/v1/paypal-cancel")) {
                    CloudPlanBuyFailActivity.startWithUrl(PaypalWebActivity.this, url);
                    finish();
                }
            }
            // Returning true after loading the URL here keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    };

    private void showWebViewAnimation() {
        // Target height in pixels is the screen height minus the status, navigation and action
        // bars and 80 more; a 2000 px screen with bars of 60, 120 and 150 gives 1590.
        int heightOffset = ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this) - ScreenUtils.getNavigationBarHeight(this) - ScreenUtils.getActionBarHeight(this) - 80;
        ValueAnimator animator = ValueAnimator.ofInt(DisplayUtils.dpToPx(this, 160), heightOffset);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // The layout params are changed inside a runnable posted to the UI thread,
                // whatever thread delivers the update.
                PaypalWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.getLayoutParams().height = (int) animation.getAnimatedValue();
                        webView.requestLayout();
                    }
                });
            }
        });
        // Grows the WebView from 160 dp to that height over one second.
        animator.setDuration(1000);
        animator.start();
    }

    private void cancelOrder() {
        // Both callbacks are empty, so the result is ignored and finish runs at once without
        // waiting for the reply.
        paymentApi.submitOrderContext(paypalContext, orderId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
        finish();
    }

    private void confirmOrder() {
        // Unlike cancelOrder, this closes the screen only after the server reports success; on
        // failure the screen stays open and shows a toast.
        paymentApi.submitOrderContextAlt(paypalContext, orderId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                CloudPlanBuySuccessActivity.start(PaypalWebActivity.this);
                finish();
            }

            @Override
            public void onFail(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the generic error string when the server sends no message.
                        Toast.makeText(PaypalWebActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.common_error) : msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Exposed to the page's script; the WebView calls postMessage on one of its own background
     * threads, not the main thread.
     */
    public class NativeListener {

        @JavascriptInterface
        public void postMessage(String result) {
            Logger.d("收到", result + "----");
            // Null or empty messages are ignored; any other message must be a JSON object with an
            // "event" key, or a JSONException is logged and nothing changes. Unknown events match
            // no branch and do nothing.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    String event = (String) json.get("event");
                    if (TextUtils.equals(event, "paypal-click")) {
                        //显示webview
                        paypalContext = (String) json.get("context");
                        // Grows the WebView once the user has chosen PayPal on the page.
                        showWebViewAnimation();
                    } else if (TextUtils.equals(event, "order-cancel")) {
                        cancelOrder();
                    } else if (TextUtils.equals(event, "order-return")) {
                        paypalContext = (String) json.get("context");
                        // Set before confirmOrder, so a back press or background tap while the
                        // request is pending no longer cancels the order.
                        paymentReturned = true;
                        confirmOrder();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Request code 0 makes the caller receive onActivityResult when this screen finishes.
     */
    public static void start(Activity activity, String tittle, String url, String orderId) {
        Intent intent = new Intent(activity, PaypalWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tittle", tittle);
        intent.putExtra("orderId", orderId);
        activity.startActivityForResult(intent, 0);
    }
}
