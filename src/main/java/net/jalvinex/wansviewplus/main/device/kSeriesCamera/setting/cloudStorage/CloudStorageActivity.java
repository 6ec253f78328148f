/*
 * Builds its text from the intent. The title comes from the device id, then an active or inactive
 * line depending on whether a "CloudStorageOrder" extra came with it, then the order's cycle days.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.cloudStorage;

import android.os.Bundle;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.cloud.CloudScreen;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;

/** A camera's cloud storage: the camera and the history days of the order it is in. */
public class CloudStorageActivity extends CloudScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceId = getIntent().getStringExtra("deviceId");
        setTitle(DeviceInfoDictionary.getNameById(deviceId));
        CloudStorageOrderBean.CloudStorageOrder order = (CloudStorageOrderBean.CloudStorageOrder) getIntent().getSerializableExtra("CloudStorageOrder");
        // With no order extra, the inactive line is the only text added.
        addText(getString(order == null ? R.string.cloud_storage_inactive : R.string.cloud_storage_active));
        if (order != null) {
            // cycleDays fills the format placeholder of the rolling-days string.
            addText(String.format(getString(R.string.cloud_storage_rolling_days), order.cycleDays));
        }
    }
}
