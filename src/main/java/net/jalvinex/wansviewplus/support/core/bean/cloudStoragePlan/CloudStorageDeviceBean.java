package net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan;

import java.io.Serializable;

/** A device bound to a cloud-storage order. */
public class CloudStorageDeviceBean implements Serializable {
    public String did;
}
