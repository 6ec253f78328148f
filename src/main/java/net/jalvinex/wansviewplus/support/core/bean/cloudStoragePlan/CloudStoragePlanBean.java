package net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan;

import java.io.Serializable;
import java.util.List;

/** The plans on sale, the account's used trials and any running offer. */
public class CloudStoragePlanBean {
    public List<CloudStoragePlan> plans;
    public int usedTrials;
    public ActivityPolicy activityPolicy;
    public PricePolicy pricePolicy;

    public static class CloudStoragePlan implements Serializable {
        public String level;
        public String sku;
        public int trialDays;
        public Package monthly;
        public Package quarterly;
        public Package yearly;
    }

    /** A time-limited offer such as subject "PrimeDay". */
    public static class ActivityPolicy implements Serializable {
        public String subject;
        public int discountPercentage;
        public String startDate;
        public String endDate;
    }

    public static class PricePolicy implements Serializable {
        public int discountPercentage;
    }
}
