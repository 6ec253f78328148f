/*
 * Describes one buyable package of a plan: the months of service, unit, allowed buy modes, the
 * plan's name, description and store references, and a price with currency.
 */
package net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan;

import java.io.Serializable;
import java.util.List;

/** One way to buy a plan (monthly, quarterly, yearly). */
public class Package implements Serializable {
    public int serviceMonths;
    public String unit;
    /**
     * The buy modes are plain text entries; the Price type below is also used by an order's
     * product.
     */
    public List<String> buyModes;
    public Plan plan;
    public Price price;

    public static class Plan implements Serializable {
        public String name;
        public String description;
        public List<RefBean> refs;
    }

    public static class Price implements Serializable {
        public String currency;
        public String curAmount;
        public String oriAmount;
    }
}
