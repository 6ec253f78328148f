/*
 * Second stage of the upload chain. After the upload key is granted, it submits the upload result
 * with the original fileKey, the info bean and the object key, ending in UploadResultListener.
 * Failures go to the original callback.
 */
package net.jalvinex.wansviewplus.support.core.api;

import net.jalvinex.wansviewplus.support.core.bean.B2UploadInfoBean;

class UploadKeyCallback implements ResultCallback<Object> {
    final UploadInfoCallback infoCallback;
    final B2UploadInfoBean bean;
    final String objectKey;

    UploadKeyCallback(UploadInfoCallback infoCallback, B2UploadInfoBean bean, String objectKey) {
        this.infoCallback = infoCallback;
        this.bean = bean;
        this.objectKey = objectKey;
    }

    @Override
    public void onFail(int code, String message) {
        infoCallback.callback.onFail(code, message);
    }

    @Override
    public void onSuccess(Object o) {
        // viewAngle is passed again separately, alongside the bean that holds it.
        infoCallback.deviceApi.submitUploadResult(infoCallback.fileKey, bean, objectKey, bean.viewAngle, new UploadResultListener(this));
    }
}
