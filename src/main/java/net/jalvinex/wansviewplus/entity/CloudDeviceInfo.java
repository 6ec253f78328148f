package net.jalvinex.wansviewplus.entity;

/** A camera offered for a cloud order: whether the user picked it, or it is in an order already. */
public class CloudDeviceInfo {
    public String deviceId;
    public boolean isSelected;
    public boolean hasAdded;
}
