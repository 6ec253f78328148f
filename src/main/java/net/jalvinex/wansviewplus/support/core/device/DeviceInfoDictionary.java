/*
 * Builds three static lookup tables once, when the class loads, and answers device questions from
 * them: which icon to show, what name to display, and which category label applies. The static
 * initializer fills them. Device rows (type code, product name, type id, three icon resources) go
 * into deviceDataList. Pairing models from PairingManager go into addDeviceDataList, keyed by add
 * type. Vendor rows (vendor code, product prefix, label resource) go into deviceOriginDataList.
 * The lookup methods scan these lists in order, and several of them let the last match win, so row
 * order in the tables decides the result when rows overlap.
 */
package net.jalvinex.wansviewplus.support.core.device;

import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.PairingManager;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;

/**
 * Static-only dictionary; every table is shared process-wide and is built before any method runs.
 */
public class DeviceInfoDictionary {

    /**
     * Add-type codes matched against AddDeviceInfoDataBean.type in getProdNameByAddType. The
     * values are not contiguous, so they are compared only by value.
     */
    public static final int ADD_Q = 1;
    public static final int ADD_Q_WIFI = 2;
    public static final int ADD_Q_WIFI_SPT = 19;
    public static final int ADD_K = 3;
    public static final int ADD_W = 4;
    public static final int ADD_B = 5;
    public static final int ADD_K3 = 6;
    public static final int ADD_K5 = 7;
    public static final int ADD_Q3 = 8;
    public static final int ADD_Q5 = 9;
    public static final int ADD_Q6 = 10;
    public static final int ADD_W4 = 11;
    public static final int ADD_W5 = 12;
    public static final int ADD_W9 = 13;
    public static final int ADD_T1 = 14;
    public static final int ADD_B2 = 15;
    public static final int ADD_B1 = 16;
    public static final int ADD_B3 = 17;
    public static final int ADD_W6 = 18;
    public static final int ADD_W_SPT = 20;
    public static final int ADD_W_9_TAIL_LESS = 44;
    public static final int ADD_W_9_SINGLE = 43;
    public static final int ADD_W_9 = 42;
    public static final int ADD_W_SINGLE = 41;
    public static final int ADD_Q_5 = 61;
    public static final int ADD_TYD = 71;
    public static final int ADD_B_3 = 51;
    public static final int ADD_D1 = 22;
    public static final int ADD_B_5 = 55;
    public static final int ADD_W7 = 23;

    /**
     * Device rows in table order. getIconByProdName and getIconByType overwrite their result on
     * each match, so a later row beats an earlier one with the same key.
     */
    private static final List<DeviceInfoDataBean> deviceDataList = new ArrayList<>();
    /**
     * Vendor/prefix rows in table order. getOriginNameId keeps the last matching row, and
     * getOriginNameResByDevice returns the first one.
     */
    private static final List<DeviceOriginInfoBean> deviceOriginDataList = new ArrayList<>();
    /**
     * Keyed by AddDeviceInfoDataBean.type. SparseArray keeps its keys sorted, so valueAt(i) walks
     * in ascending type order, not insertion order.
     */
    private static final SparseArray<AddDeviceInfoDataBean> addDeviceDataList = new SparseArray<>();

