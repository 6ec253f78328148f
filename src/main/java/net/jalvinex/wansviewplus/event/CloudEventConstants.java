package net.jalvinex.wansviewplus.event;

/** What the cloud tab should open; posted sticky by the home screen with the chosen value. */
public class CloudEventConstants {
    public static final int CLOUD_JOIN = 1;
    public static final int JOIN_CLOUD = CLOUD_JOIN;
    public static final int SUBSCRIBE_CLOUD = 2;
    public static final int SUBSCRIBE = SUBSCRIBE_CLOUD;

    public int subPosition;

    public CloudEventConstants(int subPosition) {
        this.subPosition = subPosition;
    }
}
