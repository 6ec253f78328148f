/*
 * Shows one package of an ended plan as a line of text and offers a button that orders that same
 * package again through CloudPlanBuyActivity.buy.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.Package;

/** An ended plan: its package again, to order once more. */
public class CloudExpiredActivity extends CloudScreen {

    public static void start(Activity activity, CloudStoragePlanBean.CloudStoragePlan plan, Package pack, CloudStoragePlanBean.PricePolicy pricePolicy, boolean renew) {
        // Only plan and pack travel in the intent, as Serializable extras under "plan" and
        // "package".
        activity.startActivity(new Intent(activity, CloudExpiredActivity.class).putExtra("plan", plan).putExtra("package", pack));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_storage_plan_expired);
        CloudStoragePlanBean.CloudStoragePlan plan = (CloudStoragePlanBean.CloudStoragePlan) getIntent().getSerializableExtra("plan");
        Package pack = (Package) getIntent().getSerializableExtra("package");
        // Name, current amount, currency and unit are joined with single spaces, the same label
        // format the plan list uses.
        addText(pack.plan.name + " " + pack.price.curAmount + " " + pack.price.currency + " " + pack.unit);
        // No activity policy is passed, so the re-order goes out with a null policy.
        addButton(getString(R.string.cloud_storage_re_subscribe), () -> CloudPlanBuyActivity.buy(this, plan, pack, null));
    }
}
