package net.jalvinex.wansviewplus.support.core.bean;

/** Answer to a new order in the China store; callers only need the success of the call. */
public class RequestBuyCnBean {
}
