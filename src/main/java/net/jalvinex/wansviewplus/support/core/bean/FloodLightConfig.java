/*
 * Holds a floodlight's on/off state, brightness, optional event-driven policy and list of timed
 * lighting periods. The on/off state is kept as the text "on" or "off" and shown to callers as a
 * boolean, while the two policy checks reduce the nested data to simple flags. A screen can read
 * these flags, change fields through the setters and hand the object back whole, since it is
 * Serializable.
 */
package net.jalvinex.wansviewplus.support.core.bean;

import java.io.Serializable;
import java.util.List;

/** Floodlight state: toggle "on"/"off", brightness, event-driven and timed lighting. */
public class FloodLightConfig implements Serializable {
    /**
     * Raw toggle text; isToggle counts only an exact "on", so null or any other value reads as
     * off.
     */
    private String toggle;
    private int brightness;
    private AutoPolicy autoPolicy;
    private List<FloodLightTimePolicies> timePolicies;

    public FloodLightConfig(String toggle, int brightness, AutoPolicy autoPolicy, List<FloodLightTimePolicies> timePolicies) {
        this.toggle = toggle;
        this.brightness = brightness;
        this.autoPolicy = autoPolicy;
        this.timePolicies = timePolicies;
    }

    public boolean isToggle() {
        return "on".equals(toggle);
    }

    /**
     * Always writes one of the two strings that isToggle recognises.
     */
    public void setToggle(boolean on) {
        toggle = on ? "on" : "off";
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public AutoPolicy getAutoPolicy() {
        return autoPolicy;
    }

    /**
     * False when no auto policy is set; otherwise only an enable value of exactly 1 counts as on.
     */
    public boolean isAutoPolicyEnable() {
        return autoPolicy != null && autoPolicy.enable == 1;
    }

    /** True when any lighting period is enabled. */
    public boolean isTimePolicyEnable() {
        // A null list gives false, and the loop returns at the first period whose enable is 1.
        if (timePolicies != null) {
            for (FloodLightTimePolicies tp : timePolicies) {
                if (tp.getEnable() == 1) return true;
            }
        }
        return false;
    }

    public List<FloodLightTimePolicies> getTimePolicies() {
        return timePolicies;
    }

    /**
     * Stores the given list itself, so later changes made to that list show through here.
     */
    public void setTimePolicies(List<FloodLightTimePolicies> timePolicies) {
        this.timePolicies = timePolicies;
    }

    @Override
    public String toString() {
        return "FloodLightConfig{toggle=" + toggle + ", brightness=" + brightness + ", autoPolicy=" + autoPolicy + ", timePolicies=" + timePolicies + '}';
    }
}
