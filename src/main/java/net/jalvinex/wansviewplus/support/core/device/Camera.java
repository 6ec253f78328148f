/*
 * Holds the cached state of one account device: identity and status codes, optional config
 * sections, and service URLs that callers store through setters. The boolean methods turn the
 * numeric codes into decisions, so callers ask isOnline, isBatteryCamera or hasPtz instead of
 * comparing codes. deviceType and master together decide whether a device is an IPC, a
 * gateway-attached camera or a stand-alone battery camera. capability drives the feature checks
 * and the stream quality lookups, which fall back to false, 1 or null when capability is missing.
 */
package net.jalvinex.wansviewplus.support.core.device;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import net.jalvinex.wansviewplus.support.core.bean.ActionDetectBean;
import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean;
import net.jalvinex.wansviewplus.support.core.bean.FloodLightConfig;
import net.jalvinex.wansviewplus.support.core.bean.LivePolicyBean;
import net.jalvinex.wansviewplus.support.core.bean.NetworkInfoBean;
import net.jalvinex.wansviewplus.support.core.bean.SirenConfig;
import net.jalvinex.wansviewplus.support.core.bean.ViewAnglesBean;

/**
 * One device of the account as the app caches it: the device-list entry merged with the
 * gateway's info sections and the per-device service URLs.
 * deviceType: 3 battery camera behind a gateway, 4 battery camera, 6 doorbell, 8 gateway.
 * onlineStatus: 1 offline, 2 online, 4 upgrading, 8 off. conType: 0 own, 1 shared;
 * conStatus 1 = share valid. refreshStatus: 0 connecting, 1 link up, 2 ready.
 */
public class Camera {
    public String deviceId;
    public String aliasName;
    public String prodName;
    public int deviceType;
    public String deviceMode;
    public String vendorCode;
    public String master;
    public String masterUid;
    public List<String> slaves;
    public String accessKey;
    public int onlineStatus;
    public int refreshStatus;
    public int conType;
    public int conStatus;
    public String lastPingTime;
    public String snapshotUrl;
    public String lightMode;
    public String nightMode;
    public String remoteAddr;
    public int wifiSignal;
    public int batteryCapacity;
    public String chargeStatus;
    public String fwNewVersion;
    public String stunServers;
    public boolean isPushSetting;

    public CapabilityBean capability;
    public LivePolicyBean livePolicy;
    public NetworkInfoBean networkConfig;
    public AudioConfig audioConfig;
    public PictureConfig pictureConfig;
    public TfcardConfig tfcardConfig;
    public HibernateConfig hibernateConfig;
    public CloudStorConfig cloudStorConfig;
    public ActionDetectBean actionDetectConfig;
    public FloodLightConfig floodlightConfig;
    public SirenConfig sirenConfig;
    public TimeConfig timeConfig;
    public ViewAnglesBean viewAnglesConfig;

    /**
     * Service URLs are private and set only through their setters; the dev-prefixed pair is kept
     * apart from gatewayUrl and emcUrl.
     */
    private String gatewayUrl;
    private String cloudStorUrl;
    private String emcUrl;
    private String devGatewayUrl;
    private String devEmcUrl;
    /**
     * Stays 0 until setCurrentTalkMode is called.
     */
    private int currentTalkMode;

    public boolean isOnline() {
        return onlineStatus == 2;
    }

    public boolean isOffline() {
        // onlineStatus 4 and 8 are neither online nor offline here, so isOnline and isOffline can
        // both be false at once.
        return onlineStatus == 1;
    }

    public boolean isShare() {
        return conType == 1;
    }

    public boolean isVaild() {
        // Checks conStatus alone and does not look at conType.
        return conStatus == 1;
    }

    public boolean isBatteryCamera() {
        // A gateway (8) is not a battery camera, while types 3, 4 and 6 all pass, so a doorbell is
        // also battery-family.
        return deviceType == 3 || deviceType == 4 || deviceType == 6;
    }

    public boolean isRing() {
        return deviceType == 6;
    }

    public boolean isIPC() {
        // Everything that is neither battery-family nor a gateway counts as an IPC, including
        // unlisted values such as 0 for a field never set.
        return !isBatteryCamera() && deviceType != 8;
    }

    /** A camera that reaches the cloud through its gateway (master). */
    public boolean isMultipleCamera() {
        // Decided by the master field alone, not by deviceType, so any device with a non-empty
        // master counts, whatever its type.
        return !TextUtils.isEmpty(master);
    }

    /** A battery camera that connects by itself, without a gateway. */
    public boolean isSingleCamera() {
        // For example, deviceType 4 with an empty master is single, while deviceType 3 with master
        // set is not.
        return isBatteryCamera() && !isMultipleCamera();
    }

