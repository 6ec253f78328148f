/*
 * Last stage of the upload chain: forwards the submit result, either the success value or the
 * failure code and message, unchanged to the callback given to UploadInfoCallback.
 */
package net.jalvinex.wansviewplus.support.core.api;

class UploadResultListener implements ResultCallback<Object> {
    final UploadKeyCallback keyCallback;

    UploadResultListener(UploadKeyCallback keyCallback) {
        this.keyCallback = keyCallback;
    }

    @Override
    public void onFail(int code, String message) {
        keyCallback.infoCallback.callback.onFail(code, message);
    }

    @Override
    public void onSuccess(Object o) {
        keyCallback.infoCallback.callback.onSuccess(o);
    }
}
