/*
 * Tells the user an order failed, with a fixed title and text.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.jalvinex.septekon.R;

/** The order was not paid. */
public class CloudPlanBuyFailActivity extends CloudScreen {

    public static void startWithUrl(Activity activity, String url) {
        // The url travels as the "url" extra.
        activity.startActivity(new Intent(activity, CloudPlanBuyFailActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_plan_subscrib_fail);
        addText(getString(R.string.cloud_plan_subscrib_fail));
    }
}
