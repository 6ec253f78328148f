package net.jalvinex.wansviewplus;

import net.jalvinex.base.viewmodel.BaseCustomViewModel;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;

/** One device type on the add-device list: its bind type, title, icon and tips. */
public class AddDeviceViewModel extends BaseCustomViewModel {
    private final int bindType;
    private String tittle;
    private int iconRes;
    private String tips;

    /** Title, icon and tips of the type from the add-device table of DeviceInfoDictionary. */
    public AddDeviceViewModel(int bindType) {
        this.bindType = bindType;
        DeviceInfoDictionary.AddDeviceInfoDataBean bean = DeviceInfoDictionary.getAddDeviceDataList().get(bindType);
        if (bean != null) {
            MainApplication app = MainApplication.getInstance();
            tittle = app.getString(bean.tittle);
            iconRes = bean.iconRes;
            tips = bean.tips != null ? bean.tips : app.getString(bean.tipsRes);
        }
    }

    /** A type shown under a model name (one flavour's list; its flag and video link are not read). */
    public AddDeviceViewModel(int bindType, String name, boolean flag, String videoUrl) {
        this(bindType);
        this.tittle = name;
    }

    public int getBindType() {
        return bindType;
    }

    public String getTittle() {
        return tittle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTips() {
        return tips;
    }
}
