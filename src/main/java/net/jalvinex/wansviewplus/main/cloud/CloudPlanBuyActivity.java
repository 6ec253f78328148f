/*
 * Fetches device type 1 plans with refresh, which also replaces the controller's config. Each
 * plan's monthly, quarterly and yearly packages become buttons that call buy. A tap sends the
 * order through CloudStorageApi; success opens the success screen, and a refusal is shown as a
 * toast while this screen stays.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.app.Activity;
import android.os.Bundle;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.callback.CloudCallbacks;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.RequestBuyBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.Package;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/** The plans on sale, each package a button that orders it from the store portal. */
public class CloudPlanBuyActivity extends CloudScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_buy_new_plan);
        // Refresh is true, so the list always comes from the server, never from the controller's
        // cache.
        MainApplication.getInstance().getCloudController().getPlans(1, true, new CloudCallbacks.CloudPlanCallback() {
            @Override
            public void onSuccess(CloudStoragePlanBean bean) {
                // No plans, or a null list, shows a single empty-state text instead of buttons.
                if (bean.plans == null || bean.plans.isEmpty()) {
                    addText(getString(R.string.cloud_storage_empty));
                    return;
                }
                for (CloudStoragePlanBean.CloudStoragePlan plan : bean.plans) {
                    // Buttons appear per plan in monthly, quarterly, yearly order. A null package
                    // is skipped, so a plan may show fewer than three.
                    for (Package pack : new Package[]{plan.monthly, plan.quarterly, plan.yearly}) {
                        if (pack != null) {
                            addButton(pack.plan.name + " " + pack.price.curAmount + " " + pack.price.currency + " " + pack.unit,
                                    () -> buy(CloudPlanBuyActivity.this, plan, pack, bean.activityPolicy));
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                // A failed fetch shows the server's message as text. There is no retry button.
                addText(message);
            }
        });
    }

    /** Orders the package; the portal's answer opens the success screen, a refusal shows why. */
    static void buy(Activity activity, CloudStoragePlanBean.CloudStoragePlan plan, Package pack, CloudStoragePlanBean.ActivityPolicy policy) {
        // The fourth argument is passed as false on every call from this screen and from
        // CloudExpiredActivity.
        new CloudStorageApi(activity).buyCloudPlan(plan, pack, policy, false, new ResultCallback<RequestBuyBean>() {
            @Override
            public void onSuccess(RequestBuyBean result) {
                CloudPlanBuySuccessActivity.start(activity);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.show(message);
            }
        });
    }
}
