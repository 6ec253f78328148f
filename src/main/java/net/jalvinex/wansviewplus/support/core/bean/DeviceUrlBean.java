package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;
import java.util.Map;

/** Per-device service URLs (dev-config answer). */
public class DeviceUrlBean {
    public List<UrlInfo> devices;

    public static class UrlInfo {
        public String deviceId;
        public String appGatewayUrl;
        public String appCloudStorUrl;
        public String appEmcUrl;
        public String devGatewayUrl;
        public String devEmcUrl;
        /** "<deviceType>.appGatewayUrl" -> gateway of the sub-devices of that type. */
        public Map<String, String> subDevConfigs;
    }
}
