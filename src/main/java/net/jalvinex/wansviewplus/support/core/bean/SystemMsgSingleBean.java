/*
 * Wraps a single system message under the message field.
 */
package net.jalvinex.wansviewplus.support.core.bean;

public class SystemMsgSingleBean {
    public SystemMsgBean message;
}
