/*
 * Offers a free trial start that opens the plan list.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.jalvinex.septekon.R;

/** The new user's offer of a trial before the plan list. */
public class CloudPlanConfirmActivity extends CloudScreen {

    public static void start(Context context, boolean isNewUser) {
        // The flag travels as the "isNewUser" extra.
        context.startActivity(new Intent(context, CloudPlanConfirmActivity.class).putExtra("isNewUser", isNewUser));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_storage_experience);
        addText(getString(R.string.cloud_storage_empty));
        // This screen is not finished, so back from the plan list returns here.
        addButton(getString(R.string.cloud_storage_start_free), () -> startActivity(new Intent(this, CloudPlanBuyActivity.class)));
    }
}
