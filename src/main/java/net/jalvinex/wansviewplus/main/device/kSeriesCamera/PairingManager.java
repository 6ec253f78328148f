/*
 * Holds the image resources for each screen of the device pairing flow in one process-wide
 * instance, chosen by a model type. getModelType maps a model or device name to a type, and the
 * rows of pairModels carry the same types in their first column. setPairType fills the public page
 * fields with the image set for a type so the pairing screens can read them. setPairType must run
 * before the fields are read, since until then they are null.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.content.Context;
import android.text.TextUtils;

import net.jalvinex.septekon.R;

public class PairingManager {
    public WayPage wayPage;
    public IntValueStore powerPage;
    public IntValueEntry wifiWayPage;//线上配网
    public IntValueTag scanPage;//扫描
    public IntValueToken waitingPage;//jiazai
    public IntValueBox failurePage;//失败
    public IntValueRef notFlashingPage;//未闪烁
    public IntValueCase powerOnPage;//通电
    public IntValueBag softWayPage;
    public IntValueWrapper cablePowerPage;
    public IntValueSlot cableWaitingPage;
    public IntValueCell cableFailurePage;
    public IntValueHolder successPage;
    public IntValueCarrier cableSuccessPage;

    private int currentType;

    private boolean loaded = false;
    private Context appContext;
    private static PairingManager instance;
    /**
     * Each row starts with a model type as returned by getModelType, followed by an icon, a name
     * string, null, a tips string and null.
     */
    private static final Object[][] pairModels = {
            {2, R.mipmap.ic_pair_model_7, R.string.add_device_ptz,
                    null, R.string.add_device_wifi_tips, null},
            {4, R.mipmap.ic_pair_model_3, R.string.add_device_outdoor,
                    null, R.string.add_device_tips, null}};

    public static Object[][] getPairModels() {
        return pairModels;
    }

    /**
     * The model name wins over the device name: a model name "H1" gives 2 and "S1" gives 4
     * whatever the device name is. With no usable model name, a device name starting with "w5"
     * gives 4, and every other case, including an empty name, gives 2. Matching ignores case.
     */
    public static int getModelType(String deviceName, String modelName) {
        if (!TextUtils.isEmpty(modelName)) {
            String model = modelName.toLowerCase();
            if (model.startsWith("h")) {
                return 2;
            } else if (model.startsWith("s")) {
                return 4;
            }
        }

        if (TextUtils.isEmpty(deviceName)) {
            return 2;
        }

        String name = deviceName.toLowerCase();
        if (name.startsWith("y3")) {
            return 2;
        } else if (name.startsWith("w5")) {
            return 4;
        }

        return 2;
    }

    /**
     * Creates the instance on the first call; later calls ignore their context. Only the
     * application context is kept, so the static instance holds no Activity.
     */
    public static PairingManager getInstance(Context context) {
        if (instance == null) {
            instance = new PairingManager(context);
        }
        return instance;
    }

    private PairingManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void setPairType(int type) {
        // A repeat call for the type already loaded returns at once, keeping the same page
        // objects.
        if (loaded && currentType == type) {
            return;
        }
        currentType = type;
        loaded = true;
        if (type == 2) {
            wayPage = new WayPage(R.mipmap.ic_pair_way_wifi_q, 0, R.mipmap.ic_pair_way_soft_q);
            powerPage = new IntValueStore(R.mipmap.ic_pair_power_on_q);
            wifiWayPage = new IntValueEntry(R.mipmap.ic_pair_way_wifi_q);
            scanPage = new IntValueTag(R.mipmap.ic_pair_scan_q);
            waitingPage = new IntValueToken(R.mipmap.ic_pair_waitting_q);
            failurePage = new IntValueBox(R.mipmap.ic_pair_failure_q);
            successPage = new IntValueHolder(R.mipmap.ic_pair_success_q);
            notFlashingPage = new IntValueRef(R.mipmap.ic_pair_not_flashing_q);
            powerOnPage = new IntValueCase(R.mipmap.ic_pair_power_on_q);
            softWayPage = new IntValueBag(R.mipmap.ic_pair_way_soft_q);
        } else if (type == 4 || type == 41) {
            // Types 4 and 41 share one image set and are the only types that also fill the four
            // cable page fields. A later switch to type 2 leaves those cable fields as they were.
            wayPage = new WayPage(R.mipmap.ic_pair_way_wifi_w, R.mipmap.ic_pair_way_cable_w, R.mipmap.ic_pair_way_soft_w4);
            powerPage = new IntValueStore(R.mipmap.ic_pair_power_on_w);
            wifiWayPage = new IntValueEntry(R.mipmap.ic_pair_way_wifi_w);
            scanPage = new IntValueTag(R.mipmap.ic_pair_scan_w);
            waitingPage = new IntValueToken(R.mipmap.ic_pair_waitting_w);
            failurePage = new IntValueBox(R.mipmap.ic_pair_failure_w);
            successPage = new IntValueHolder(R.mipmap.ic_pair_success_w);
            notFlashingPage = new IntValueRef(R.mipmap.ic_pair_not_flashing_w);
            powerOnPage = new IntValueCase(R.mipmap.ic_pair_power_on_w);
            softWayPage = new IntValueBag(R.mipmap.ic_pair_way_soft_w4);
            cablePowerPage = new IntValueWrapper(R.mipmap.ic_pair_power_on_w_cable);
            cableWaitingPage = new IntValueSlot(R.mipmap.ic_pair_waitting_w);
            cableFailurePage = new IntValueCell(R.mipmap.ic_pair_failure_w);
            cableSuccessPage = new IntValueCarrier(R.mipmap.ic_pair_success_w);
        } else if (failurePage == null) {
            // Nothing loaded yet: the pages of the fallback model type 2 (as in getModelType).
            setPairType(2);
            // Restores the requested type after the recursive call set it to 2, so the next call
            // with this same type returns early. Once any pages exist, an unknown type leaves them
            // untouched.
            currentType = type;
        }
    }
}
