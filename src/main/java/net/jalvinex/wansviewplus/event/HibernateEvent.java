/*
 * Event that pairs a device id with an integer state, both public fields.
 */
package net.jalvinex.wansviewplus.event;

public class HibernateEvent {
    public String deviceId;
    public int state;

    public HibernateEvent(String deviceId, int state) {
        this.deviceId = deviceId;
        this.state = state;
    }
}
