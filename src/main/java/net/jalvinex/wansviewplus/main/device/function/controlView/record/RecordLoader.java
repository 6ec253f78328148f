/*
 * Holds one cloud and one LAN RecordSource, both built with the context, and forwards every record
 * call to whichever one is current. The cloud source is current until setSourceMode picks
 * otherwise. Callers switch the mode first, then load the UI mode, dates, groups or calendar days
 * from that source.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView.record;

import android.content.Context;

import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;

import java.util.List;

/**
 * The replay panel's record access: the cloud source or the SD card (LAN) source, chosen by the
 * source mode.
 */
public class RecordLoader {
    public static final int MODE_CLOUD = 0;
    public static final int MODE_LOCAL = 1;
    private final RecordSource cloudSource;
    private final RecordSource lanSource;
    /**
     * Read at each call, so a mode switch affects only calls made after it.
     */
    private RecordSource source;

    public RecordLoader(Context context) {
        cloudSource = new CloudRecordSource(context);
        lanSource = new LanRecordSource(context);
        source = cloudSource;
    }

    public void setSourceMode(int mode) {
        // Any value but MODE_LOCAL selects the cloud source, so a mode of 2 behaves as MODE_CLOUD.
        source = mode == MODE_LOCAL ? lanSource : cloudSource;
    }

    public void loadUiMode(Camera camera, ResultCallback<RECORD_UI_MODE> callback) {
        source.getRecordUiMode(camera, callback);
    }

    public void loadGroupList(String url, Camera camera, long startTime, long nextTime, long sessionId, ResultCallback<GroupListBean> callback) {
        source.getRecordGroups(url, camera, startTime, nextTime, sessionId, callback);
    }

    public void loadRecordDates(String url, Camera camera, ResultCallback<List<String>> callback) {
        source.getRecordDates(url, camera, callback);
    }

    public void deleteRecords(String url, Camera camera, GroupListBean.GroupInfo first, GroupListBean.GroupInfo last, ResultCallback<Object> callback) {
        // The first and last group bound the range handed to the source's updateGroup.
        source.updateGroup(url, camera, first, last, callback);
    }

    /** The days the calendar offers (the cloud plan's cycle, or the SD card's span). */
    public int getCalendarConfig() {
        return source.getCycleDays();
    }
}
