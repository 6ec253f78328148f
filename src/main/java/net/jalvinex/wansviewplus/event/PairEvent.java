/*
 * Event that reports whether a pairing succeeded, along with an integer pair type.
 */
package net.jalvinex.wansviewplus.event;

public class PairEvent {
    public boolean success;
    public int pairType;

    public PairEvent(boolean success, int pairType) {
        this.success = success;
        this.pairType = pairType;
    }
}
