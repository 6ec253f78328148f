package net.jalvinex.wansviewplus.support.core.bean;

/** A device as the web module's getUserInfo command sees it. */
public class CmdDeviceInfoBean {
    public String deviceId;
    public int deviceType;
    public int conStatus;
    public int conType;

    public CmdDeviceInfoBean(String deviceId, int deviceType, int conStatus, int conType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.conStatus = conStatus;
        this.conType = conType;
    }
}
