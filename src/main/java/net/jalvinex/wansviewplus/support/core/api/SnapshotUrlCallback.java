/*
 * Handles the response to a snapshot request. On a successful body it waits three seconds on a
 * Handler; then DelayedSnapshotTask re-reads the device info, and SnapshotInfoListener delivers
 * the snapshot URL to callback. A non-success body forwards the server's code and message, and a
 * network error gives -100 with the localized server-error text.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.os.Handler;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;

class SnapshotUrlCallback extends JsonCallback<ResponseBean<Object>> {
    final DeviceApi deviceApi;
    final Camera camera;
    final String deviceId;
    /**
     * The caller's callback; each branch of the three-step chain ends by calling it.
     */
    final ResultCallback callback;

    SnapshotUrlCallback(DeviceApi deviceApi, Camera camera, String deviceId, ResultCallback callback) {
        this.deviceApi = deviceApi;
        this.camera = camera;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    @Override
    public void onError(Response<ResponseBean<Object>> response) {
        super.onError(response);
        callback.onFail(-100, deviceApi.context.getResources().getString(R.string.http_server_error));
    }

    @Override
    public void onSuccess(Response<ResponseBean<Object>> response) {
        ResponseBean<Object> bean = response.body();
        if (bean.isSuccess()) {
            // Fetch the device info after a short delay to read the new snapshot URL
            new Handler().postDelayed(new DelayedSnapshotTask(this), 3000);
        } else {
            callback.onFail(bean.getResultCode(), bean.message);
        }
    }
}
