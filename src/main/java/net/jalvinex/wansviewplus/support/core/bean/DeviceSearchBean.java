package net.jalvinex.wansviewplus.support.core.bean;

import java.io.Serializable;

/** A camera found by the LAN search. */
public class DeviceSearchBean implements Serializable {
    public String szProductName;
    public String deviceModel;
    public String szDeviceID;

    public String getDeviceID() {
        return szDeviceID;
    }
}
