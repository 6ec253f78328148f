/*
 * Wraps a list of system messages under the messages field.
 */
package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;

public class SystemMsgJsonBean {
    public List<SystemMsgBean> messages;
}
