/*
 * Top-level start-up payload grouping the app config, version info, advertisement entries and
 * per-model capability lists. The fields are plain public references with no defaults, so each may
 * be null until set.
 */
package net.jalvinex.wansviewplus.support.core.bean.start;

import java.util.List;

import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean;
import net.jalvinex.wansviewplus.support.core.bean.advertise.AdvertisementBean;

public class AppStartUpBean {
    public AppConfigBean appConfig;
    public AppVersionBean appVersion;
    public List<AdvertisementBean> appActivity;
    public List<CapabilityBean> modeCapabilities;
}
