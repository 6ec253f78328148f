package net.jalvinex.wansviewplus.support.core.bean.device;

import java.util.List;

import net.jalvinex.wansviewplus.support.core.device.Camera;

/** The account's device list: the devices, their general (activation) data and the pinned ids. */
public class DeviceListBean {
    public List<Camera> conDevices;
    public List<DeviceGeneralsBean> devGenerals;
    public List<String> pinners;
}
