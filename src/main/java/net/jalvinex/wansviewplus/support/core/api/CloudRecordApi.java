/*
 * Builds JSON requests about recording groups stored on a camera and posts them over HTTP. Each
 * reply becomes a ResultCallback success or failure. The three RecordApi overrides take a ready
 * URL. The ForCamera wrappers look the camera up in the application's device cache, pick between
 * its local IP on port 80 and a proxy URL built from pinNumber, and then delegate. Group
 * timestamps are milliseconds in the app and seconds on the wire: queryRecordGroups multiplies
 * replies by 1000 and the removal methods divide by 1000, so groups from one call can be passed
 * straight to the others. Transport errors report -100 with a localized message, and a missing
 * camera reports -1.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.LocalInfo;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.AlarmCalendarBean;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.request.PostRequest;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudRecordApi extends RecordApi{

    /**
     * Used only to read the localized server-error string inside the request callbacks.
     */
    private Context context;
    private LocalInfo localInfo;

    /**
     * The application context must be a MainApplication, or the cast here throws
     * ClassCastException.
     */
    public CloudRecordApi(Context context) {
        this.context = context;
        this.localInfo = ((MainApplication) context.getApplicationContext()).getLocalInfo();
    }

    /**
     * Sends groupA as the start and groupB as the end of the range to remove, together with the
     * days the range touches; both groups must carry millisecond timestamps.
     */
    @Override
    public void removeGroupRange(String url, String deviceId, String accessKey, String timeZone, String extra, GroupListBean.GroupInfo groupA, GroupListBean.GroupInfo groupB, ResultCallback<Object> callback) {

        JSONObject body = new JSONObject();
        try {
            body.put("accessKey", accessKey);
            body.put("deviceId", deviceId);
            JSONObject start = new JSONObject();
            start.put("groupId", groupA.groupId);
            // Integer division truncates to whole seconds, e.g. a tsStart of 90500 is sent as 90.
            start.put("tsStart", groupA.tsStart / 1000);
            start.put("tsEnd", groupA.tsEnd / 1000);
            body.put("start", start);

            JSONObject end = new JSONObject();
            end.put("groupId", groupB.groupId);
            end.put("tsStart", groupB.tsStart / 1000);
            end.put("tsEnd", groupB.tsEnd / 1000);
            body.put("end", end);

            JSONArray list = new JSONArray();
            // The check compares A's start with B's end in milliseconds. When they are on the same
            // day, one relDays entry covers A's start day; otherwise two entries are sent, one
            // from A's start day to A's end day and one from B's start day to B's end day.
            if (TimeUtils.isSameDay(groupA.tsStart, groupB.tsEnd)) {
                JSONObject date = new JSONObject();
                // Day bounds are computed from seconds in the given timeZone, not from
                // milliseconds.
                date.put("dayStartTs", TimeUtils.getDayStartTs(groupA.tsStart / 1000, timeZone));
                date.put("dayEndTs", TimeUtils.getDayEndTs(groupA.tsStart / 1000, timeZone));
                list.put(date);
            }else{
                JSONObject date = new JSONObject();
                date.put("dayStartTs", TimeUtils.getDayStartTs(groupA.tsStart / 1000, timeZone));
                date.put("dayEndTs", TimeUtils.getDayEndTs(groupA.tsEnd / 1000, timeZone));
                list.put(date);

                date = new JSONObject();
                date.put("dayStartTs", TimeUtils.getDayStartTs(groupB.tsStart / 1000, timeZone));
                date.put("dayEndTs", TimeUtils.getDayEndTs(groupB.tsEnd / 1000, timeZone));
                list.put(date);
            }

            body.put("relDays", list);
        } catch (JSONException jsonExceptione) {
            jsonExceptione.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(url)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(body, deviceId))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        // Every onError becomes code -100 with the localized server-error text, so
                        // callers never see the HTTP status here.
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> body = response.body();
                        // A reply that parses but is not successful passes the server's own result
                        // code and message through.
                        if (body.isSuccess()) {
                            callback.onSuccess(body.result);
                        } else {
                            callback.onFail(body.getResultCode(), body.message);
                        }
                    }
                });
    }

    /**
     * Fetches the list of days that have recordings and keeps only entries that look like
     * 8-character dates.
     */
    @Override
    public void queryAlarmDates(String url, String deviceId, String accessKey, String extra, ResultCallback<List<String>> callback) {
        JSONObject body = new JSONObject();
        try {

            body.put("deviceId", deviceId);
            body.put("accessKey", accessKey);
        } catch (JSONException jsonExceptione) {
            jsonExceptione.printStackTrace();
        }

        OkGo.<ResponseBean<AlarmCalendarBean>>post(url)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(body, null))
                .execute(new JsonCallback<ResponseBean<AlarmCalendarBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<AlarmCalendarBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<AlarmCalendarBean>> response) {
                        ResponseBean<AlarmCalendarBean> body = response.body();
                        if (body.isSuccess()) {
                            // A null result or null cdates yields an empty list through onSuccess,
                            // not a failure.
                            List<String> availableDates = new ArrayList<>();
                            if (body.result != null && body.result.cdates != null) {
                                for (int i = 0; i < body.result.cdates.size(); i++) {
                                    try {
                                        String date = body.result.cdates.get(i);
                                        // Example: "12345678" is kept, "1234567" fails the length
                                        // test, and "ab345678" throws in parseInt and is skipped;
                                        // a null entry throws at length() and is skipped the same
                                        // way, so one bad entry never drops the others.
                                        if (date.length() == 8) {
                                            // rejects entries whose year part is not numeric
                                            Integer.parseInt(date.substring(0, 4));
                                            availableDates.add(date);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            callback.onSuccess(availableDates);
                        } else {
                            callback.onFail(body.getResultCode(), body.message);
                        }
                    }
                });
    }

    /**
     * Asks for the recording groups between dayStart and dayEnd, which are given in milliseconds
     * and sent as seconds.
     */
    @Override
    public void queryRecordGroups(String url, String deviceId, String accessKey, String extra, long dayStart, long dayEnd, ResultCallback<GroupListBean> callback) {

        JSONObject body = new JSONObject();
        try {

            body.put("deviceId", deviceId);
            body.put("accessKey", accessKey);
            body.put("dayStartTs", dayStart / 1000);
            body.put("dayEndTs", dayEnd / 1000);
        } catch (JSONException jsonExceptione) {
            jsonExceptione.printStackTrace();
        }

        OkGo.<ResponseBean<GroupListBean>>post(url)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(body, deviceId))
                .execute(new JsonCallback<ResponseBean<GroupListBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<GroupListBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<GroupListBean>> response) {
                        ResponseBean<GroupListBean> body = response.body();
                        if (body.isSuccess()) {
                            GroupListBean data = body.result;
                            if (data != null && data.groups != null) {
                                for (GroupListBean.GroupInfo g : data.groups) {
                                    // Converts each group from seconds to milliseconds in place,
                                    // e.g. 90 becomes 90000, so these objects can be handed back
                                    // to removeGroupRange or deleteRecordGroups, which divide by
                                    // 1000 again.
                                    g.tsStart = g.tsStart * 1000;
                                    g.tsEnd = g.tsEnd * 1000;
                                }
                            }

                            // data may be null here and is passed to onSuccess as is.
                            callback.onSuccess(data);
                        } else {
                            callback.onFail(body.getResultCode(), body.message);
                        }
                    }
                });
    }

    /**
     * Picks the URL for the removeGroupsPath endpoint and delegates to removeGroupRange; the
     * camera must be in the device cache.
     */
    public void removeGroupRangeForCamera(String pinNumber, String deviceId, String accessKey, String timeZone, String extra, GroupListBean.GroupInfo groupA, GroupListBean.GroupInfo groupB, boolean isUseLocalIp, ResultCallback<Object> callback) {
        Camera currentCamera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (currentCamera == null) {
            callback.onFail(-1, "param empty");
        } else {
            // localUrl uses the cached camera's local IP on port 80, while proxyUrl uses pinNumber
            // both as the host and as the proxy query value.
            String localUrl = "http://" + currentCamera.networkConfig.localIp + ":80/api" + ApiConfig.removeGroupsPath;
            String proxyUrl = "http://" + pinNumber + "/api" + ApiConfig.removeGroupsPath + "?proxy=" + pinNumber;

            // The proxy is chosen only when the camera supports remote TF and the caller did not
            // ask for the local IP; e.g. remote TF support with isUseLocalIp true still yields
            // localUrl.
            String url = (currentCamera.isSupportRemoteTf() && !isUseLocalIp) ? proxyUrl : localUrl;

            removeGroupRange(url
                    , deviceId, accessKey, timeZone, extra, groupA, groupB, callback);
        }
    }

    /**
     * Deletes the given groups by their start times, always through the camera's local IP with no
     * proxy choice.
     */
    public void deleteRecordGroups(String deviceId, String accessKey, String pinNumber, String extra, List<GroupListBean.GroupInfo> removeGroupInfos, ResultCallback<Object> callback) {
        Camera currentCamera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (currentCamera == null) {
            callback.onFail(-1, "param empty");
        } else {
            JSONObject body = new JSONObject();

            try {
                body.put("accessKey", accessKey);
                body.put("deviceId", deviceId);
                if (removeGroupInfos != null && removeGroupInfos.size() > 0) {
                    JSONArray deleteList = new JSONArray();
                    for (GroupListBean.GroupInfo groupInfo : removeGroupInfos) {
                        JSONObject item = new JSONObject();
                        // Each tsStart goes out as a string of whole seconds, e.g. 90500 ms
                        // becomes "90".
                        item.put("tsStart", String.valueOf(groupInfo.tsStart / 1000));
                        deleteList.put(item);
                    }
                    // The request carries a single groupId, taken from the first entry, for the
                    // whole deleteList.
                    body.put("groupId", removeGroupInfos.get(0).groupId);
                    body.put("deleteList", deleteList);
                } else {
                    // A null or empty list fails with -1 and sends no request.
                    callback.onFail(-1, "param empty");
                    return;
                }
            } catch (JSONException jsonExceptione) {
                jsonExceptione.printStackTrace();
            }

            OkGo.<ResponseBean<Object>>post("http://" + currentCamera.networkConfig.localIp + ":80/api" + ApiConfig.removeListPath)
                    .tag(this)
                    .upJson(ApiConfig.buildRequestJson(body, deviceId))
                    .execute(new JsonCallback<ResponseBean<Object>>() {
                        @Override
                        public void onError(Response<ResponseBean<Object>> response) {
                            super.onError(response);
                            callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                        }

                        @Override
                        public void onSuccess(Response<ResponseBean<Object>> response) {
                            ResponseBean<Object> body = response.body();
                            if (body.isSuccess()) {
                                callback.onSuccess(body.result);
                            } else {
                                callback.onFail(body.getResultCode(), body.message);
                            }
                        }
                    });
        }
    }

    /**
     * Same local or proxy selection as removeGroupRangeForCamera, against groupCalendarPath, then
     * delegates to queryAlarmDates.
     */
    public void queryAlarmDatesForCamera(String pinNumber, String deviceId, String accessKey, String extra, boolean isUseLocalIp, ResultCallback<List<String>> callback) {
        Camera currentCamera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (currentCamera == null) {
            callback.onFail(-1, "param empty");
        } else {
            String localUrl = "http://" + currentCamera.networkConfig.localIp + ":80/api" + ApiConfig.groupCalendarPath;
            String proxyUrl = "http://" + pinNumber + "/api" + ApiConfig.groupCalendarPath + "?proxy=" + pinNumber;

            String url = (currentCamera.isSupportRemoteTf() && !isUseLocalIp) ? proxyUrl : localUrl;

            queryAlarmDates(url, deviceId, accessKey, extra, callback);
        }
    }

    /**
     * Same local or proxy selection, against groupListPath; dayStart and dayEnd stay in
     * milliseconds until queryRecordGroups converts them.
     */
    public void queryRecordGroupsForCamera(String pinNumber, String deviceId, String accessKey, String extra, long dayStart, long dayEnd, boolean isUseLocalIp, ResultCallback<GroupListBean> callback) {
        Camera currentCamera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (currentCamera == null) {
            callback.onFail(-1, "param empty");
        } else {

            String localUrl = "http://" + currentCamera.networkConfig.localIp + ":80/api" + ApiConfig.groupListPath;
            String proxyUrl = "http://" + pinNumber + "/api" + ApiConfig.groupListPath + "?proxy=" + pinNumber;

            String url = (currentCamera.isSupportRemoteTf() && !isUseLocalIp) ? proxyUrl : localUrl;

            queryRecordGroups(url, deviceId, accessKey, extra, dayStart, dayEnd, callback);
        }
    }
}
