package net.jalvinex.wansviewplus.support.core.bean;

/** Result of accepting a share invitation; callers only need the success of the call. */
public class ShareResultBean {
}
