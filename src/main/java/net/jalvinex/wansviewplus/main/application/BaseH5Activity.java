/*
 * Web page screen: subclasses give the address through getUrl, and the layout activity_h5 holds
 * the web view and a progress bar. initView turns on JavaScript and DOM storage and drives the bar
 * from load progress. The left bar button walks back through the page history, then closes with
 * RESULT_OK.
 */
package net.jalvinex.wansviewplus.main.application;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.jalvinex.septekon.R;

/**
 * A titled web page showing getUrl, with a progress line. Back (rl_left) steps back in the page
 * history, and closes with RESULT_OK when there is none.
 */
public abstract class BaseH5Activity extends BaseTittleActivity {
    protected WebView webView;
    protected ProgressBar progressBar;

    public abstract String getUrl();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initView() {
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes links open in this view rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again for any lower value, so each new load
                // brings it back.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getUrl();
        // A null or empty address leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClickView(View v) {
        if (v.getId() == R.id.rl_left && webView.canGoBack()) {
            webView.goBack();
        } else if (v.getId() == R.id.rl_left) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onClickView(v);
        }
    }
}
