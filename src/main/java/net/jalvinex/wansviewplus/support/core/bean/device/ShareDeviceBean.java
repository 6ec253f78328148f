package net.jalvinex.wansviewplus.support.core.bean.device;

/** One share of a device: sent to receiverName (receiverType "email", "phone" or "ally"). */
public class ShareDeviceBean {
    public String deviceId;
    public String inviteCode;
    public String senderName;
    public String receiverName;
    public String receiverType;
    /** "0": not accepted yet. */
    public String rcvStatus;
    /** The invitation link to hand on. */
    public String url;
}
