/*
 * Confirms a completed order and posts CloudRefreshEvent, so the cloud tab reloads its orders.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.CloudRefreshEvent;

import org.greenrobot.eventbus.EventBus;

/** The order went through: the cloud tab reloads its orders. */
public class CloudPlanBuySuccessActivity extends CloudScreen {

    public static void start(Activity activity) {
        // Same as startWithUrl with a null url.
        startWithUrl(activity, null);
    }

    public static void startWithUrl(Activity activity, String url) {
        activity.startActivity(new Intent(activity, CloudPlanBuySuccessActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_plan_in_use);
        addText(getString(R.string.cloud_storage_active));
        // Posted from onCreate, so a recreated screen posts the refresh event again.
        EventBus.getDefault().post(new CloudRefreshEvent());
    }
}
