/*
 * Shows a web page in a BaseWebView wrapped by a pull-to-refresh layout, loading a URL kept per
 * account in the ACCOUNT preference store. onCreateView binds both views and then calls loadStore,
 * which makes a pull reload the page and ties the refresh spinner to the web view's start, finish
 * and error callbacks.
 */
package net.jalvinex.wansviewplus.main.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.store.PageLoadListener;
import net.jalvinex.store.storeprocess.BaseWebView;
import net.jalvinex.wansviewplus.main.application.WVFragment;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.jetbrains.annotations.NotNull;

public class StoreFragment extends WVFragment {
    private SwipeRefreshLayout refreshLayout;
    private BaseWebView webView;

    /**
     * Needs refreshLayout and webView already bound. The spinner is switched on by hand before the
     * first load so it shows even before onPageStarted fires.
     */
    private void loadStore() {
        int resId = R.color.colorPrimary;
        refreshLayout.setColorSchemeResources(resId);
        refreshLayout.setOnRefreshListener(() -> reloadWebView());
        webView.setPageLoadListener(new PageLoadListener() {
            @Override
            public void onPageUpdated(String url) {

            }

            @Override
            public void onPageStarted(String url) {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(String url) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError() {
                refreshLayout.setRefreshing(false);
            }

        });
        // For account id 42 the key becomes SAVE_MALL_URL_42; with nothing stored under that key
        // the URL falls back to an empty string.
        String title = "SAVE_MALL_URL_%1$s";
        String mallUrl = String.format(title, AccountManager.getInstance().getAccountId());
        String defaultUrl = (String) PreferenceStore.getInstance(getActivity(), "ACCOUNT").get(mallUrl, "");
        refreshLayout.setRefreshing(true);
        webView.loadUrl(defaultUrl);
    }

    private void reloadWebView() {
        webView.reload();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_store;
        // Inflated without a parent, so no layout params from the container are applied; making
        // the root clickable lets it consume taps on empty areas instead of passing them to views
        // beneath.
        View view = inflater.inflate(layoutId, null);
        view.setClickable(true);
        refreshLayout = view.findViewById(R.id.sfl_refresh);
        webView = view.findViewById(R.id.base_web_view);
        loadStore();
        return view;
    }
}
