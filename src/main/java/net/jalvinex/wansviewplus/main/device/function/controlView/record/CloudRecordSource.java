/*
 * Supplies cloud-stored recordings to the record screen through the RecordSource contract. It
 * calls CloudStorageApi with the camera's cloud storage URL, access key and time zone.
 * getRecordUiMode decides whether the normal record view applies or which reason to show instead,
 * judging by alarm dates, the account's orders and a stored account flag. Both getRecordUiMode and
 * getRecordDates update cycleDays, which getCycleDays returns, so its value depends on which of
 * them finished last. All other results and failures are passed to the caller's callback
 * unchanged.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView.record;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.callback.CloudCallbacks;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageDeviceBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

public class CloudRecordSource implements RecordSource{
    private final CloudStorageApi cloudApi;
    private final Context context;

    /**
     * Stays 0 until an order or the date list sets it; both getRecordUiMode and getRecordDates
     * write it.
     */
    private int cycleDays = 0;

    public CloudRecordSource(Context context) {
        this.context = context;
        cloudApi = new CloudStorageApi(context);
    }

    @Override
    public void updateGroup(String url, Camera device, GroupListBean.GroupInfo gOld, GroupListBean.GroupInfo gNew, ResultCallback<Object> callback) {
        // Removes the range between the two group entries on the cloud side, using the device's
        // time zone name and value, and passes the result on unchanged.
        cloudApi.removeGroupRange(device.getCloudStorUrl(), device.deviceId, device.accessKey, device.getTimeConfig().getTzName(), device.getTimeConfig().getTzValue(), gOld, gNew, new ResultCallback<Object>() {
            @Override
            public void onFail(int status, String reason) {
                callback.onFail(status, reason);
            }

            @Override
            public void onSuccess(Object o) {
                callback.onSuccess(o);
            }
        });
    }

    @Override
    public void getRecordUiMode(Camera camera, ResultCallback<RECORD_UI_MODE> callback) {
        // Alarm dates are fetched first. Only their success leads to the order query; their
        // failure goes straight to the caller.
        cloudApi.queryAlarmDates(camera.getCloudStorUrl(), camera.deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                List<Integer> productTypes = new ArrayList<>();
                productTypes.add(Integer.valueOf(1));
                productTypes.add(Integer.valueOf(2));
                camera.isIPC();
                // Requests orders of product types 1 and 2, under the master account's uid when
                // the camera is shared, and with null otherwise.
                MainApplication.getInstance().getCloudController().queryOrders(camera.isShare() ? camera.masterUid : null, productTypes, 1, false, new CloudCallbacks.CloudOrderCallback() {
                    @Override
                    public void onSuccess(CloudStorageOrderBean bean) {
                        if(bean.orders!=null){
                            try{
                                // only the first order containing this device is taken into account
                                orderLoop:
                                for(CloudStorageOrderBean.CloudStorageOrder order:bean.orders){
                                    if(order.devices == null || order.devices.size()<=0){
                                        continue;
                                    }
                                    for(CloudStorageDeviceBean device:order.devices){
                                        if (TextUtils.equals(device.did, camera.deviceId)) {
                                            // Math.max keeps the larger of the stored value and
                                            // this order's days, so this path cannot shrink it. A
                                            // non-numeric cycleDays throws, is caught below, and
                                            // leaves the value as it was.
                                            cycleDays = Math.max(cycleDays, Integer.parseInt(order.cycleDays));
                                            break orderLoop;
                                        }
                                    }

                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Any recorded date, or a shared camera, gives the normal view whatever
                        // the orders said.
                        if (list != null && list.size() != 0) {
                            callback.onSuccess(RECORD_UI_MODE.NORMAL);
                        } else if(camera.isShare()) {
                            callback.onSuccess(RECORD_UI_MODE.NORMAL);
                        }else {
                            // Otherwise a flag stored per account id decides. With the flag set,
                            // the result is NORMAL if the camera's cloud is in service and
                            // NOT_JOIN if not; without it, NO_CLOUD. A missing flag reads as
                            // false.
                            boolean hasCloudP2p = (Boolean) PreferenceStore.getInstance(context, "ACCOUNT").get("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getAccountId(), Boolean.FALSE);
                            if (hasCloudP2p) {
                                if (camera.isCloudInService()) {
                                    callback.onSuccess(RECORD_UI_MODE.NORMAL);
                                } else {
                                    callback.onSuccess(RECORD_UI_MODE.NOT_JOIN);
                                }
                            } else {
                                callback.onSuccess(RECORD_UI_MODE.NO_CLOUD);
                            }
                        }
                    }

                    @Override
                    public void onFail(int status, String reason) {
                        // A failed order query is reported as NORMAL, not as an error.
                        callback.onSuccess(RECORD_UI_MODE.NORMAL);
                    }
                });
            }

            @Override
            public void onFail(int status, String reason) {
                callback.onFail(status, reason);
            }
        });
    }

    @Override
    public void getRecordGroups(String url, Camera device, long startTime, long nextTime, long sessionId, ResultCallback<GroupListBean> callback) {
        // The range is the whole day containing startTime in the device's time zone; results and
        // errors are passed on unchanged.
        cloudApi.queryRecordGroups(
                device.getCloudStorUrl(),
                device.deviceId,
                device.accessKey,
                device.getTimeConfig().getTzValue(),
                TimeUtils.getDayStart(startTime, device.getTimeConfig().getTzName()),
                TimeUtils.getDayEnd(startTime, device.getTimeConfig().getTzName()),
                new ResultCallback<GroupListBean>() {
                    @Override
                    public void onSuccess(GroupListBean result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(int status, String reason) {
                        callback.onFail(status, reason);
                    }
                });
    }

    @Override
    public int getCycleDays() {
        return cycleDays;
    }

    @Override
    public void getRecordDates(String host, Camera camera, ResultCallback<List<String>> callback) {
        cloudApi.queryAlarmDates(camera.getCloudStorUrl(), camera.deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> strings) {
                if(strings!=null && strings.size()>0){
                    // Sorts in ascending string order, so get(0) is the lexicographically smallest
                    // date. The sort is done in place on the same list that is later handed to the
                    // caller.
                    Collections.sort(strings,(Comparator<String>) (o1, o2) -> {
                        return o1.compareTo(o2);
                    });
                    // The days elapsed since that first date become the history length. A result
                    // of 0 is raised to 1, and a result of 3 stays 3. An empty or null list leaves
                    // cycleDays unchanged.
                    cycleDays = (int)TimeUtils.daysSince(strings.get(0));
                    if(cycleDays == 0){
                        cycleDays = 1;
                    }
                }

                callback.onSuccess(strings);
            }

            @Override
            public void onFail(int status, String reason) {
                callback.onFail(status, reason);
            }
        });
    }

}
