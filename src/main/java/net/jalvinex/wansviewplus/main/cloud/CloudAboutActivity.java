package net.jalvinex.wansviewplus.main.cloud;

import android.content.Intent;
import android.os.Bundle;

import net.jalvinex.septekon.R;

/** About cloud storage: what it gives, and the way to the plans. */
public class CloudAboutActivity extends CloudScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_about);
        addText(getString(R.string.cloud_storage_empty));
        addButton(getString(R.string.cloud_buy_directly), () -> startActivity(new Intent(this, CloudPlanBuyActivity.class)));
    }
}
