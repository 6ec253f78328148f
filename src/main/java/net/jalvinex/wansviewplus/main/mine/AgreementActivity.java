/*
 * Shows the privacy policy in a WebView, with an optional agree action. start() opens it for a
 * result with request code 0. When hasRight is true, the toolbar shows an agree label, and tapping
 * it returns RESULT_OK to the caller. Page loads try the cache first, and a progress bar follows
 * loading until it reaches 100.
 */
package net.jalvinex.wansviewplus.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.customview.MyToolbar;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;

public class AgreementActivity extends BaseTittleActivity {
    private boolean hasRight;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * The caller gets RESULT_OK only through the agree button. Leaving any other way does not set
     * a result here.
     */
    public static void start(Activity activity, boolean hasRight) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        intent.putExtra("hasRight", hasRight);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void initView() {
        LocaleUtils.autoSelectLanguage(this);

        if (getIntent() != null) {
            // A missing extra counts as false, so no agree button is shown.
            hasRight = getIntent().getBooleanExtra("hasRight", false);
        }

        MyToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTittle(getResources().getString(R.string.me_about_privacy_policy));
            toolbar.setLeftImg(R.mipmap.ic_back);
            // The agree label and its colour appear only when the caller asked for them.
            if (hasRight) {
                toolbar.setRightText(getResources().getString(R.string.common_agree));
                toolbar.setRightTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存

        String url = ApiConfig.privacyUrl;
        // An empty or null configured address leaves the WebView blank instead of loading it.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public void onClickView(View view) {
        switch (view.getId()) {
            // This branch can only fire when the toolbar's right item was shown, which needs
            // hasRight.
            case R.id.rl_right:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    protected boolean hasTittle() {
        return true;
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