    // Local pairing model table; the add-device list is filled from PairingManager instead.
    private static final Object[][] addDeviceInfoData = new Object[][]{
            {1, R.mipmap.ic_pair_model_1, R.string.add_device_ptz, null, R.string.add_device_tips, null},
            {2, R.mipmap.ic_pair_model_7, R.string.add_device_ptz, null, R.string.add_device_wifi_tips, null},
            {3, R.mipmap.ic_pair_model_2, R.string.add_device_ip, null, R.string.add_device_wifi_tips, null},
            {4, R.mipmap.ic_pair_model_3, R.string.add_device_outdoor, null, R.string.add_device_tips, null},
            {42, R.mipmap.ic_pair_model_4, R.string.add_device_outdoor_ptz, null, R.string.add_device_tips, null},
            {5, R.mipmap.ic_pair_model_5, R.string.add_device_battery, null, R.string.add_device_wifi_tips, null},
            {51, R.mipmap.ic_pair_model_6, R.string.add_device_battery, null, R.string.add_device_wifi_tips, null},
            {61, R.mipmap.ic_pair_model_q5, R.string.add_device_ip, null, R.string.add_device_wifi_tips, null},
            {61, R.mipmap.ic_pair_model_q5, R.string.add_device_ip, null, R.string.add_device_wifi_tips, null},
            {71, R.mipmap.ic_pair_model_tyd, R.string.add_device_outdoor, null, R.string.add_device_wifi_tips, null},
            {19, R.mipmap.ic_pair_model_7, R.string.add_device_ptz, null, R.string.add_device_wifi_tips, null},
            {20, R.mipmap.ic_pair_model_3, R.string.add_device_outdoor, null, R.string.add_device_tips, null},
            {6, R.mipmap.ic_pair_model_k, R.string.add_device_card, "K3", 0, "K3"},
            {7, R.mipmap.ic_pair_model_k5, R.string.add_device_card, "K5", 0, "K5"},
            {8, R.mipmap.ic_pair_model_q, R.string.add_device_ptz, "Q3S", 0, "Q3S"},
            {9, R.mipmap.ic_pair_model_q5, R.string.add_device_ptz, "Q5", 0, "Q5"},
            {10, R.mipmap.ic_pair_model_q6, R.string.add_device_ptz, "Q6", 0, "Q6"},
            {11, R.mipmap.ic_pair_model_w4, R.string.add_device_outdoor, "W4", 0, "W4"},
            {12, R.mipmap.ic_pair_model_w5, R.string.add_device_outdoor, "W5", 0, "W5"},
            {18, R.mipmap.ic_pair_model_w6, R.string.add_device_outdoor, "W6", 0, "W6"},
            {13, R.mipmap.ic_pair_model_w9, R.string.add_device_outdoor, "W9", 0, "W9"},
            {14, R.mipmap.ic_pair_model_t1, R.string.add_device_gateway, "T1", 0, "T1"},
            {16, R.mipmap.ic_pair_model_b1, R.string.add_device_battery, "B1", 0, "B1"},
            {15, R.mipmap.ic_pair_model_b2, R.string.add_device_battery, "B2", 0, "B2"},
            {17, R.mipmap.ic_pair_model_b3, R.string.add_device_battery, "B3", 0, "B3"},
            {22, R.mipmap.ic_pair_model_d1, R.string.add_device_battery, "D1", 0, "D1"},
    };

