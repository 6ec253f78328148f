package net.jalvinex.wansviewplus.support.core.bean;

/** A live source handed out by the camera gateway. */
public class LiveSrcBean {
    public Stream stream;

    public static class Stream {
        public String localUrl;
    }
}
