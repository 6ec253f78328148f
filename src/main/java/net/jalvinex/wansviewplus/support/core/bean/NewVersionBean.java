package net.jalvinex.wansviewplus.support.core.bean;

/** A camera firmware update on offer. */
public class NewVersionBean {
    public String releaseNoteUrl;
}
