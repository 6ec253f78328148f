package net.jalvinex.wansviewplus.support.core.bean;

import java.io.Serializable;
import java.util.List;

/** Recorded event groups (cloud or SD card) of a day. */
public class GroupListBean {
    public List<GroupInfo> groups;

    public static class GroupInfo implements Serializable {
        public String groupId;
        public String did;
        /** ms */
        public long tsStart;
        public long tsEnd;
        public String m3u8Url;
        /** First picture of the group (cover). */
        public String intraPicture;
    }
}
