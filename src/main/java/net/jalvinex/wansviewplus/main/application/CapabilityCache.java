/*
 * Maps camera model names to their capability records, filled by addCapabilities and read by
 * getCapability, both synchronized.
 */
package net.jalvinex.wansviewplus.main.application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean;

/** What each camera model can do, as the start-up answer lists it. */
public class CapabilityCache {
    private final Map<String, CapabilityBean> capabilities = new HashMap<>();

    public synchronized void addCapabilities(List<CapabilityBean> list) {
        if (list == null) {
            return;
        }
        for (CapabilityBean capability : list) {
            // A later record for the same model replaces the earlier one; models absent from the
            // list keep their old record.
            capabilities.put(capability.model, capability);
        }
    }

    public synchronized CapabilityBean getCapability(String model) {
        // Gives null for a model never added.
        return capabilities.get(model);
    }
}
