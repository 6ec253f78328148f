package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;

/** A system message; its first act (tags "app": in-app link, else a web url) is what a tap opens. */
public class SystemMsgBean {
    public String title;
    public String content;
    public List<Image> images;
    public List<Act> acts;
    /** ms */
    public long cts;

    public static class Image {
        public String url;
    }

    public static class Act {
        public String tags;
        public String url;
    }
}
