package net.jalvinex.wansviewplus.support.core.bean.device;

public class DeviceGeneralsBean {
    public String deviceId;
    /** When the device was activated (bound), ms. */
    public long activeTime;
}