    static {
        // Column order is type code, product name, type id, icon, old-device icon, vendor-specific
        // icon, matching the DeviceInfoDataBean constructor.
        final Object[][] deviceInfoData = new Object[][]{
                {"K3C", "K3", 1, R.mipmap.ic_model_k3, R.mipmap.ic_model_k3, R.mipmap.ic_model_k3},
                {"K3C", "K5", 2, R.mipmap.ic_model_k5, R.mipmap.ic_model_k3, R.mipmap.ic_model_k3},
                {"Q3S", "Q3S", 3, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3},
                {"Y5S", "Q3S", 4, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3},
                {"Y3C", "Q5", 5, R.mipmap.ic_model_q5, R.mipmap.ic_model_q5, R.mipmap.ic_model_q3},
                {"Y3C", "Q6", 6, R.mipmap.ic_model_q6, R.mipmap.ic_model_q5, R.mipmap.ic_model_q3},
                {"W5C", "W4", 7, R.mipmap.ic_model_w4, R.mipmap.ic_model_w4, R.mipmap.ic_model_w2},
                {"W5S", "W5", 8, R.mipmap.ic_model_w5, R.mipmap.ic_model_w5, R.mipmap.ic_model_w2},
                {"W5M", "W6", 29, R.mipmap.ic_model_w6, R.mipmap.ic_model_w6, R.mipmap.ic_model_w6},
                {"Q5S", "W9", 9, R.mipmap.ic_model_w9, R.mipmap.ic_model_w9, R.mipmap.ic_model_w9},
                {"B3C", "B2", 10, R.mipmap.ic_model_b2, R.mipmap.ic_model_b2, R.mipmap.ic_model_b1},
                {"G3C", "T1", 11, R.mipmap.ic_model_t1, R.mipmap.ic_model_t1, R.mipmap.ic_model_t1},
                {"B3C", "B1", 12, R.mipmap.ic_model_b1, R.mipmap.ic_model_b1, R.mipmap.ic_model_b1},
                {"B3C", "B3", 13, R.mipmap.ic_model_b3, R.mipmap.ic_model_b3, R.mipmap.ic_model_b3},
                {"Y5C", "", 14, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3},
                {"W5M", "", 15, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2},
                {"W5M", "W7", 29, R.mipmap.ic_model_w7, R.mipmap.ic_model_w7, R.mipmap.ic_model_w7},
                {"Q5S", "792", 16, R.mipmap.ic_model_w9, R.mipmap.ic_model_w9, R.mipmap.ic_model_w9},
                {"R3C", "D1", 27, R.mipmap.ic_model_d1, R.mipmap.ic_model_d1, R.mipmap.ic_model_d1},
                {"R3C", "830", 28, R.mipmap.ic_model_d_5, R.mipmap.ic_model_d_5, R.mipmap.ic_model_d_5},
                {"T3C", "FLC", 26, R.mipmap.ic_model_tyd, R.mipmap.ic_model_tyd, R.mipmap.ic_model_tyd},
                {"Y3C", "637", 17, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3},
                {"K3C", "705", 18, R.mipmap.ic_model_k3, R.mipmap.ic_model_k3, R.mipmap.ic_model_k3},
                {"Y3C", "634", 19, R.mipmap.ic_model_q5, R.mipmap.ic_model_q5, R.mipmap.ic_model_q5},
                {"Y3C", "H40", 20, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3},
                {"Y3C", "H20", 20, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3},
                {"W5M", "S40", 21, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2},
                {"W5M", "S50", 21, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2},
                {"W5M", "S60", 21, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2},
                {"K3C", "E3", 22, R.mipmap.ic_model_k3, R.mipmap.ic_model_k3, R.mipmap.ic_model_k3},
                {"Y3C", "T4", 23, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3, R.mipmap.ic_model_q3},
                {"W5S", "G4", 24, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2, R.mipmap.ic_model_w2},
                {"Q5C", "T8", 25, R.mipmap.ic_model_w9, R.mipmap.ic_model_w9, R.mipmap.ic_model_w9},
        };
        // Rows are appended in declaration order, which preserves the last-match-wins behaviour
        // the lookups depend on.
        int length = deviceInfoData.length;
        for (int i = 0; i < length; i ++) {
            Object[] item = deviceInfoData[i];
            deviceDataList.add(new DeviceInfoDataBean(item));
        }

        // Each pair model becomes a bean whose type is the key. A later model with the same type
        // replaces the earlier one through put.
        Object[][] pairModels = PairingManager.getPairModels();
        for (Object[] pairModel : pairModels) {
            AddDeviceInfoDataBean be = new AddDeviceInfoDataBean(pairModel);
            addDeviceDataList.put(be.type, be);
        }
        // Column order is vendor code, product-name prefix, category string resource. Prefixes are
        // matched with startsWith, not equality.
        final Object[][] deviceOriginInfoData = new Object[][]{
                {"WVC", "Q3S", R.string.add_device_ptz},
                {"WVC", "Q5", R.string.add_device_ptz},
                {"WVC", "Q6", R.string.add_device_ptz},
                {"WVC", "K3", R.string.add_device_ip},
                {"WVC", "K5", R.string.add_device_ip},
                {"WVC", "W4", R.string.add_device_outdoor},
                {"WVC", "W5", R.string.add_device_outdoor},
                {"WVC", "W6", R.string.add_device_outdoor},
                {"WVC", "W9", R.string.add_device_outdoor_ptz},
                {"WVC", "B3", R.string.add_device_battery},
                {"WVC", "W7", R.string.add_device_outdoor},
                {"AJC", "63", R.string.add_device_ptz},
                {"AJC", "JDPT", R.string.add_device_ptz},
                {"AJC", "70", R.string.add_device_ip},
                {"AJC", "JDKD", R.string.add_device_ip},
                {"AJC", "75", R.string.add_device_outdoor},
                {"AJC", "JDBC", R.string.add_device_outdoor},
                {"AJC", "79", R.string.add_device_outdoor_ptz},
                {"AJC", "80", R.string.add_device_battery},
                {"AJC", "830", R.string.common_doorbell},
                {"AJC", "FLC", R.string.add_garden_light},
                {"AJY", "63", R.string.add_device_ptz},
                {"AJY", "JDPT", R.string.add_device_ptz},
                {"AJY", "70", R.string.add_device_ip},
                {"AJY", "JDKD", R.string.add_device_ip},
                {"AJY", "75", R.string.add_device_outdoor},
                {"AJY", "JDBC", R.string.add_device_outdoor},
                {"AJY", "79", R.string.add_device_outdoor_ptz},
                {"AJY", "80", R.string.add_device_battery},
                {"AJY", "830", R.string.common_doorbell},
                {"AJY", "FLC", R.string.add_garden_light},
                {"FAM", "632", R.string.add_device_ptz},
                {"FAM", "634", R.string.add_device_ptz},
                {"FAM", "637", R.string.add_device_ptz},
                {"FAM", "705", R.string.add_device_ip},
                {"FAM", "758", R.string.add_device_outdoor},
                {"FAM", "801", R.string.add_device_battery},
                {"SPT", "H20", R.string.add_device_ptz},
                {"SPT", "H40", R.string.add_device_ptz},
                {"SPT", "S40", R.string.add_device_outdoor},
                {"SPT", "S50", R.string.add_device_outdoor},
                {"SPT", "S60", R.string.add_device_outdoor},
                {"HUG", "E3", R.string.add_device_ip},
                {"HUG", "T8", R.string.add_device_outdoor_ptz},
                {"HUG", "T4", R.string.add_device_ptz},
                {"HUG", "G4", R.string.add_device_outdoor},
                {"HGD", "637", R.string.add_device_ptz},
                {"HGD", "63", R.string.add_device_ip},
                {"HGD", "70", R.string.add_device_card},
                {"HGD", "75", R.string.add_device_outdoor},
                {"HGD", "79", R.string.add_device_outdoor_ptz}
        };
        // Appended in declaration order, so within one vendor a later prefix that also matches
        // overrides an earlier one in getOriginNameId.
        for (Object[] item : deviceOriginInfoData) {
            deviceOriginDataList.add(new DeviceOriginInfoBean(item));
        }

    }

