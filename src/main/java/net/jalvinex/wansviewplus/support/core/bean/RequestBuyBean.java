package net.jalvinex.wansviewplus.support.core.bean;

/** Answer to a new order; callers only need the success of the call. */
public class RequestBuyBean {
}
