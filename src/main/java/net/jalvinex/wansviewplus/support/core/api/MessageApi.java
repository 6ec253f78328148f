/*
 * Wraps the alarm and system-message HTTP calls. Each public method builds a JSON parameter
 * object, wraps it with ApiConfig.buildRequestJson, posts it through OkGo tagged with this
 * instance, and reports through a ResultCallback. The three per-device alarm calls first look the
 * camera up in the application's device cache and fail with -1 "param empty" when the camera, its
 * time config or its time-zone value is missing. They then choose between a device-type path and a
 * fixed path on the camera's EMC URL. Every network error becomes -100 with the localized
 * server-error text, and a non-success body forwards the server's result code and message.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.LocalInfo;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;
import net.jalvinex.wansviewplus.support.core.bean.AlarmCalendarBean;
import net.jalvinex.wansviewplus.support.core.bean.AlarmListBean;
import net.jalvinex.wansviewplus.support.core.bean.AlarmListBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.SystemMsgBean;
import net.jalvinex.wansviewplus.support.core.bean.SystemMsgJsonBean;
import net.jalvinex.wansviewplus.support.core.bean.SystemMsgSingleBean;
import net.jalvinex.wansviewplus.support.core.bean.SystemMsgStatusBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.request.PostRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi {
    /**
     * Supplies the resources for the localized server-error message that each onError handler
     * reports.
     */
    private Context context;
    private LocalInfo localInfo;

    /**
     * The context's application context must be a MainApplication, or the cast throws
     * ClassCastException before anything is stored.
     */
    public MessageApi(Context context) {
        this.context = context;
        this.localInfo = ((MainApplication) context.getApplicationContext()).getLocalInfo();
    }

    /**
     * Deletes the alarms listed in tssList for one device and day. The body carries deviceId, the
     * camera's accessKey, the date as cdate, the device time-zone name and tssList copied into a
     * ctss array in the same order. On success the whole ResponseBean is passed on, not just its
     * result.
     */
    public void removeAlarms(String deviceId, String date, List<String> tssList, ResultCallback<Object> callback) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // The request is refused before any network work when the camera is not cached or has no
        // non-empty time-zone value; the callback then gets -1 and "param empty" synchronously, on
        // the calling thread.
        if (camera == null || camera.getTimeConfig() == null || TextUtils.isEmpty(camera.getTimeConfig().getTzValue())) {
            callback.onFail(-1, "param empty");
            return;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("deviceId", deviceId);
            param.put("accessKey", camera.accessKey);
            param.put("cdate", date);
            param.put("devTzName", camera.getTimeConfig().getTzName());
            JSONArray ctssJsonArr = new JSONArray();
            // Duplicates and empty strings in tssList are copied as they are; an empty list sends
            // an empty ctss array.
            for (String tss : tssList) ctssJsonArr.put(tss);
            param.put("ctss", ctssJsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = null;
        // Cameras that need a changed URL get their deviceType substituted into the format path
        // with String.format; the others use the fixed path. Both are appended to the camera's EMC
        // URL.
        if (camera.isNeedChangeUrl()) {
            url = camera.getEmcUrl() + String.format(ApiConfig.alarmsRemoveFormatPath, camera.deviceType);
        } else {
            url = camera.getEmcUrl() + ApiConfig.alarmsRemovePath;
        }

        OkGo.<ResponseBean<Object>>post(url)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(param, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    // The JsonCallback base handling runs first, then the caller sees the fixed
                    // code -100 with the localized text for every failure that reaches onError.
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> bean = response.body();
                        // A body whose isSuccess is false is reported with the server's own result
                        // code and message rather than -100.
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Fetches the days that have alarms for one device. The body sends deviceId, the time-zone
     * value and accessKey; on success only result.cdates is passed on.
     */
    public void getAlarmCalendar(String deviceId, ResultCallback<List<String>> callback) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (camera == null || camera.getTimeConfig() == null || TextUtils.isEmpty(camera.getTimeConfig().getTzValue())) {
            callback.onFail(-1, "param empty");
            return;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("deviceId", deviceId);
            param.put("tzValue", camera.getTimeConfig().getTzValue());
            param.put("accessKey", camera.accessKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = null;
        // Same URL choice as removeAlarms, using the calendar path pair.
        if (camera.isNeedChangeUrl()) {
            url = camera.getEmcUrl() + String.format(ApiConfig.alarmsCalendarFormatPath, camera.deviceType);
        } else {
            url = camera.getEmcUrl() + ApiConfig.alarmsCalendarPath;
        }

        OkGo.<ResponseBean<AlarmCalendarBean>>post(url)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(param, null))
                .execute(new JsonCallback<ResponseBean<AlarmCalendarBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<AlarmCalendarBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<AlarmCalendarBean>> response) {
                        ResponseBean<AlarmCalendarBean> bean = response.body();
                        if (bean.isSuccess()) {
                            // cdates is handed over as the server sent it; nothing is sorted or
                            // copied here.
                            List<String> cdates = bean.result.cdates;
                            callback.onSuccess(cdates);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Loads alarms for one device. cdate, ctime, today, todayFirst and limit go straight into the
     * body under the same names, along with accessKey and the time-zone value. No range checks are
     * made here, so a zero or negative limit reaches the server as given, and the AlarmListBean
     * result is returned unchanged.
     */
    public void getAlarmList(String deviceId, String cdate, String ctime, int today, int todayFirst, int limit, ResultCallback<AlarmListBean> callback) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (camera == null || camera.getTimeConfig() == null || TextUtils.isEmpty(camera.getTimeConfig().getTzValue())) {
            callback.onFail(-1, "param empty");
            return;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("deviceId", deviceId);
            param.put("accessKey", camera.accessKey);
            param.put("tzValue", camera.getTimeConfig().getTzValue());
            param.put("cdate", cdate);
            param.put("ctime", ctime);
            // today and todayFirst are put as JSON numbers, not booleans.
            param.put("today", today);
            param.put("todayFirst", todayFirst);
            param.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = null;
        if (camera.isNeedChangeUrl()) {
            // Same path choice, using the alarm-list pair.
            url = camera.getEmcUrl() + String.format(ApiConfig.alarmsListFormatPath, camera.deviceType);
        } else {
            url = camera.getEmcUrl() + ApiConfig.alarmsListPath;
        }

        OkGo.<ResponseBean<AlarmListBean>>post(url)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(param, null))
                .execute(new JsonCallback<ResponseBean<AlarmListBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<AlarmListBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<AlarmListBean>> response) {
                        ResponseBean<AlarmListBean> bean = response.body();
                        if (bean.isSuccess()) {
                            AlarmListBean result = bean.result;
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /*--------------------------------------
     * 消息
     * ---------------------------------------*/
    public void getSystemMsgStatus(ResultCallback<SystemMsgStatusBean> callback) {
        // Unlike the alarm calls, this needs no cached camera and posts to a fixed ApiConfig URL;
        // the parameter object stays empty, so only buildRequestJson's wrapping of an empty object
        // is sent.
        JSONObject param = new JSONObject();
        OkGo.<ResponseBean<SystemMsgStatusBean>>post(ApiConfig.sysmsgStatusUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(param, null))
                .execute(new JsonCallback<ResponseBean<SystemMsgStatusBean>>() {

                    @Override
                    public void onError(Response<ResponseBean<SystemMsgStatusBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<SystemMsgStatusBean>> response) {
                        ResponseBean<SystemMsgStatusBean> bean = response.body();
                        if (bean.isSuccess()) {
                            SystemMsgStatusBean result = bean.result;
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Lists system messages, unwrapping result.messages from the SystemMsgJsonBean before handing
     * it to the caller.
     */
    public void getSystemMsgs(ResultCallback<List<SystemMsgBean>> callback) {
        JSONObject param = new JSONObject();
        OkGo.<ResponseBean<SystemMsgJsonBean>>post(ApiConfig.sysmsgListUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(param, null))
                .execute(new JsonCallback<ResponseBean<SystemMsgJsonBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<SystemMsgJsonBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<SystemMsgJsonBean>> response) {
                        ResponseBean<SystemMsgJsonBean> bean = response.body();
                        if (bean.isSuccess()) {
                            SystemMsgJsonBean result = bean.result;
                            List<SystemMsgBean> messages = result.messages;
                            callback.onSuccess(messages);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Fetches one system message by id, sent under the lower-case key msgid; the callback receives
     * result.message, not the wrapper bean.
     */
    public void getSystemMsg(String msgId, ResultCallback<SystemMsgBean> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("msgid", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<SystemMsgSingleBean>>post(ApiConfig.sysmsgGotoneUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(param, null))
                .execute(new JsonCallback<ResponseBean<SystemMsgSingleBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<SystemMsgSingleBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<SystemMsgSingleBean>> response) {
                        ResponseBean<SystemMsgSingleBean> bean = response.body();
                        if (bean.isSuccess()) {
                            SystemMsgSingleBean result = bean.result;
                            callback.onSuccess(result.message);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Requests an alarm survey for several devices. Each string in the set is added to the
     * devEmcUrls array in the set's iteration order, and an empty set sends an empty array.
     */
    public void getDeviceAlarms(Set<String> deviceIds, ResultCallback<List<AlarmBean>> callback) {
        JSONObject param = new JSONObject();

        JSONArray urlsJsonArr = new JSONArray();
        Iterator<String> it = deviceIds.iterator();
        while (it.hasNext()) {
            String url = it.next();
            urlsJsonArr.put(url);
        }
        try {
            param.put("devEmcUrls", urlsJsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<AlarmListBean>>post(ApiConfig.alarmsSurveyUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(param, null))
                .execute(new JsonCallback<ResponseBean<AlarmListBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<AlarmListBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<AlarmListBean>> response) {
                        ResponseBean<AlarmListBean> bean = response.body();
                        if (bean.isSuccess()) {
                            // Alarms with a null or empty did are dropped; a null result or null
                            // alarm list yields an empty list rather than a failure.
                            List<AlarmBean> filteredAlarms = new ArrayList<>();
                            AlarmListBean result = bean.result;
                            if (result != null && result.alarms != null) {
                                for (AlarmBean ab : result.alarms) {
                                    if (!TextUtils.isEmpty(ab.did))
                                        filteredAlarms.add(ab);
                                }
                            }
                            // The application's alarm-count cache is updated with the filtered
                            // list before the caller is notified, so a callback reading that cache
                            // already sees the new alarm times.
                            MainApplication.getInstance().getAlarmCountCache().setAlarmTime(filteredAlarms);
                            callback.onSuccess(filteredAlarms);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }
}
