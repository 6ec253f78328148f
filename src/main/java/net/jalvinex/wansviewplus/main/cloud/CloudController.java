/*
 * Every public method first calls keepToAccount, so a query never answers from another account's
 * cache. Plans are cached per device type and orders per request key. A request made with refresh,
 * or on a cache miss, goes to CloudStorageApi and stores the answer before passing it on. Failures
 * are passed straight to the caller and leave any earlier cached answer in place. hasCloud reads
 * only orders already loaded and makes no request.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalvinex.wansviewplus.main.cloud.callback.CloudCallbacks;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

/**
 * The account's cloud-storage plans and orders from the store portal, kept after the first load;
 * refresh asks the server again. config is the last plan answer (its activityPolicy, usedTrials).
 * What was kept belongs to the account signed in then: another account starts afresh.
 */
public class CloudController {
    private final Context context;
    /**
     * Keyed by masterUid + statuses + devType. For example, a null uid with statuses [1, 2, 3] and
     * type 1 gives "null[1, 2, 3]1".
     */
    private final Map<String, CloudStorageOrderBean> orders = new HashMap<>();
    /**
     * Keyed by device type. One bean per type.
     */
    private final Map<Integer, CloudStoragePlanBean> plans = new HashMap<>();
    /**
     * Replaced by every plan answer fetched from the server, whatever its device type, and reset
     * to an empty bean on an account change. It is never null after construction.
     */
    public CloudStoragePlanBean config = new CloudStoragePlanBean();
    private String account;

    public CloudController(Context context) {
        this.context = context;
    }

    /** Drops what another account's sign-in left. */
    private void keepToAccount() {
        // On the first call account is still null, so any signed-in account counts as a change,
        // which clears caches that are empty anyway. TextUtils.equals treats two nulls as equal.
        String current = AccountManager.getInstance().getAccount();
        if (!TextUtils.equals(account, current)) {
            account = current;
            orders.clear();
            plans.clear();
            config = new CloudStoragePlanBean();
        }
    }

    public void getPlans(int devType, boolean refresh, CloudCallbacks.CloudPlanCallback callback) {
        keepToAccount();
        CloudStoragePlanBean cached = plans.get(devType);
        // A cache hit calls back synchronously, before this method returns. A fetch calls back
        // later from the API's callback.
        if (cached != null && !refresh) {
            callback.onSuccess(cached);
            return;
        }
        new CloudStorageApi(context).queryCloudPlans(devType, new ResultCallback<CloudStoragePlanBean>() {
            @Override
            public void onSuccess(CloudStoragePlanBean bean) {
                // Stored even when refresh was asked, so the next non-refresh call for this type
                // reuses it.
                plans.put(devType, bean);
                config = bean;
                callback.onSuccess(bean);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    public void getOrders(List<Integer> statuses, int devType, boolean refresh, CloudCallbacks.CloudOrderCallback callback) {
        // A null masterUid selects the signed-in account and makes the cache key start with
        // "null", which hasCloud relies on.
        queryOrders(null, statuses, devType, refresh, callback);
    }

    /** Orders of masterUid's account (null: the signed-in account) with one of the statuses. */
    public void queryOrders(String masterUid, List<Integer> statuses, int devType, boolean refresh, CloudCallbacks.CloudOrderCallback callback) {
        keepToAccount();
        String key = masterUid + statuses + devType;
        CloudStorageOrderBean cached = orders.get(key);
        if (cached != null && !refresh) {
            callback.onSuccess(cached);
            return;
        }
        new CloudStorageApi(context).queryCloudOrders(masterUid, statuses, devType, new ResultCallback<CloudStorageOrderBean>() {
            @Override
            public void onSuccess(CloudStorageOrderBean bean) {
                orders.put(key, bean);
                callback.onSuccess(bean);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    /** Whether a loaded order of the account that is in service (status 1 or 2, not ended) holds the device. */
    public boolean hasCloud(String deviceId) {
        keepToAccount();
        for (Map.Entry<String, CloudStorageOrderBean> entry : orders.entrySet()) {
            // Only keys that begin with "null", the signed-in account's own queries, are searched.
            // Orders fetched for another masterUid are skipped.
            if (!entry.getKey().startsWith("null") || entry.getValue() == null || entry.getValue().orders == null) {
                continue;
            }
            for (CloudStorageOrderBean.CloudStorageOrder order : entry.getValue().orders) {
                // validTsEnd is compared with System.currentTimeMillis(), so it is read as epoch
                // milliseconds. An order whose end has passed does not count, even with status 1
                // or 2.
                boolean inService = (TextUtils.equals(order.status, "1") || TextUtils.equals(order.status, "2")) && order.validTsEnd > System.currentTimeMillis();
                if (inService && order.devices != null) {
                    for (int i = 0; i < order.devices.size(); i++) {
                        if (TextUtils.equals(order.devices.get(i).did, deviceId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
