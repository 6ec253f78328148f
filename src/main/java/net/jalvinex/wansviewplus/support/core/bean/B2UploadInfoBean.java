package net.jalvinex.wansviewplus.support.core.bean;

/** Where an uploaded view-angle picture goes: resourceId/viewAngle.png in storageMode storage. */
public class B2UploadInfoBean {
    public String resourceId;
    public int viewAngle;
    public String storageMode;
}
