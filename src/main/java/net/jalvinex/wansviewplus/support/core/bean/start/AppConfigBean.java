/*
 * Holds the app-wide settings block of the start-up response, reached through
 * AppStartUpBean.appConfig: mostly service and web page URLs plus a few feature and region
 * strings. Nothing here validates or defaults them.
 */
package net.jalvinex.wansviewplus.support.core.bean.start;

public class AppConfigBean {
    public String wanIp;
    public String uacUrl;
    public String capUrl;
    public String emcPortalUrl;
    public String storePortalUrl;
    public String storePortalWebUrl;
    public String agreementUrl;
    public String privacyUrl;
    public String cloudStorAgreementUrl;
    public String faqUrl;
    public String faqv2Url;
    public String lanDiscoVendorCodes;
    public String mallUrl;
    /** "0" disables WebRTC live view. */
    public String webrtcEnable;
    public String mktCountryCodes;
    public String country;
}
