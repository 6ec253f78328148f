/*
 * Callback that adds an error hook taking a Throwable to BaseCallback.
 */
package net.jalvinex.wansviewplus.support.core.api;

public interface ErrorCallback<T> extends BaseCallback<T>{
    void onError(Throwable t);
}
