/*
 * First stage of an upload chain. Once the upload info arrives, it builds the object key and asks
 * DeviceApi for an upload key, continuing in UploadKeyCallback. A failure here goes straight to
 * the caller's callback.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.wansviewplus.support.core.bean.B2UploadInfoBean;

class UploadInfoCallback implements ResultCallback<B2UploadInfoBean> {
    final DeviceApi deviceApi;
    final String deviceId;
    final String fileKey;
    final ResultCallback callback;

    UploadInfoCallback(DeviceApi deviceApi, String deviceId, String fileKey, ResultCallback callback) {
        this.deviceApi = deviceApi;
        this.deviceId = deviceId;
        this.fileKey = fileKey;
        this.callback = callback;
    }

    @Override
    public void onSuccess(B2UploadInfoBean bean) {
        // The key is resourceId, a slash, viewAngle and ".png"; for example, "abc" and 1 give
        // "abc/1.png".
        String objectKey = bean.resourceId + "/" + bean.viewAngle + ".png";
        deviceApi.requestUploadKey(bean.storageMode, objectKey, deviceId, bean, new UploadKeyCallback(this, bean, objectKey));
    }

    @Override
    public void onFail(int code, String message) {
        callback.onFail(code, message);
    }
}
