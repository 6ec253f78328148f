/*
 * Sets up the view in its constructor and relays WebViewClient events to one PageLoadListener,
 * which may be set or replaced at any time; with none set, events are dropped. Command calls from
 * its pages go through the same bridge and origin check as CloudServiceLocator's web views.
 */
package net.jalvinex.store.storeprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jalvinex.common.CloudServiceLocator;
import net.jalvinex.store.PageLoadListener;

/**
 * The store's web view: scripts and storage on, links stay inside, loading reported to a listener;
 * its page calls the app's commands through window.store.call(name, json), as the portal pages do.
 */
public class BaseWebView extends WebView {
    private PageLoadListener pageLoadListener;

    public BaseWebView(Context context) {
        // Delegates so that views built in code and views inflated from XML get the same settings.
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Installed here, before any page is loaded, so the first page already has window.store.
        CloudServiceLocator.addCommandBridge(this);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (pageLoadListener != null) {
                    pageLoadListener.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageLoadListener != null) {
                    pageLoadListener.onPageFinished(url);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (pageLoadListener != null) {
                    pageLoadListener.onPageUpdated(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page counts; errors of images, scripts and other subresources
                // are not reported.
                if (pageLoadListener != null && request.isForMainFrame()) {
                    pageLoadListener.onError();
                }
            }
        });
    }

    public void setPageLoadListener(PageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }
}
