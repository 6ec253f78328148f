package net.jalvinex.wansviewplus.support.core.bean;

/** The camera's network section (netLinkType "wifi" or "eth"; wifiSignal 0..100 as text). */
public class NetworkInfoBean {
    public String localIp;
    public String localDirectProbeUrl;
    public String wlanMac;
    public String ethMac;
    public String wanIp;
    public String netLinkType;
    public String wifiRssi;
    public String wifiSignal;
}
