/*
 * Gson target that holds a list of AlarmBean under the key alarms.
 */
package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;

public class AlarmListBean {
    public List<AlarmBean> alarms;
}
