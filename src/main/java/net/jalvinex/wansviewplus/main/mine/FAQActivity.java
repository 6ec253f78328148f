/*
 * Shows the FAQ page in a WebView, with DOM storage and caching turned off, so each visit fetches
 * fresh content. The left toolbar button steps back through the page history first, and closes the
 * screen only when there is nothing to go back to.
 */
package net.jalvinex.wansviewplus.main.mine;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseH5Activity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.customview.MyToolbar;

public class FAQActivity extends BaseH5Activity {

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Supplies the configured FAQ address through the base class's getUrl hook.
     */
    @Override
    public String getUrl() {
        return ApiConfig.faqV2Url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        MyToolbar toolbar = getToolbar();
        toolbar.setLeftImg(R.mipmap.ic_back);
        toolbar.setTittle(getString(R.string.me_faq));

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Back in the toolbar walks the web history. Only at its start does it return RESULT_OK and
     * finish.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_left:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    protected WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. Any lower value shows it with that progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };
}
