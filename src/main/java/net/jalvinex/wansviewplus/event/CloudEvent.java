package net.jalvinex.wansviewplus.event;

/** Opens home tab position, then hands subPosition (a CloudEventConstants value) to the tab. */
public class CloudEvent {
    public int position;
    public int subPosition;

    public CloudEvent(int position, int subPosition) {
        this.position = position;
        this.subPosition = subPosition;
    }
}
