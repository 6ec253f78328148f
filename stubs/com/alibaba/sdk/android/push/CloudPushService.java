// Stand-in for the Alibaba cloud push service: its push server can't be reached from here, so
// register and every tag call answer with a failure.
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {
    static final String UNREACHABLE = "push service unreachable";

    public void register(Context context, CommonCallback callback) {
        callback.onFailed("-1", UNREACHABLE);
    }

    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        callback.onFailed("-1", UNREACHABLE);
    }

    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        callback.onFailed("-1", UNREACHABLE);
    }
}
