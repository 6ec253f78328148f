package net.jalvinex.store;

/** What a store web view reports while it loads its pages. */
public interface PageLoadListener {
    void onPageUpdated(String url);

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onError();
}
