package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;

import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;

/** The running offers as the web module's getActivityInfo command hands them on. */
public class ActivityPolicyBean {
    public List<CloudStoragePlanBean.ActivityPolicy> activityPolicies;

    public ActivityPolicyBean(List<CloudStoragePlanBean.ActivityPolicy> activityPolicies) {
        this.activityPolicies = activityPolicies;
    }
}
