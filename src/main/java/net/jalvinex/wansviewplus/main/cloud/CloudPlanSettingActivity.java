/*
 * Shows an order's camera count against its limit and its rolling history days, and hands the same
 * order info back as the result.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.content.Intent;
import android.os.Bundle;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.CloudStorageOrderInfo;

/** An order's plan: its level, cameras and history days; leaving hands the order back. */
public class CloudPlanSettingActivity extends CloudScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present: the fields below are read without a check.
        CloudStorageOrderInfo info = (CloudStorageOrderInfo) getIntent().getSerializableExtra("CloudStorageOrderInfo");
        setTitle(R.string.cloud_nav);
        // The format receives deviceNum first and limitDevices second.
        addText(String.format(getString(R.string.cloud_plan_camera_num), info.deviceNum, info.limitDevices));
        addText(String.format(getString(R.string.cloud_storage_rolling_days), info.cycleDays));
        // Set during onCreate, so leaving by any route, including back, returns RESULT_OK with the
        // info unchanged.
        setResult(RESULT_OK, new Intent().putExtra("CloudStorageOrderInfo", info));
    }
}
