package net.jalvinex.wansviewplus.main.cloud.callback;

import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;

/** Answers of CloudController: the account's cloud-storage orders and the plans on sale. */
public class CloudCallbacks {
    public interface CloudOrderCallback {
        void onSuccess(CloudStorageOrderBean bean);

        void onFail(int code, String message);
    }

    public interface CloudPlanCallback {
        void onSuccess(CloudStoragePlanBean bean);

        void onFail(int code, String message);
    }
}
