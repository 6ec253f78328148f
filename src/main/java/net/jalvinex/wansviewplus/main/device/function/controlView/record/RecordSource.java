/*
 * Contract shared by the cloud and memory-card record sources. Every call except getCycleDays
 * reports asynchronously through a ResultCallback, so callers must wait for the callback before
 * reading results.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView.record;

import java.util.List;

import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;

public interface RecordSource {
    public void updateGroup(String url, Camera device, GroupListBean.GroupInfo gOld, GroupListBean.GroupInfo gNew, ResultCallback<Object> callback);

    void getRecordUiMode(Camera camera, ResultCallback<RECORD_UI_MODE> callback);

    void getRecordGroups(String url, Camera camera, long startTime, long nextTime, long sessionId, ResultCallback<GroupListBean> callback);

    /**
     * Days of recording history as last worked out by the source; it is synchronous and may be 0.
     */
    int getCycleDays();

    void getRecordDates(String url, Camera camera, ResultCallback<List<String>> callback);
}
