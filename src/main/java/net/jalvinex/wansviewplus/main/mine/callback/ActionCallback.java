/*
 * Callback that receives an action name together with its URL.
 */
package net.jalvinex.wansviewplus.main.mine.callback;

public interface ActionCallback {
    void onAction(String action, String url);
}
