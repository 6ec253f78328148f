package net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan;

import java.io.Serializable;
import java.util.List;

/** The account's cloud-storage orders and the ids of all devices bound to one of them. */
public class CloudStorageOrderBean {
    public List<CloudStorageOrder> orders;
    public List<String> relDids;

    /**
     * status "1" in service, "3" ended; level "2"/"3" plan tiers; limitDevices and cycleDays
     * are numbers in text; times in ms.
     */
    public static class CloudStorageOrder implements Serializable {
        public String _id;
        public String status;
        public String level;
        public String limitDevices;
        public String cycleDays;
        /** "1" a trial order, "0" a paid one. */
        public String trialPeriod;
        public List<CloudStorageDeviceBean> devices;
        public Paypal paypal;
        public long validTsStart;
        public long validTsEnd;
        public String payMode;
        public Product product;
    }

    public static class Paypal implements Serializable {
        public String agreementState;
        public long nextBillingTs;
    }

    public static class Product implements Serializable {
        /** "monthly", "quarterly" or "yearly". */
        public String unit;
        /** "prepay" or a subscription. */
        public String buyMode;
        public Package.Price price;
    }
}
