/*
 * Holds one floodlight auto-on policy in public fields; it is Serializable, so it can be written
 * out whole together with its src list.
 */
package net.jalvinex.wansviewplus.support.core.bean;

import java.io.Serializable;
import java.util.List;

/** Floodlight switched on by events (src, e.g. "action-detect") for duration seconds. */
public class AutoPolicy implements Serializable {
    public int enable;
    public int duration;
    public List<String> src;

    public AutoPolicy(int enable, int duration, List<String> src) {
        this.enable = enable;
        this.duration = duration;
        this.src = src;
    }

    @Override
    public String toString() {
        // Prints all three fields, e.g. AutoPolicy{enable=1, duration=30, src=[action-detect]}.
        return "AutoPolicy{enable=" + enable + ", duration=" + duration + ", src=" + src + '}';
    }
}
