package net.jalvinex.wansviewplus.support.core.bean;

import java.util.LinkedHashMap;

/**
 * What a camera model can do (start-up "modeCapabilities", one per model). Flags are 1 = yes.
 * videoQualities maps a quality name (sd, hd, fhd, 2k) to its stream index;
 * networkConfigs lists the ways to put the model on the network ("qr", "eth", ...).
 */
public class CapabilityBean {
    public String model;
    public int privateLive;
    public int ptz;
    public int focus;
    public int zoom;
    public int fullDuplex;
    public int remoteTf;
    public int whiteLight;
    public int floodlight;
    public int floodlightBrightCtrl;
    public int siren;
    public int mic;
    public int speaker;
    public int autoTrack;
    public LinkedHashMap<String, Integer> videoQualities;
    public String[] networkConfigs;

    public boolean isSupportPrivateLive() {
        return privateLive == 1;
    }

    public boolean isSupportFloodlight() {
        return floodlight == 1;
    }

    public boolean isSupportFloodlightBrightCtrl() {
        return floodlightBrightCtrl == 1;
    }

    public boolean isSupportSiren() {
        return siren == 1;
    }

    public LinkedHashMap<String, Integer> getVideoQualities() {
        return videoQualities;
    }

    public String[] getNetworkConfigs() {
        return networkConfigs;
    }
}
