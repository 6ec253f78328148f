/*
 * Describes available app releases for one vendor code. apps lists Version entries, each naming an
 * os, a version, its upgrade rule and where to get it.
 */
package net.jalvinex.wansviewplus.support.core.bean.start;

import java.util.List;

public class AppVersionBean {
    public String appVendorCode;
    public List<Version> apps;

    public static class Version {
        public String os;
        public String versionName;
        /** "9" must upgrade, "4" must upgrade after mustUpgradeBeforeDays, else optional. */
        public String priority;
        /** yyyyMMdd */
        public String releaseDate;
        /**
         * Day count used with priority "4"; as a plain int field it reads 0 when never set.
         */
        public int mustUpgradeBeforeDays;
        public List<String> mustUpgradeVersions;
        public String url;
        public String urlType;
        public List<AppWebSite> appWebSites;
    }

    public static class AppWebSite {
        public String urlType;
        public String url;
    }
}
