/*
 * Final step of the snapshot refresh. It takes the device-info reply requested by
 * DelayedSnapshotTask and reports the first entry's snapshot URL to the caller's callback, held by
 * SnapshotUrlCallback. Each missing level (infos, info or base) and an empty URL fail with -1 and
 * "error". A failed lookup passes its own code and message through.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.text.TextUtils;

import java.util.List;

import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;

class SnapshotInfoListener implements ResultCallback<DevicesInfosBean> {
    final DelayedSnapshotTask task;

    SnapshotInfoListener(DelayedSnapshotTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(DevicesInfosBean bean) {
        List<DevicesInfosBean.DeviceInfoBean> infos = bean.infos;
        if (infos != null && infos.size() > 0) {
            if (infos.get(0).info != null
                    && infos.get(0).info.base != null) {
                if (TextUtils.isEmpty(bean.infos.get(0).info.base.snapshotUrl)) {
                    task.snapshotCallback.callback.onFail(-1, "error");
                } else {
                    task.snapshotCallback.callback.onSuccess(bean.infos.get(0).info.base.snapshotUrl);
                }
            } else {
                task.snapshotCallback.callback.onFail(-1, "error");
            }
        } else {
            task.snapshotCallback.callback.onFail(-1, "error");
        }
    }

    @Override
    public void onFail(int code, String message) {
        task.snapshotCallback.callback.onFail(code, message);
    }
}
