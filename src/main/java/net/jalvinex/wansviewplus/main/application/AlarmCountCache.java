/*
 * Holds the device ids found in the latest alarm list; setAlarmTime replaces the whole set and
 * hasUnread tests membership, both under the cache's lock.
 */
package net.jalvinex.wansviewplus.main.application;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;

/** The devices with unseen alarms, as the last alarm survey reported them. */
public class AlarmCountCache {
    private final Set<String> devicesWithAlarms = new HashSet<>();

    public synchronized void setAlarmTime(List<AlarmBean> alarms) {
        // Cleared first, so a device missing from the new list reads as having no unread alarm.
        devicesWithAlarms.clear();
        for (AlarmBean alarm : alarms) {
            devicesWithAlarms.add(alarm.did);
        }
    }

    public synchronized boolean hasUnread(String deviceId) {
        return devicesWithAlarms.contains(deviceId);
    }
}
