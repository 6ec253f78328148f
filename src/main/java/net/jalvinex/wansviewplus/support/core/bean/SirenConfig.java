/*
 * Holds a siren's toggle text and its event-driven policy, whose enable flag and source list are
 * kept as text values. Both fields can be replaced through the setters. Like FloodLightConfig, the
 * object is Serializable so it can be passed around whole.
 */
package net.jalvinex.wansviewplus.support.core.bean;

import java.io.Serializable;
import java.util.List;

/** Siren state: toggle "on"/"off" and the event-driven policy (enable "1"/"0"). */
public class SirenConfig implements Serializable {
    /**
     * Kept as raw text and set as any string, unlike FloodLightConfig, which turns its toggle into
     * a boolean.
     */
    private String toggle;
    private AutoPolicy autoPolicy;

    public SirenConfig(String toggle, AutoPolicy autoPolicy) {
        this.toggle = toggle;
        this.autoPolicy = autoPolicy;
    }

    public String getToggle() {
        return toggle;
    }

    public void setToggle(String toggle) {
        this.toggle = toggle;
    }

    public AutoPolicy getAutoPolicy() {
        return autoPolicy;
    }

    public void setAutoPolicy(AutoPolicy autoPolicy) {
        this.autoPolicy = autoPolicy;
    }

    /**
     * Nested policy type whose enable flag is the text "1" or "0", not the int that
     * FloodLightConfig compares.
     */
    public static class AutoPolicy implements Serializable {
        private String enable;
        /**
         * Set only through the constructor; there is no getter or setter for it here.
         */
        private List<String> src;

        public AutoPolicy(String enable, List<String> src) {
            this.enable = enable;
            this.src = src;
        }

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }
    }
}
