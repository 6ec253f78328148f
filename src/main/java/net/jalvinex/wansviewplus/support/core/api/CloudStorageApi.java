/*
 * Sends the app's cloud storage requests to remote JSON endpoints by POST and decodes each reply
 * into a ResponseBean: recording calendars and alarm groups for one camera, group removal, order,
 * plan and transaction listings, order checks, device binding, payment return and cancel notices,
 * and purchase requests. Each request method builds an org.json body, wraps it with
 * ApiConfig.buildRequestJson, posts it through OkGo tagged with this instance, and reads the reply
 * in an anonymous JsonCallback. Most methods then pass the outcome to the caller's ResultCallback,
 * with network errors reported as code -100 and the localized http_server_error text.
 * Device-scoped calls look the camera up in MainApplication's device cache for its URLs, device
 * type and share owner. The order-listing calls also write cloud-ownership flags into the
 * "ACCOUNT" PreferenceStore, and two of them post a CameraCloudEvent for shared cameras.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.LocalInfo;
import net.jalvinex.wansviewplus.event.CameraCloudEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.AlarmCalendarBean;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.RequestBuyBean;
import net.jalvinex.wansviewplus.support.core.bean.RequestBuyCnBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.UpdateBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudPaymentHistory.TransactionBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudPaymentHistory.TransactionListBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.Package;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.RefBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.request.PostRequest;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud storage client built on RecordApi; three of its methods override RecordApi ones (group
 * removal, alarm calendar, record groups), and the rest are cloud-only calls for orders, plans,
 * payments and device binding.
 */
public class CloudStorageApi extends RecordApi {

    /**
     * Kept for the lifetime of the instance; the callbacks use it to read the http_server_error
     * string and to open the "ACCOUNT" PreferenceStore.
     */
    private Context context;
    /**
     * Read once from the application at construction time.
     */
    private LocalInfo localInfo;
    public CloudStorageApi(Context context) {
        this.context = context;
        // The cast requires the application context to be a MainApplication; any other Application
        // type fails here with a ClassCastException.
        MainApplication application = (MainApplication) this.context.getApplicationContext();
        localInfo = application.getLocalInfo();
    }