    /**
     * Returns the shared SparseArray itself, so any change a caller makes is seen by every later
     * lookup.
     */
    public static SparseArray<AddDeviceInfoDataBean> getAddDeviceDataList() {
        return addDeviceDataList;
    }

    /**
     * Case-insensitive exact match on product name. The result is 0 when nothing matches or
     * prodName is empty, since the resource id starts at 0 and is only set on a match.
     */
    public static int getIconByProdName(String prodName) {
        int iconRes = 0;

        for (DeviceInfoDataBean deviceInfoDataBean : deviceDataList) {
            // An empty or null prodName skips every row, so the method returns 0 without calling
            // toUpperCase on null.
            if (TextUtils.isEmpty(prodName)) continue;
            // Each match overwrites iconRes. For example, "q3s" matches both the Q3S row and the
            // Y5S/Q3S row, and the later row supplies the icon. The gamma flavor uses iconRes; any
            // other flavor uses ajcDeviceIconRes.
            if (TextUtils.equals(prodName.toUpperCase(), deviceInfoDataBean.prodName.toUpperCase())) {
                iconRes = ApiConfig.isVendorGammaFlavor() ? deviceInfoDataBean.iconRes : deviceInfoDataBean.ajcDeviceIconRes;
            }
        }

        return iconRes;
    }

