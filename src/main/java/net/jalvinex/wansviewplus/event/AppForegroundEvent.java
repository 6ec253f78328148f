package net.jalvinex.wansviewplus.event;

/** An empty message asks for a token refresh; any other message is shown on logout. */
public class AppForegroundEvent {
    public String message;

    public AppForegroundEvent(String message) {
        this.message = message;
    }
}
