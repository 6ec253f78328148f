package net.jalvinex.wansviewplus.event;

/** A device-share link: its share id, the shared device and who sent it. */
public class DeviceLinkEvent {
    public String shareId;
    public String deviceId;
    public String sender;

    public DeviceLinkEvent(String shareId, String deviceId, String sender) {
        this.shareId = shareId;
        this.deviceId = deviceId;
        this.sender = sender;
    }
}
