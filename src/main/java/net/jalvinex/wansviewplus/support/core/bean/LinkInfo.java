package net.jalvinex.wansviewplus.support.core.bean;

/**
 * State of one P2P link (keyed by its connect id, the master id for cameras behind a gateway).
 * status: 0 idle, 1 connected, 2 connecting. An invalid link ignores native messages until reset.
 */
public class LinkInfo {
    private final String deviceId;
    private int connectType;
    private int status;
    private boolean valid;
    private MessageCallback connectCallback;

    public LinkInfo(String deviceId, MessageCallback callback) {
        this.deviceId = deviceId;
        reset(callback);
    }

    /** Starts the link over: connecting, valid, reporting to callback. */
    public void reset(MessageCallback callback) {
        connectCallback = callback;
        status = 2;
        valid = true;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getConnectType() {
        return connectType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public MessageCallback getConnectCallback() {
        return connectCallback;
    }

    public void setConnectCallback(MessageCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public interface MessageCallback {
        void onConnectSuccess(String deviceId, int type);

        void onConnectFail(String deviceId, int code);
    }

    public interface MessageAdvancedCallback extends MessageCallback {
        void onConnecting(String deviceId);
    }
}
