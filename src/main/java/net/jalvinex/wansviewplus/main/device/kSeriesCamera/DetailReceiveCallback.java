/*
 * Adapts DeviceDetailActivity.onRecordTick to a Kotlin two-argument function: invoke casts its
 * arguments to Context and Message, forwards them and returns null as its result.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.content.Context;
import android.os.Message;

import kotlin.jvm.functions.Function2;

public final class DetailReceiveCallback implements Function2 {
    public final DeviceDetailActivity activity;

    public DetailReceiveCallback(DeviceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        this.activity.onRecordTick((Context) arg1, (Message) arg2);
        return null;
    }
}
