/*
 * Event that carries the id of one device, set in the constructor.
 */
package net.jalvinex.wansviewplus.event;

public class DeleteInvitationEvent {
    public String deviceId;

    public DeleteInvitationEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
