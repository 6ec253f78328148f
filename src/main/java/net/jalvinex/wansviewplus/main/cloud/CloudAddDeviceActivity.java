/*
 * Lists every cached camera whose isIPC() holds, flagged by the caller's "devices" list, and on
 * confirm binds the picked ids to the order through the cloud API. Only a successful bind ends the
 * screen with a result; until then it stays open.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.adapter.CloudDeviceListAdapter;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/**
 * Picks the cameras to put in an order ("devices": ids already in an order, not offered again);
 * the answer carries the order id and the cameras added.
 */
public class CloudAddDeviceActivity extends CloudScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_join);
        CloudStorageOrderBean.CloudStorageOrder order = (CloudStorageOrderBean.CloudStorageOrder) getIntent().getSerializableExtra("CloudStorageOrder");
        List<String> added = getIntent().getStringArrayListExtra("devices");
        CloudDeviceListAdapter adapter = new CloudDeviceListAdapter(this);
        for (Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
            if (camera.isIPC()) {
                // The flag is true only when the caller passed a "devices" list holding this id.
                // Without that extra, every camera gets false.
                adapter.addDevice(camera.deviceId, added != null && added.contains(camera.deviceId));
            }
        }
        addList(adapter);
        addButton(getString(R.string.common_confirm), () -> {
            // Copied into a new list because the same ids are both sent to the server and put in
            // the result intent.
            ArrayList<String> selected = new ArrayList<>(adapter.getSelectedDeviceIds());
            // Without an order, or with nothing ticked, the tap does nothing: no request, no
            // message.
            if (order == null || selected.isEmpty()) {
                return;
            }
            new CloudStorageApi(this).bindDevicesToOrder(order._id, selected, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // The result carries the order's _id and exactly the ids that were sent, so
                    // the caller can update that order without reloading it.
                    setResult(RESULT_OK, new Intent().putExtra("orderId", order._id).putStringArrayListExtra("devices", selected));
                    finish();
                }

                @Override
                public void onFail(int code, String message) {
                    // The server's message is shown and the screen stays open, so the user can
                    // change the selection and confirm again.
                    ToastUtils.show(message);
                }
            });
        });
    }
}