    /**
     * A null camera yields the localized unknown-device string. Otherwise the alias is used when
     * set, falling back to the raw device id.
     */
    public static String getNameByDevice(Camera camera) {
        if (camera == null) {
            return MainApplication.getInstance().getResources().getString(R.string.device_unknow);
        }
        String aliasName = camera.aliasName;
        return aliasName == null ? camera.deviceId : aliasName;
    }

    /**
     * Resolves the id through the application device cache. If the cache yields null,
     * getNameByDevice turns that into the unknown-device string.
     */
    public static String getNameById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return MainApplication.getInstance().getResources().getString(R.string.device_unknow);
        }
        return getNameByDevice(MainApplication.getInstance().getDeviceCache().get(deviceId));
    }

    /**
     * Finds the category label for prodName under the current vendor code, falling back to
     * Common_camera. prodName must not be null, because startsWith is called on it for every row
     * of the current vendor.
     */
    public static int getOriginNameId(String prodName) {
        int res = 0;
        for (DeviceOriginInfoBean deviceOriginInfoBean : deviceOriginDataList) {
            // Only rows whose vendor equals ApiConfig.vendorCode are considered, so the same
            // prefix can map to different labels per vendor.
            if (TextUtils.equals(deviceOriginInfoBean.vander, ApiConfig.vendorCode)) {
                // Prefix match, with the last hit kept. With vendor "AJC" and prodName "79X1",
                // only the "79" row matches, giving add_device_outdoor_ptz.
                if (prodName.startsWith(deviceOriginInfoBean.prodName)) {
                    res = deviceOriginInfoBean.originName;
                }
            }
        }
        // A resource id of 0 means no row matched, so the generic camera label is used.
        if (res == 0) {
            res = R.string.Common_camera;
        }
        return res;
    }

    /**
     * Looks only at the SPT vendor rows, whatever the current vendor code is, and returns the
     * first prefix hit as a resolved string. For example, "S50A" gives the add_device_outdoor
     * text. A null camera, an empty prodName or no hit gives the Common_camera text.
     */
    public static String getOriginNameResByDevice(Camera cam) {
        if (cam != null) {
            for (DeviceOriginInfoBean deviceOriginInfoBean : deviceOriginDataList) {
                if ("SPT".equals(deviceOriginInfoBean.vander)) {
                    if (!TextUtils.isEmpty(cam.prodName) && cam.prodName.startsWith(deviceOriginInfoBean.prodName)) {
                        return MainApplication.getInstance().getResources().getString(deviceOriginInfoBean.originName);
                    }
                }
            }
        }
        return MainApplication.getInstance().getResources().getString(R.string.Common_camera);
    }

    /**
     * Combines two scans in one pass: an exact product-name match and an exact type-code match,
     * both case-insensitive. A name match takes precedence over a type match, and ic_launcher is
     * used when neither matches.
     */
    public static int getIconByType(String prodName, String type) {
        int iconRes = 0;
        int iconTypeRes = 0;
        for (DeviceInfoDataBean deviceInfoDataBean : deviceDataList) {
            // The name match picks iconRes on the gamma flavor, otherwise ajcDeviceIconRes. The
            // last matching row wins.
            if (!TextUtils.isEmpty(prodName) && TextUtils.equals(prodName.toUpperCase(), deviceInfoDataBean.prodName.toUpperCase())) {
                iconRes = ApiConfig.isVendorGammaFlavor() ? deviceInfoDataBean.iconRes : deviceInfoDataBean.ajcDeviceIconRes;
            }
            // The type match picks oldDeviceIconRes on the gamma flavor, otherwise
            // ajcDeviceIconRes. Type codes repeat, so the last row decides. For example, type
            // "Y3C" with an unknown name ends on the T4 row, giving ic_model_q3.
            if (!TextUtils.isEmpty(type) && TextUtils.equals(type.toUpperCase(), deviceInfoDataBean.type.toUpperCase())) {
                iconTypeRes = ApiConfig.isVendorGammaFlavor() ? deviceInfoDataBean.oldDeviceIconRes : deviceInfoDataBean.ajcDeviceIconRes;
            }
        }

        // Example: prodName "Q6" with type "Y3C" on the gamma flavor returns the Q6 icon, because
        // a non-zero iconRes is kept over iconTypeRes.
        if (iconRes == 0 && iconTypeRes == 0) {
            iconRes = R.mipmap.ic_launcher;
        } else if (iconRes == 0) {
            iconRes = iconTypeRes;
        }

        return iconRes;
    }

    /**
     * Collects the type-code column into a new set on each call, so the 33 device rows collapse to
     * their 14 distinct type codes.
     */
    public static Set<String> getAllSupportDeviceMode() {
        Set<String> deviceModelSet = new HashSet<>();
        for (DeviceInfoDataBean infoDataBean : deviceDataList) {
            deviceModelSet.add(infoDataBean.type);
        }
        return deviceModelSet;
    }

    /**
     * Linear scan over the values for a bean whose type equals addType. It returns that bean's
     * prodName, which may itself be null, or null when no pairing model has that type.
     */
    public static String getProdNameByAddType(@BindType int addType) {
        // Iterates over the current size on each pass, so it reflects any change callers made
        // through getAddDeviceDataList.
        for (int i = 0; i < addDeviceDataList.size(); i++) {
            AddDeviceInfoDataBean bean = addDeviceDataList.valueAt(i);
            if (addType == bean.type) {
                return bean.prodName;
            }
        }
        return null;
    }

    public static boolean isSupport(String modelID) {
        boolean result = true;

        return result;
    }

    /**
     * Runtime-retained marker for int parameters that carry an add-type code. Nothing here checks
     * the value against the constants.
     */
    @Retention (RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    @interface BindType {

    }

    /**
     * One pairing-model row: add type, icon, title string, optional tip text or tip resource, and
     * product name.
     */
    public static class AddDeviceInfoDataBean {

        public int type;
        public int iconRes;
        public int tittle;
        public String tips;
        public int tipsRes;
        public String prodName;

        /**
         * Casts by column index. Rows must have at least six entries, with ints at indexes 0, 1, 2
         * and 4. A null there fails on unboxing, while the String columns 3 and 5 may be null.
         */
        public AddDeviceInfoDataBean(Object[] item) {
            type = ((int) item[0]);
            iconRes = ((int) item[1]);
            tittle = ((int) item[2]);
            tips = ((String) item[3]);
            tipsRes = ((int) item[4]);
            prodName = ((String) item[5]);
        }

    }

    /**
     * One device row. The type code comes first in the source table even though prodName is
     * declared first here.
     */
    public static class DeviceInfoDataBean {

        public String prodName;
        public String type;
        public int typeId;
        public int iconRes;
        public int oldDeviceIconRes;
        public int ajcDeviceIconRes;

        /**
         * Column 0 is the type code and column 1 the product name. The remaining four entries must
         * be non-null ints, or the unboxing cast throws.
         */
        public DeviceInfoDataBean(Object[] item) {
            type = ((String) item[0]);
            prodName = ((String) item[1]);
            typeId = ((int) item[2]);
            iconRes = ((int) item[3]);
            oldDeviceIconRes = ((int) item[4]);
            ajcDeviceIconRes = ((int) item[5]);
        }

    }

    /**
     * One vendor row: vendor code, product-name prefix and a category string resource id.
     */
    public static class DeviceOriginInfoBean {

        public String vander;
        public String prodName;
        public int originName;

        /**
         * Expects exactly the three-column vendor, prefix, string-resource layout of
         * deviceOriginInfoData. A non-int third entry throws a ClassCastException.
         */
        public DeviceOriginInfoBean(Object[] item) {
            vander = ((String) item[0]);
            prodName = ((String) item[1]);
            originName = ((int) item[2]);
        }

    }
}
