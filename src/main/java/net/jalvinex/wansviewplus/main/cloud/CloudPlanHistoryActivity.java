/*
 * Loads orders with statuses 1, 2 and 3 for device type 1 through the controller, always from the
 * server, and feeds them to CloudHistoryAdapter. An empty answer or a failure adds a text under
 * the list.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.os.Bundle;

import java.util.Arrays;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.adapter.CloudHistoryAdapter;
import net.jalvinex.wansviewplus.main.cloud.callback.CloudCallbacks;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;

/** The account's orders of every state. */
public class CloudPlanHistoryActivity extends CloudScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_history);
        CloudHistoryAdapter adapter = new CloudHistoryAdapter(this);
        // The list is added before the request, so any text added later appears below it.
        addList(adapter);
        // With a null masterUid this is cached under "null[1, 2, 3]1", so hasCloud can later
        // search these orders.
        MainApplication.getInstance().getCloudController().getOrders(Arrays.asList(1, 2, 3), 1, true, new CloudCallbacks.CloudOrderCallback() {
            @Override
            public void onSuccess(CloudStorageOrderBean bean) {
                if (bean.orders == null || bean.orders.isEmpty()) {
                    addText(getString(R.string.cloud_storage_empty));
                } else {
                    adapter.setOrders(bean.orders);
                }
            }

            @Override
            public void onFail(int code, String message) {
                addText(message);
            }
        });
    }
}