    /** Battery-family devices use the service paths that carry their deviceType. */
    public boolean isNeedChangeUrl() {
        // Gives the same answer as isBatteryCamera for every deviceType.
        return isBatteryCamera();
    }

    public boolean hasPtz() {
        // A capability flag counts only when it is exactly 1; any other value, or a missing
        // capability, means not supported. The checks below follow the same rule.
        return capability != null && capability.ptz == 1;
    }

    public boolean isSupportFocus() {
        return capability != null && capability.focus == 1;
    }

    public boolean isSupportZoom() {
        return capability != null && capability.zoom == 1;
    }

    public boolean isSupportFullDuplex() {
        return capability != null && capability.fullDuplex == 1;
    }

    public boolean isSupportRemoteTf() {
        return capability != null && capability.remoteTf == 1;
    }

    public boolean isSupportWhiteLightCtrl() {
        return capability != null && capability.whiteLight == 1;
    }

    public boolean isShowTfCardTab() {
        // Only checks that the section exists, so a card in status 1 still shows the tab.
        return tfcardConfig != null;
    }

    public boolean isCloudInService() {
        // expireAt is compared with the current time in milliseconds. 0 or any past time gives
        // false, as does a missing section.
        return cloudStorConfig != null && cloudStorConfig.expireAt > System.currentTimeMillis();
    }

    public boolean hasFwNewVersion() {
        // Any non-empty fwNewVersion counts as an update; it is not compared with a current
        // version.
        return !TextUtils.isEmpty(fwNewVersion);
    }

    public String getStunServers() {
        return stunServers;
    }

    /** The highest stream index the camera offers (1 when it lists none). */
    public int getCurrentQuality() {
        // Starts at 1 and keeps the largest stream index among the map values. For example, {sd=1,
        // hd=2, fhd=3} gives 3, while an empty map or values all below 1 gives 1.
        int quality = 1;
        if (capability != null && capability.getVideoQualities() != null) {
            for (int q : capability.getVideoQualities().values()) {
                if (q > quality) quality = q;
            }
        }
        return quality;
    }

    /** The quality name (sd, hd, fhd, 2k) of a stream index, or null. */
    public String getCurrentQuality(int streamIndex) {
        // Reverse lookup on the same map: returns the first key whose value equals streamIndex.
        // With {sd=1, hd=2}, index 2 gives hd and index 5 gives null.
        if (capability == null || capability.getVideoQualities() == null) return null;
        for (Map.Entry<String, Integer> e : capability.getVideoQualities().entrySet()) {
            // Null values are skipped before the unboxed comparison; if two keys share an index,
            // the map's iteration order picks the result.
            if (e.getValue() != null && e.getValue() == streamIndex) return e.getKey();
        }
        return null;
    }

    public int getCurrentTalkMode() {
        return currentTalkMode;
    }

    public void setCurrentTalkMode(int currentTalkMode) {
        this.currentTalkMode = currentTalkMode;
    }

    public TimeConfig getTimeConfig() {
        return timeConfig;
    }

    public ViewAnglesBean getViewAnglesConfig() {
        return viewAnglesConfig;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getCloudStorUrl() {
        return cloudStorUrl;
    }

    public void setCloudStorUrl(String cloudStorUrl) {
        this.cloudStorUrl = cloudStorUrl;
    }

    public String getEmcUrl() {
        return emcUrl;
    }

    public void setEmcUrl(String emcUrl) {
        this.emcUrl = emcUrl;
    }

    public String getDevGatewayUrl() {
        return devGatewayUrl;
    }

    public void setDevGatewayUrl(String devGatewayUrl) {
        this.devGatewayUrl = devGatewayUrl;
    }

    public String getDevEmcUrl() {
        return devEmcUrl;
    }

    public void setDevEmcUrl(String devEmcUrl) {
        this.devEmcUrl = devEmcUrl;
    }

    public static class AudioConfig {
        public String micEnable;
        public String speakerVolume;
    }

    public static class PictureConfig {
        public int brightness;
    }

    /** status: 1 no card, 2 ready, 4 deleting, 5 formatting, 6 bad file system. */
    public static class TfcardConfig {
        public int status;
    }

    public static class HibernateConfig {
        public int enable;
    }

    public static class CloudStorConfig {
        public String enable;
        /** End of the cloud service, ms. */
        public long expireAt;
    }

    public static class TimeConfig {
        public String tzName;
        public String tzValue;

        public String getTzName() {
            return tzName;
        }

        public String getTzValue() {
            return tzValue;
        }
    }
}
