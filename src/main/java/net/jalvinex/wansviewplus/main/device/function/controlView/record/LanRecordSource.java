/*
 * Supplies recordings kept on the camera's memory card through the RecordSource contract. It
 * reaches the camera either directly on its local IP or through a given host acting as proxy.
 * getRecordUiMode checks the card state, probes the LAN and stores the outcome in lanReachable.
 * The other calls read that flag to choose their URL, so they assume local access until a probe
 * has failed.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView.record;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.CloudRecordApi;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.LanProbeBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

public class LanRecordSource implements RecordSource {

    private final CloudRecordApi lanApi;
    private final DeviceApi probeApi;
    /**
     * Starts true, so before any probe every request goes to the local IP.
     */
    private boolean lanReachable = true;

    /**
     * Nothing in this class assigns it, so getCycleDays returns 0.
     */
    private int cycleDays = 0;

    public LanRecordSource(Context context) {
        lanApi = new CloudRecordApi(context);
        probeApi = new DeviceApi(context);
    }

    @Override
    public void updateGroup(String url, Camera camera, GroupListBean.GroupInfo gOld, GroupListBean.GroupInfo gNew, ResultCallback<Object> callback) {
        if (TextUtils.isEmpty(url) || lanReachable) {
            url = "http://" + camera.networkConfig.localIp + ":80/api" + ApiConfig.removeGroupsPath;
        } else {
            url = "http://" + url + "/api" + ApiConfig.removeGroupsPath + "?proxy=" + url;
        }
        lanApi.removeGroupRange(url, camera.deviceId, camera.accessKey, camera.getTimeConfig().getTzName(), camera.getTimeConfig().getTzValue(), gOld, gNew, new ResultCallback<Object>() {
            @Override
            public void onFail(int status, String reason) {
                callback.onFail(status, reason);
            }

            @Override
            public void onSuccess(Object o) {
                callback.onSuccess(o);
            }
        });
    }

    @Override
    public void getRecordUiMode(Camera camera, ResultCallback<RECORD_UI_MODE> callback) {
        // A missing camera or card config, and any card status other than 2, both give NO_TF
        // without sending a probe.
        if (camera == null || camera.tfcardConfig == null) {
            callback.onSuccess(RECORD_UI_MODE.NO_TF);
            return;
        }

        if (camera.tfcardConfig.status != 2) {
            callback.onSuccess(RECORD_UI_MODE.NO_TF);
            return;
        }

        // Probes the local direct URL, passing 3000L. The result decides both the mode and the URL
        // choice of later calls.
        probeApi.probeLan(camera.networkConfig.localDirectProbeUrl, camera.deviceId, 3000L, new ResultCallback<LanProbeBean>() {
            @Override
            public void onSuccess(LanProbeBean lanProbeBean) {
                lanReachable = true;
                callback.onSuccess(RECORD_UI_MODE.NORMAL);
            }

            @Override
            public void onFail(int status, String reason) {
                // On failure, cameras that support remote card access still get NORMAL, with later
                // requests going through the proxy URL when one is given; other cameras get
                // NOT_IN_LAN.
                lanReachable = false;
                if (camera.isSupportRemoteTf()) {
                    callback.onSuccess(RECORD_UI_MODE.NORMAL);
                } else {
                    callback.onSuccess(RECORD_UI_MODE.NOT_IN_LAN);
                }
            }
        });
    }

    @Override
    public void getRecordGroups(String url, Camera camera, long startTime, long nextTime, long sessionId, ResultCallback<GroupListBean> callback) {
        String accessUrl = "";
        // Same local-or-proxy choice as updateGroup, but for the group list path. The day range
        // comes from startTime in the camera's time zone.
        if (TextUtils.isEmpty(url) || lanReachable) {
            accessUrl = "http://" + camera.networkConfig.localIp + ":80/api" + ApiConfig.groupListPath;
        } else {
            accessUrl = "http://" + url + "/api" + ApiConfig.groupListPath + "?proxy=" + url;
        }
        lanApi.queryRecordGroups(accessUrl, camera.deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(),
                TimeUtils.getDayStart(startTime, camera.getTimeConfig().getTzName()),
                TimeUtils.getDayEnd(startTime, camera.getTimeConfig().getTzName()),
                new ResultCallback<GroupListBean>() {
                    @Override
                    public void onSuccess(GroupListBean result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(int status, String reason) {
                        callback.onFail(status, reason);
                    }
                });
    }

    @Override
    public int getCycleDays() {
        return cycleDays;
    }

    @Override
    public void getRecordDates(String url, Camera camera, ResultCallback<List<String>> callback) {
        // Same choice for the calendar path; the dates are passed through without sorting, unlike
        // in the cloud source.
        if (TextUtils.isEmpty(url) || lanReachable) {
            url = "http://" + camera.networkConfig.localIp + ":80/api" + ApiConfig.groupCalendarPath;
        } else {
            url = "http://" + url + "/api" + ApiConfig.groupCalendarPath + "?proxy=" + url;
        }
        lanApi.queryAlarmDates(url, camera.deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int status, String reason) {
                callback.onFail(status, reason);
            }
        });
    }

}
