package net.jalvinex.wansviewplus.event;

/** Type 0 drives the cloud tab's badge, type 1 the e-mail binding prompt. */
public class CloudBuyEvent {
    public boolean show;
    private int type;

    public CloudBuyEvent(boolean show) {
        this.show = show;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
