package net.jalvinex.wansviewplus.support.core.bean;

/** Read state of the system messages; callers only need the success of the call. */
public class SystemMsgStatusBean {
}
