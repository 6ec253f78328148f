/*
 * Event that pairs an int type with a visibility flag. The flag is final and can only be read
 * through isVisible.
 */
package net.jalvinex.wansviewplus.event;

public class CloudVisibilityEvent {
    public int type;
    private final boolean visible;

    public CloudVisibilityEvent(int type, boolean visible) {
        this.type = type;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
