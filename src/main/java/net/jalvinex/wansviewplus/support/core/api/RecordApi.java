/*
 * Abstract contract for querying recording dates and groups and removing a group range at a
 * caller-supplied URL. Results come back through ResultCallback, and CloudRecordApi implements it
 * with per-camera URL selection added.
 */
package net.jalvinex.wansviewplus.support.core.api;

import java.util.List;

import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;

public abstract class RecordApi {
    public abstract void removeGroupRange(String requestUrl, String deviceId, String accessKey, String timeZone, String extra, GroupListBean.GroupInfo groupA, GroupListBean.GroupInfo groupB, ResultCallback<Object> callback);

    public abstract void queryAlarmDates(String requestUrl, String deviceId, String accessKey, String extra, ResultCallback<List<String>> callback);

    public abstract void queryRecordGroups(String requestUrl, String deviceId, String accessKey, String extra, long startTime, long endTime, ResultCallback<GroupListBean> callback);
}