    /**
     * 跳转录像-录像多云存日期显示
     *
     * @param url : 网关
     * @param did      : 注册唯一标识
     */
    @Override
    public void removeGroupRange(String url,String did, String accessKey, String tz, String tzName , GroupListBean.GroupInfo start, GroupListBean.GroupInfo end,
                                               final ResultCallback<Object> callback) {
        // The body carries the device id, access key, both boundary groups (groupId, tsStart,
        // tsEnd), the tzName under "tzValue", and a relDays array naming the calendar days the
        // removal touches; tz itself is only used to compute those day bounds.
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", did);
            json.put("accessKey", accessKey);
            JSONObject jso_start = new JSONObject();
            jso_start.put("groupId", start.groupId);
            jso_start.put("tsStart", start.tsStart);
            jso_start.put("tsEnd", start.tsEnd);
            json.put("start", jso_start);
            JSONObject jso_end = new JSONObject();
            jso_end.put("groupId", end.groupId);
            jso_end.put("tsStart", end.tsStart);
            jso_end.put("tsEnd", end.tsEnd);
            json.put("end", jso_end);
            json.put("tzValue", tzName);
            JSONArray relDays = new JSONArray();
            // If the range starts and ends on one day, a single relDays entry is built from
            // start.tsStart alone; otherwise two entries are built, one for the start group's day
            // and one for the end group's day.
            if (TimeUtils.isSameDay(start.tsStart,end.tsEnd)) {
                JSONObject jso1 = new JSONObject();
                // Group timestamps are divided by 1000 before going to the TimeUtils day helpers;
                // for example a tsStart of 90061000 is passed as 90061, and both bounds of this
                // entry come from that same instant.
                jso1.put("dayStartTs", TimeUtils.getDayStartTs(start.tsStart / 1000, tz));
                jso1.put("dayEndTs", TimeUtils.getDayEndTs(start.tsStart / 1000, tz));
                relDays.put(jso1);
            } else {
                // Two-day case: the first entry takes its day start from start.tsStart and its day
                // end from start.tsEnd, while the second entry below does the same with the end
                // group's tsStart and tsEnd.
                JSONObject jso1 = new JSONObject();
                jso1.put("dayStartTs", TimeUtils.getDayStartTs(start.tsStart / 1000, tz));
                jso1.put("dayEndTs", TimeUtils.getDayEndTs(start.tsEnd / 1000, tz));
                relDays.put(jso1);
                JSONObject jso2 = new JSONObject();
                jso2.put("dayStartTs", TimeUtils.getDayStartTs(end.tsStart / 1000, tz));
                jso2.put("dayEndTs", TimeUtils.getDayEndTs(end.tsEnd / 1000, tz));
                relDays.put(jso2);
            }
            json.put("relDays", relDays);
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whatever keys were
            // set before the failure.
            e.printStackTrace();
        }
        // The camera decides the path: when isNeedChangeUrl() is true, the removal path is a
        // format string filled with deviceType, otherwise the fixed removal path is appended to
        // url; did is also handed to buildRequestJson.
        Camera device = MainApplication.getInstance().getDeviceCache().get(did);
        ((PostRequest<ResponseBean<Object>>) ((PostRequest) OkGo.<ResponseBean<Object>>post(device.isNeedChangeUrl() ? url + String.format(ApiConfig.removeGroupsFormatPath,device.deviceType) : url + ApiConfig.removeGroupsPath).tag(this))
                .upJson(ApiConfig.buildRequestJson(json,did)))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    // Network or parse failures reach the caller as code -100 with the localized
                    // server-error text, not the HTTP status.
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        // The reply is judged only by bean.isSuccess(); on success the raw result
                        // object is passed through, otherwise the server's result code and message
                        // are forwarded.
                        ResponseBean<Object> bean = response.body();
                        if(bean.isSuccess()) {
                            callback.onSuccess(bean.result);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Fetches the days that have alarm recordings for one camera and returns them as a filtered
     * list of date strings.
     */
    @Override
    public void queryAlarmDates(String url,String did, String accessKey, String tz,
                                 final ResultCallback<List<String>> callback) {
        // If the camera is not in the device cache the method returns at once and the callback is
        // never called, so callers must not wait on it in that case.
        Camera device = MainApplication.getInstance().getDeviceCache().get(did);
        if (null == device) {
            return;
        }
        // The path is chosen as in removeGroupRange (format string with deviceType when
        // isNeedChangeUrl(), fixed path otherwise), but buildRequestJson receives null here
        // instead of did.
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", did);
            // For a shared camera the owner's uid is sent; for an owned camera the value is null,
            // and org.json's put with a null value removes the key, so "masterUid" is left out.
            json.put("masterUid", device.isShare() ? device.masterUid : null);
            json.put("accessKey", accessKey);
            json.put("tzValue", tz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<AlarmCalendarBean>>) ((PostRequest) OkGo.<ResponseBean<AlarmCalendarBean>>post(device.isNeedChangeUrl() ? url + String.format(ApiConfig.groupCalendarExFormatPath,device.deviceType) : url + ApiConfig.groupCalendarExPath)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json, null)))
                .execute(new JsonCallback<ResponseBean<AlarmCalendarBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<AlarmCalendarBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<AlarmCalendarBean>> response) {
                        ResponseBean<AlarmCalendarBean> bean = response.body();
                        if(bean.isSuccess()) {
                            // Only entries that look like eight-character dates are kept, and the
                            // list is built fresh so the caller always gets a non-null list,
                            // possibly empty.
                            List<String> cDates = new ArrayList<>();
                            if(bean.result != null && bean.result.cdates != null) {
                                for(int i = 0; i < bean.result.cdates.size(); i++) {
                                    try {
                                        String date = bean.result.cdates.get(i);
                                        // An entry of seven or nine characters is silently
                                        // dropped; an eight-character entry whose first four
                                        // characters are not digits passes this check but fails
                                        // the parse below.
                                        if (date.length() == 8) {
                                            // skip dates whose year is not numeric
                                            Integer.parseInt(date.substring(0, 4));
                                            cDates.add(date);
                                        }
                                    } catch (Exception e) {
                                        // Any per-entry failure (a NumberFormatException from the
                                        // year parse, or a NullPointerException from a null entry)
                                        // is logged and that entry is skipped while the loop goes
                                        // on with the rest.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Called only after the whole list is filtered; order matches the
                            // server's order.
                            callback.onSuccess(cDates);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * 跳转录像-告警录像查询告警时间段
     *
     * @param url : 网关
     * @param did      : 注册唯一标识
     * @param accessKey : 用户唯一标识
     * @param tz  : 存储服务器所在地时区
     * @param dayStartTs : 时区转化后当天零点的时间
     * @param dayEndTs : 时区转化后当天23：59：59的时间
     * @param callback : 成功回调结果
     */
    @Override
    public void queryRecordGroups(String url,String did, String accessKey, String tz,
                                         long dayStartTs, long dayEndTs, final ResultCallback<GroupListBean> callback) {
        // As in queryAlarmDates, an uncached camera ends the call with no callback.
        Camera device = MainApplication.getInstance().getDeviceCache().get(did);
        if (null == device) {
            return;
        }
        // dayStartTs and dayEndTs are sent unchanged, so the caller must already have converted
        // them to the day's bounds in the storage time zone; masterUid is omitted for owned
        // cameras as above.
        JSONObject json = new JSONObject();
        try {
            json.put("masterUid", device.isShare() ? device.masterUid : null);
            json.put("deviceId", did);
            json.put("accessKey", accessKey);
            json.put("tzValue", tz);
            json.put("dayStartTs", dayStartTs);
            json.put("dayEndTs", dayEndTs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<GroupListBean>>) ((PostRequest) OkGo.<ResponseBean<GroupListBean>>post(device.isNeedChangeUrl() ? url + String.format(ApiConfig.groupListExFormatPath,device.deviceType) : url + ApiConfig.groupListExPath).tag(this))
                .upJson(ApiConfig.buildRequestJson(json,did)))
                .execute(new JsonCallback<ResponseBean<GroupListBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<GroupListBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<GroupListBean>> response) {
                        ResponseBean<GroupListBean> bean = response.body();
                        if(bean.isSuccess()) {
                            // The GroupListBean is handed over as returned and may be null if the
                            // server sent no result.
                            GroupListBean groups = bean.result;
                            callback.onSuccess(groups);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Same request and filtering as queryAlarmDates, but the gateway URL is not a parameter: the
     * camera's own cloud storage URL plus the deviceType-formatted calendar path is always used.
     */
    public void queryCloudCalendarByStorage(String did, String accessKey, String tz,
                                                final ResultCallback<List<String>> callback) {
        // An uncached camera ends the call with no callback.
        Camera device = MainApplication.getInstance().getDeviceCache().get(did);
        if (null == device) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", did);
            json.put("masterUid", device.isShare() ? device.masterUid : null);
            json.put("accessKey", accessKey);
            json.put("tzValue", tz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<AlarmCalendarBean>>) ((PostRequest) OkGo.<ResponseBean<AlarmCalendarBean>>post(device.getCloudStorUrl() + String.format(ApiConfig.groupCalendarExFormatPath,device.deviceType))
                .tag(this)).upJson(ApiConfig.buildRequestJson(json, null)))
                .execute(new JsonCallback<ResponseBean<AlarmCalendarBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<AlarmCalendarBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<AlarmCalendarBean>> response) {
                        ResponseBean<AlarmCalendarBean> bean = response.body();
                        if(bean.isSuccess()) {
                            // Same filter as queryAlarmDates: keep eight-character entries whose
                            // first four characters parse as an integer, skip the rest.
                            List<String> cDates = new ArrayList<>();
                            if(bean.result != null && bean.result.cdates != null) {
                                for(int i = 0; i < bean.result.cdates.size(); i++) {
                                    try {
                                        String date = bean.result.cdates.get(i);
                                        if (date.length() == 8) {
                                            // skip dates whose year is not numeric
                                            Integer.parseInt(date.substring(0, 4));
                                            cDates.add(date);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            callback.onSuccess(cDates);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Same request as queryRecordGroups, but always sent to the camera's cloud storage URL with
     * the deviceType-formatted group list path, regardless of isNeedChangeUrl().
     */
    public void queryCloudGroupsByStorage(String did, String accessKey, String tz,
                                                 long dayStartTs, long dayEndTs, final ResultCallback<GroupListBean> callback) {
        // An uncached camera ends the call with no callback.
        Camera device = MainApplication.getInstance().getDeviceCache().get(did);
        if (null == device) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("masterUid", device.isShare() ? device.masterUid : null);
            json.put("deviceId", did);
            json.put("accessKey", accessKey);
            json.put("tzValue", tz);
            json.put("dayStartTs", dayStartTs);
            json.put("dayEndTs", dayEndTs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<GroupListBean>>) ((PostRequest) OkGo.<ResponseBean<GroupListBean>>post(device.getCloudStorUrl() + String.format(ApiConfig.groupListExFormatPath,device.deviceType))
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,did)))
                .execute(new JsonCallback<ResponseBean<GroupListBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<GroupListBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<GroupListBean>> response) {
                        ResponseBean<GroupListBean> bean = response.body();
                        if(bean.isSuccess()) {
                            // Passed through as returned, possibly null.
                            GroupListBean groups = bean.result;
                            callback.onSuccess(groups);
                        } else {
                            callback.onFail(bean.getResultCode(), bean.message);
                        }
                    }
                });
    }

    /**
     * Lists cloud orders for the signed-in account (empty masterUid) or for a sharing owner
     * (non-empty masterUid), and when the status filter holds both 1 and 2 also refreshes the
     * cached cloud-ownership flags.
     */
    public void queryCloudOrders(final String masterUid,final List<Integer> statuses,int devType, final ResultCallback<CloudStorageOrderBean> callback) {
        JSONObject json = new JSONObject();
        try {
            JSONArray arrayStatus = new JSONArray();
            // statuses must be non-null; every entry is copied in order into the "status" array.
            for(Integer status : statuses) {
                arrayStatus.put(status);
            }
            json.put("masterUid",masterUid);
            json.put("status",arrayStatus);
            // devType 1 is sent as "IPC"; any other value, including 0 or negatives, is sent as
            // "BAT".
            json.put("supportDevTypeName",devType == 1 ? "IPC" : "BAT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<CloudStorageOrderBean>>)((PostRequest)OkGo.<ResponseBean<CloudStorageOrderBean>>post(ApiConfig.orderListUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<CloudStorageOrderBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<CloudStorageOrderBean>> response) {
                        super.onError(response);
                        // With a status filter holding both 1 and 2, a failed request clears the
                        // ownership flag: keyed by the current user name when masterUid is empty,
                        // by masterUid otherwise.
                        if(statuses.contains(1) && statuses.contains(2)) {
                            if(TextUtils.isEmpty(masterUid)) {
                                PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), false);
                            } else {
                                PreferenceStore.getInstance(context, "ACCOUNT").put("MASTER_ACCOUNT_HAS_CLOUD" + masterUid, false);
                            }
                        }
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<CloudStorageOrderBean>> response) {
                        ResponseBean<CloudStorageOrderBean> bean = response.body();
                        if(bean.isSuccess()) {
                            CloudStorageOrderBean orderBean = bean.result;
                            // Flags are recomputed only when the filter holds both 1 and 2; a
                            // filter of just 1, or 1 and 3, leaves every stored flag untouched.
                            if(statuses.contains(1) && statuses.contains(2)) {
                                boolean hasCloud = false;
                                if (orderBean != null && orderBean.orders != null) {
                                    for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                                        // An order counts when its status is "1" or "2" and
                                        // validTsEnd is still after the current time in
                                        // milliseconds; for example status "2" ending an hour from
                                        // now sets hasCloud, status "1" that ended yesterday does
                                        // not, and the loop stops at the first match.
                                        if ((TextUtils.equals(order.status, "1") || TextUtils.equals(order.status, "2")) && order.validTsEnd > System.currentTimeMillis()) {
                                            hasCloud = true;
                                            break;
                                        }
                                    }
                                }
                                // Empty masterUid writes ACCOUNT_HAS_CLOUD_ plus the user name;
                                // otherwise MASTER_ACCOUNT_HAS_CLOUD plus masterUid, with no
                                // separator.
                                if(TextUtils.isEmpty(masterUid)) {
                                    PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), hasCloud);
                                } else {
                                    PreferenceStore.getInstance(context, "ACCOUNT").put("MASTER_ACCOUNT_HAS_CLOUD" + masterUid, hasCloud);
                                }
                                //server return cloud di array
                                if(orderBean != null && orderBean.relDids != null) {
                                    // When the server also returns relDids, every cached camera
                                    // shared by this masterUid gets a per-camera flag saying
                                    // whether its id appears in that list.
                                    for(Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
                                        // Owned cameras are skipped, so their per-camera flags are
                                        // never written here.
                                        if(!camera.isShare()) {
                                            continue;
                                        }
                                        // Only cameras whose masterUid equals the requested one
                                        // are updated; TextUtils.equals treats two nulls as equal.
                                        if(!TextUtils.equals(camera.masterUid,masterUid)) {
                                            continue;
                                        }
                                        // Linear scan of relDids, stopping at the first id match.
                                        boolean isHaveCloud = false;
                                        for(String str : orderBean.relDids) {
                                            if(TextUtils.equals(str,camera.deviceId)) {
                                                isHaveCloud = true;
                                                break;
                                            }
                                        }
                                        // The flag is stored whether true or false, and an event
                                        // is posted for every matching camera so listeners can
                                        // re-read it.
                                        PreferenceStore.getInstance(context, "ACCOUNT").put("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, isHaveCloud);
                                        EventBus.getDefault().post(new CameraCloudEvent(camera.deviceId));
                                    }
                                }
                            }
                            // The callback runs after all preference writes, so a caller reading
                            // the flags here sees the new values; orderBean may be null.
                            callback.onSuccess(orderBean);
                        } else {
                            // A non-success reply clears the ownership flag under the same key
                            // rule as a network error.
                            if(statuses.contains(1) && statuses.contains(2)) {
                                if(TextUtils.isEmpty(masterUid)) {
                                    PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), false);
                                } else {
                                    PreferenceStore.getInstance(context, "ACCOUNT").put("MASTER_ACCOUNT_HAS_CLOUD" + masterUid, false);
                                }
                            }
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * Lists orders filtered by statuses and by numeric device types, and maintains only the
     * signed-in account's ownership flag, never the owner or per-camera flags.
     */
    public void queryOrdersByTypes(final List<Integer> statuses,List<Integer> types, final ResultCallback<CloudStorageOrderBean> callback) {
        JSONObject json = new JSONObject();
        try {
            JSONArray arrayStatus = new JSONArray();
            // Both lists must be non-null; their entries are sent in order as the "status" and
            // "supportDevTypes" arrays.
            for(Integer status : statuses) {
                arrayStatus.put(status);
            }
            JSONArray arrayTypes = new JSONArray();
            for(Integer type : types) {
                arrayTypes.put(type);
            }
            json.put("status",arrayStatus);
            json.put("supportDevTypes",arrayTypes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<CloudStorageOrderBean>>)((PostRequest)OkGo.<ResponseBean<CloudStorageOrderBean>>post(ApiConfig.orderListUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<CloudStorageOrderBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<CloudStorageOrderBean>> response) {
                        super.onError(response);
                        // With a filter holding both 1 and 2, a failure clears ACCOUNT_HAS_CLOUD_
                        // for the current user.
                        if(statuses.contains(1) && statuses.contains(2)) {
                            PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), false);
                        }
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<CloudStorageOrderBean>> response) {
                        ResponseBean<CloudStorageOrderBean> bean = response.body();
                        // A null body is treated like a failed reply instead of being
                        // dereferenced.
                        if(null != bean && bean.isSuccess()) {
                            CloudStorageOrderBean orderBean = bean.result;
                            if(statuses.contains(1) && statuses.contains(2)) {
                                boolean hasCloud = false;
                                if (orderBean != null && orderBean.orders != null) {
                                    for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                                        // Same active-order test as queryCloudOrders: status "1"
                                        // or "2" and validTsEnd later than now in milliseconds.
                                        if ((TextUtils.equals(order.status, "1") || TextUtils.equals(order.status, "2")) && order.validTsEnd > System.currentTimeMillis()) {
                                            hasCloud = true;
                                            break;
                                        }
                                    }
                                }
                                PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), hasCloud);
                            }
                            callback.onSuccess(orderBean);
                        } else {
                            if(statuses.contains(1) && statuses.contains(2)) {
                                PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), false);
                            }
                            // After the flag reset, a null body is reported as -100 with the
                            // server-error text, since it has no code or message of its own.
                            if(null == bean) {
                                callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                                return;
                            }
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * Fetches the purchasable plans for one device family in the sale region of the current build.
     */
    public void queryCloudPlans(int devType, final ResultCallback<CloudStoragePlanBean> callback) {
        JSONObject json = new JSONObject();
        try {
            // devType 1 selects "IPC" and any other value "BAT"; the region is taken from
            // ApiConfig.isVendorBetaCnFlavor(), not from a parameter.
            json.put("supportDevTypeName", devType == 1 ? "IPC" : "BAT");
            json.put("saleRegion", ApiConfig.isVendorBetaCnFlavor() ? 2 : 1);//1 is global 2 is cn
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<CloudStoragePlanBean>>)((PostRequest)OkGo.<ResponseBean<CloudStoragePlanBean>>post(ApiConfig.planListUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<CloudStoragePlanBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<CloudStoragePlanBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<CloudStoragePlanBean>> response) {
                        ResponseBean<CloudStoragePlanBean> bean = response.body();
                        // The plan bean is passed through unchanged and may be null.
                        if(bean.isSuccess()) {
                            CloudStoragePlanBean planBean = bean.result;
                            callback.onSuccess(planBean);
                        } else {
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * Fetches the payment transactions of one order; refresh is forwarded as a boolean in the
     * body.
     */
    public void queryTransactions(String orderId,boolean refresh, final ResultCallback<List<TransactionBean>> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId",orderId);
            json.put("refresh",refresh);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<TransactionListBean>>)((PostRequest)OkGo.<ResponseBean<TransactionListBean>>post(ApiConfig.transactionListUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<TransactionListBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<TransactionListBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<TransactionListBean>> response) {
                        ResponseBean<TransactionListBean> bean = response.body();
                        if(bean.isSuccess()) {
                            TransactionListBean listBean = bean.result;
                            // When the result or its transactions list is absent, onSuccess
                            // receives null rather than an empty list, so callers must check for
                            // null.
                            if(listBean != null && listBean.transactions != null) {
                                callback.onSuccess(listBean.transactions);
                            } else {
                                callback.onSuccess(null);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server to verify one order and reports success only when the reply's result value
     * is the string "true".
     */
    public void verifyOrder(String orderId, final ResultCallback<UpdateBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<UpdateBean>>)((PostRequest)OkGo.<ResponseBean<UpdateBean>>post(ApiConfig.verifyOrderUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<UpdateBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<UpdateBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<UpdateBean>> response) {
                        ResponseBean<UpdateBean> bean = response.body();
                        // bean.isSuccess() is not consulted: a result value of "true" succeeds
                        // even if the envelope reports otherwise, while "false", an empty value or
                        // a missing result all go to onFail with the envelope's code and message.
                        if(null != bean.result && !TextUtils.isEmpty(bean.result.value)
                                && TextUtils.equals(bean.result.value,"true")) {
                             callback.onSuccess(bean.result);
                        } else {
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * Binds several cameras to one order, sending for each the camera's gateway URL, cloud storage
     * URL, time zone name and value, and vendor code read from the device cache.
     */
    public void bindDevicesToOrder(String orderId,List<String> dids, final ResultCallback<Object> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            JSONArray array = new JSONArray();
            // A null dids list sends an empty "dids" array; every id that is listed must be in the
            // device cache, because its details are read from the cached Camera.
            if(null != dids) {
                for(String did : dids) {
                    Camera device = MainApplication.getInstance().getDeviceCache().get(did);
                    JSONObject jso = new JSONObject();
                    jso.put("did", did);
                    // One JSON object per camera, in the same order as dids.
                    jso.put("devGatewayUrl",device.getDevGatewayUrl());
                    jso.put("devCloudStorUrl",device.getCloudStorUrl());
                    jso.put("devTzName",device.getTimeConfig().getTzName());
                    jso.put("devTzValue",device.getTimeConfig().getTzValue());
                    jso.put("devVendorCode",device.vendorCode);
                    array.put(jso);
                }
            }
            json.put("dids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<UpdateBean>>)((PostRequest)OkGo.<ResponseBean<UpdateBean>>post(ApiConfig.orderRelDeviceUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<UpdateBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<UpdateBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<UpdateBean>> response) {
                        ResponseBean<UpdateBean> bean = response.body();
                        // Same rule as verifyOrder: success only when result.value equals "true";
                        // the caller receives the UpdateBean as a plain Object.
                        if(null != bean.result && !TextUtils.isEmpty(bean.result.value)
                                && TextUtils.equals(bean.result.value,"true")) {
                            callback.onSuccess(bean.result);
                        } else {
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * Asks for one order's status and treats only a result value of "true" as success, the same
     * rule as verifyOrder.
     */
    public void checkOrderStatus(String orderId, final ResultCallback<UpdateBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<UpdateBean>>)((PostRequest)OkGo.<ResponseBean<UpdateBean>>post(ApiConfig.orderStatusUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<UpdateBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<UpdateBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<UpdateBean>> response) {
                        ResponseBean<UpdateBean> bean = response.body();
                        // Anything other than a value of "true", including a missing result, is
                        // reported through onFail with the envelope's code and message.
                        if(null != bean.result && !TextUtils.isEmpty(bean.result.value)
                                && TextUtils.equals(bean.result.value,"true")) {
                            callback.onSuccess(bean.result);
                        } else {
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * Binds a single camera to an order by id only; unlike bindDevicesToOrder it sends "did" as a
     * plain string, does no cache lookup, and posts to the same binding endpoint.
     */
    public void bindDeviceToOrder(String orderId,String did, final ResultCallback<Object> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId",orderId);
            json.put("did",did);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<UpdateBean>>)((PostRequest)OkGo.<ResponseBean<UpdateBean>>post(ApiConfig.orderRelDeviceUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<UpdateBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<UpdateBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<UpdateBean>> response) {
                        ResponseBean<UpdateBean> bean = response.body();
                        // Success only when result.value equals "true".
                        if(null != bean.result && !TextUtils.isEmpty(bean.result.value)
                                && TextUtils.equals(bean.result.value,"true")) {
                            callback.onSuccess(bean.result);
                        } else {
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * Sends a payment context string for an order to the cancel endpoint; the String parameter
     * named context shadows the Context field inside this method.
     */
    public void submitOrderContext(String context, String orderId, final ResultCallback<Object> callback) {
        JSONObject json = new JSONObject();
        try {
            // TextUtils.isEmpty covers both null and "", so the body always carries a string for
            // "context".
            json.put("context", TextUtils.isEmpty(context) ? "" : context);
            json.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<Object>>) ((PostRequest) OkGo.<ResponseBean<Object>>post(ApiConfig.paypalCancelUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json, null)))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        // Unlike most methods, failures here report the HTTP status code and
                        // message of the response instead of -100.
                        callback.onFail(response.code(), response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> bean = response.body();
                        if (bean.isSuccess()) {
                            // On success the callback receives the envelope's message text, not
                            // its result.
                            callback.onSuccess(bean.message);
                        } else {
                            // A non-success envelope is also reported with the HTTP code and
                            // message, so callers cannot see the server's own result code here.
                            callback.onFail(response.code(), response.message());
                        }
                    }
                });
    }

    /**
     * Same body and result handling as submitOrderContext, posted to the return endpoint instead
     * of the cancel endpoint.
     */
    public void submitOrderContextAlt(String context, String orderId, final ResultCallback<Object> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("context", TextUtils.isEmpty(context) ? "" : context);
            json.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<Object>>) ((PostRequest) OkGo.<ResponseBean<Object>>post(ApiConfig.paypalReturnUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json, null)))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        // Failure reports the HTTP status code and message.
                        callback.onFail(response.code(), response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> bean = response.body();
                        if (bean.isSuccess()) {
                            // Success hands back the envelope's message text.
                            callback.onSuccess(bean.message);
                        } else {
                            callback.onFail(response.code(), response.message());
                        }
                    }
                });
    }


    /**
     * Fire-and-forget variant of queryCloudOrders: it sends the same order query and performs the
     * same flag and event updates but reports nothing to the caller.
     */
    public void reportCloudOrders(final String masterUid,final List<Integer> statuses,int devType) {
        JSONObject json = new JSONObject();
        try {
            JSONArray arrayStatus = new JSONArray();
            for(Integer status : statuses) {
                arrayStatus.put(status);
            }
            json.put("masterUid",masterUid);
            json.put("status",arrayStatus);
            // The device family is always sent as "IPC" here, whatever devType holds.
            json.put("supportDevTypeName","IPC");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<CloudStorageOrderBean>>)((PostRequest)OkGo.<ResponseBean<CloudStorageOrderBean>>post(ApiConfig.orderListUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json,null)))
                .execute(new JsonCallback<ResponseBean<CloudStorageOrderBean>>() {
                    // With a filter holding both 1 and 2, a failure only clears the account or
                    // owner flag; nothing else is notified.
                    @Override
                    public void onError(Response<ResponseBean<CloudStorageOrderBean>> response) {
                        super.onError(response);
                        if(statuses.contains(1) && statuses.contains(2)) {
                            if(TextUtils.isEmpty(masterUid)) {
                                PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), false);
                            } else {
                                PreferenceStore.getInstance(context, "ACCOUNT").put("MASTER_ACCOUNT_HAS_CLOUD" + masterUid, false);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<CloudStorageOrderBean>> response) {
                        ResponseBean<CloudStorageOrderBean> bean = response.body();
                        if(bean.isSuccess()) {
                            CloudStorageOrderBean orderBean = bean.result;
                            if(statuses.contains(1) && statuses.contains(2)) {
                                boolean hasCloud = false;
                                if (orderBean != null && orderBean.orders != null) {
                                    for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                                        // Active-order test as in queryCloudOrders: status "1" or
                                        // "2" with validTsEnd after the current time in
                                        // milliseconds.
                                        if ((TextUtils.equals(order.status, "1") || TextUtils.equals(order.status, "2")) && order.validTsEnd > System.currentTimeMillis()) {
                                            hasCloud = true;
                                            break;
                                        }
                                    }
                                }
                                // Key choice follows the same empty-masterUid rule as
                                // queryCloudOrders.
                                if(TextUtils.isEmpty(masterUid)) {
                                    PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), hasCloud);
                                } else {
                                    PreferenceStore.getInstance(context, "ACCOUNT").put("MASTER_ACCOUNT_HAS_CLOUD" + masterUid, hasCloud);
                                }
                                //server return cloud di array
                                if(orderBean != null && orderBean.relDids != null) {
                                    // For each cached shared camera of this masterUid, stores
                                    // whether its id appears in relDids and posts a
                                    // CameraCloudEvent.
                                    for(Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
                                        if(!camera.isShare()) {
                                            continue;
                                        }
                                        if(!TextUtils.equals(camera.masterUid,masterUid)) {
                                            continue;
                                        }
                                        boolean isHaveCloud = false;
                                        for(String str : orderBean.relDids) {
                                            if(TextUtils.equals(str,camera.deviceId)) {
                                                isHaveCloud = true;
                                                break;
                                            }
                                        }
                                        PreferenceStore.getInstance(context, "ACCOUNT").put("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, isHaveCloud);
                                        EventBus.getDefault().post(new CameraCloudEvent(camera.deviceId));
                                    }
                                }
                            }
                        }else {
                            // A non-success reply clears the ownership flag under the same key
                            // rule.
                            if(statuses.contains(1) && statuses.contains(2)) {
                                if(TextUtils.isEmpty(masterUid)) {
                                    PreferenceStore.getInstance(context, "ACCOUNT").put("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserName(), false);
                                } else {
                                    PreferenceStore.getInstance(context, "ACCOUNT").put("MASTER_ACCOUNT_HAS_CLOUD" + masterUid, false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 购买接口
     */
    public void buyCloudPlan(CloudStoragePlanBean.CloudStoragePlan plan, Package pack, CloudStoragePlanBean.ActivityPolicy activityPolicy
            , boolean isTrial,final ResultCallback<RequestBuyBean> callback) {
        // Builds a PayPal purchase request for one package of a plan: sku and trialDays from the
        // plan, and a product with months, unit, first buy mode, plan reference and price from the
        // package.
        JSONObject json = new JSONObject();
        try {
            json.put("sku", plan.sku);
            json.put("payMode","paypal");
            json.put("trialDays", plan.trialDays);
            //product
            JSONObject jsoProduct = new JSONObject();
            jsoProduct.put("serviceMonths", pack.serviceMonths);
            jsoProduct.put("unit", pack.unit);
            // pack.buyModes must hold at least one entry; only the first one is sent.
            jsoProduct.put("buyMode", pack.buyModes.get(0));
            //plan
            JSONObject jsoPlan = new JSONObject();
            jsoPlan.put("description",pack.plan.description);
            jsoPlan.put("name",pack.plan.name);
            // The plan reference is picked by whether its type contains "trial"; each match
            // overwrites id, type and group, so with two matching refs the later one wins, and
            // with none the plan object has no id.
            if(isTrial) {
                for(RefBean bean : pack.plan.refs) {
                    if(bean.type.contains("trial")) {
                        jsoPlan.put("id", bean.id);
                        jsoPlan.put("type", bean.type);
                        jsoPlan.put("group", bean.group);
                    }
                }
            } else {
                for(RefBean bean : pack.plan.refs) {
                    if(!bean.type.contains("trial")) {
                        jsoPlan.put("id", bean.id);
                        jsoPlan.put("type", bean.type);
                        jsoPlan.put("group", bean.group);
                    }
                }
            }
            jsoProduct.put("plan",jsoPlan);
            //price
            JSONObject jsoPrice = new JSONObject();
            jsoPrice.put("curAmount",pack.price.curAmount);
            jsoPrice.put("currency",pack.price.currency);
            jsoPrice.put("oriAmount",pack.price.oriAmount);
            jsoProduct.put("price",jsoPrice);
            //product
            json.put("product",jsoProduct);
            // The policy is serialized with Gson and re-parsed into a JSONObject so it is embedded
            // as a nested object, not as an escaped string.
            if(activityPolicy != null) {
                Gson gson = new Gson();
                String activityStr = gson.toJson(activityPolicy);
                JSONObject jsoPolicy = new JSONObject(activityStr);
                json.put("activityPolicy",jsoPolicy);
            }

            JSONObject jsoBuyer = new JSONObject();
            // The buyer is identified only by the signed-in user name, under the key "username".
            jsoBuyer.put("username", AccountManager.getInstance().getUserName());
            json.put("buyer", jsoBuyer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<RequestBuyBean>>) ((PostRequest) OkGo.<ResponseBean<RequestBuyBean>>post(ApiConfig.storeOrderReqnewUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(json, null)))
                .execute(new JsonCallback<ResponseBean<RequestBuyBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<RequestBuyBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<RequestBuyBean>> response) {
                        ResponseBean<RequestBuyBean> bean = response.body();
                        // On success the RequestBuyBean is passed through, possibly null.
                        if(bean.isSuccess()) {
                            RequestBuyBean listBean = bean.result;
                            callback.onSuccess(listBean);
                        } else {
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * Purchase request for the CN payment flow: adds the app vendor code, takes payMode from the
     * caller, sends no activity policy, and names the buyer under "userName"; payMode must be
     * non-null, since equals is called on it when the URL is chosen.
     */
    public void buyCloudPlanCn(CloudStoragePlanBean.CloudStoragePlan plan, String payMode, Package pack,boolean isTrial, final ResultCallback<RequestBuyCnBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("appVendorCode", ApiConfig.vendorCode);
            json.put("sku", plan.sku);
            json.put("payMode",payMode);
            json.put("trialDays", plan.trialDays);
            //product
            JSONObject jsoProduct = new JSONObject();
            jsoProduct.put("serviceMonths", pack.serviceMonths);
            jsoProduct.put("unit", pack.unit);
            // pack.buyModes must hold at least one entry; only the first one is sent.
            jsoProduct.put("buyMode", pack.buyModes.get(0));
            //plan
            JSONObject jsoPlan = new JSONObject();
            jsoPlan.put("description",pack.plan.description);
            jsoPlan.put("name",pack.plan.name);
            // Same reference choice as buyCloudPlan: trial refs when isTrial is true, non-trial
            // refs otherwise, the last match overwriting earlier ones.
            if(isTrial) {
                for(RefBean bean : pack.plan.refs) {
                    if(bean.type.contains("trial")) {
                        jsoPlan.put("id", bean.id);
                        jsoPlan.put("type", bean.type);
                        jsoPlan.put("group", bean.group);
                    }
                }
            } else {
                for(RefBean bean : pack.plan.refs) {
                    if(!bean.type.contains("trial")) {
                        jsoPlan.put("id", bean.id);
                        jsoPlan.put("type", bean.type);
                        jsoPlan.put("group", bean.group);
                    }
                }
            }
            jsoProduct.put("plan",jsoPlan);
            //price
            JSONObject jsoPrice = new JSONObject();
            jsoPrice.put("curAmount",pack.price.curAmount);
            jsoPrice.put("currency",pack.price.currency);
            jsoPrice.put("oriAmount",pack.price.oriAmount);
            jsoProduct.put("price",jsoPrice);
            //product
            json.put("product",jsoProduct);

            JSONObject jsoBuyer = new JSONObject();
            jsoBuyer.put("userName", AccountManager.getInstance().getUserName());
            json.put("buyer", jsoBuyer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<RequestBuyCnBean>>) ((PostRequest) OkGo.<ResponseBean<RequestBuyCnBean>>post(
                payMode.equals("alipay") ? ApiConfig.orderReqnewChnUrl : ApiConfig.orderReqnewChnUrl
        ).tag(this)).upJson(ApiConfig.buildRequestJson(json, null)))
                .execute(new JsonCallback<ResponseBean<RequestBuyCnBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<RequestBuyCnBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<RequestBuyCnBean>> response) {
                        ResponseBean<RequestBuyCnBean> bean = response.body();
                        // On success the RequestBuyCnBean is passed through, possibly null.
                        if(bean.isSuccess()) {
                            RequestBuyCnBean listBean = bean.result;
                            callback.onSuccess(listBean);
                        } else {
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }

    /**
     * 购买接口
     */
    public void createCnOrder(String payMode,final ResultCallback<RequestBuyCnBean> callback) {
        // The posted object is built directly from the buyer (nested under "buyer" with
        // "username"), the app vendor code and the caller's payMode; no plan, package or price is
        // sent for this order.
        JSONObject jsoBuyer = new JSONObject();
        JSONObject jsoProduct = new JSONObject();
        try {
            jsoBuyer.put("username", AccountManager.getInstance().getUserName());
            jsoProduct.put("buyer", jsoBuyer);
            jsoProduct.put("appVendorCode",ApiConfig.vendorCode);
            jsoProduct.put("payMode",payMode);
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever keys were set before it are still
            // posted.
            e.printStackTrace();
        }
        ((PostRequest<ResponseBean<RequestBuyCnBean>>) ((PostRequest) OkGo.<ResponseBean<RequestBuyCnBean>>post(ApiConfig.trialOrderReqnewChnUrl)
                .tag(this)).upJson(ApiConfig.buildRequestJson(jsoProduct, null)))
                .execute(new JsonCallback<ResponseBean<RequestBuyCnBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<RequestBuyCnBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<RequestBuyCnBean>> response) {
                        ResponseBean<RequestBuyCnBean> bean = response.body();
                        // Success passes the RequestBuyCnBean through; otherwise the server's code
                        // and message are forwarded.
                        if(bean.isSuccess()) {
                            RequestBuyCnBean listBean = bean.result;
                            callback.onSuccess(listBean);
                        } else {
                            callback.onFail(bean.getResultCode(),bean.message);
                        }
                    }
                });
    }
}
