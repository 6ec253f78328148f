/*
 * Reports either a result value, or a failure code with its message.
 */
package net.jalvinex.wansviewplus.support.core.api;

public interface ResultCallback<T>{
    void onSuccess(T data);
    void onFail(int resultCode, String message);
}
