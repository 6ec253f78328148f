package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;

/** The camera gateway's fetch-infos answer: one info per asked device. */
public class DevicesInfosBean {
    public List<DeviceInfoBean> infos;

    public static class DeviceInfoBean {
        public String did;
        public Info info;
    }

    public static class Info {
        public Base base;
    }

    public static class Base {
        public String deviceId;
        /** "1" offline, "2" online. */
        public String onlineStatus;
        public String snapshotUrl;
    }
}
