/*
 * Runs as a long-lived service that the rest of the app reaches through a static instance. It
 * turns push payloads into user-facing actions. showRoutedNotification picks a target Activity
 * from the "type" entry of the message data, posts a notification, optionally with a downloaded
 * picture, and then calls postPushEvent to broadcast matching EventBus events.
 * routeNotificationClick uses the same type codes to start an Activity directly. On creation the
 * service registers a connectivity receiver and loads a list of free ids into the session manager.
 * After a reconnect, the receiver resets session links and refetches the startup data and device
 * URLs.
 */
package net.jalvinex.wansviewplus.support.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.common.data.remote.ListLoader;
import net.jalvinex.wansviewplus.event.AlarmRefreshEvent;
import net.jalvinex.wansviewplus.event.AlarmUnreadEvent;
import net.jalvinex.wansviewplus.event.AppForegroundEvent;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.event.NetChangeEvent;
import net.jalvinex.wansviewplus.common.event.SystemMessageEvent;
import net.jalvinex.wansviewplus.event.VisitorCallEvent;
import net.jalvinex.wansviewplus.main.alert.AlertDetailActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.CloudNavigation;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingInfoActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.main.mine.SystemMsgActivity;
import net.jalvinex.wansviewplus.main.welcome.AdvWebActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.MessageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.SystemMsgBean;
import net.jalvinex.wansviewplus.support.core.bean.start.AppStartUpBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.BitmapCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

public class MainService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; volatile so that other threads, such as the
     * messaging callback, see the latest value.
     */
    private static volatile MainService instance = null;
    private BroadcastReceiver networkReceiver;
    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering the receiver delivers the current
     * state at once. That first delivery is only logged, and it must not trigger a reconnect
     * cycle.
     */
    private boolean skipFirstNetworkEvent = true;

    public static final MainService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("MainService", "obBind Service");
        // The service is not bindable; callers use getInstance instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("MainService", "onCreate service");
        instance = this;
        // Reset on each creation, so every new service instance ignores one network broadcast.
        skipFirstNetworkEvent = true;
        registerNetworkReceiver();

        // Only a non-empty result replaces the session manager's free ids, copied into a new
        // ArrayList. A null or empty result, or a missing session manager, leaves the current ids
        // untouched.
        new ListLoader().load(province -> {
            if (MainApplication.getInstance().getSessionManager() != null
                    && province != null && province.size() > 0) {
                MainApplication.getInstance().getSessionManager().setFreeIds(new ArrayList<>(province));
            }
        });

    }

    @Override
    public void onDestroy() {
        Logger.log("MainService", "onDestroy service");
        // Cleared first, so getInstance stops handing notifications to a service that is being
        // torn down.
        instance = null;
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("MainService", "onUnbind Service");
        return super.onUnbind(intent);
    }

    /**
     * custom notification
     */
    private void showNotification(final String title, final Uri imageUrl, final String body, final Intent intent) {
        // Truncating the millisecond clock to int gives a value that serves as both the
        // notification id and the PendingIntent request code. Notifications posted in different
        // milliseconds therefore add new entries instead of replacing each other.
        final int notificationId = (int) System.currentTimeMillis();

        final Uri defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses the "notice" channel. The title defaults to the app name and is overridden below
        // only by a non-empty title.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "notice")
                        .setContentTitle(getString(R.string.ajc_app_name))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setWhen(System.currentTimeMillis());
        if(!TextUtils.isEmpty(title)){
            builder.setContentTitle(title);
        }

        if (intent != null) {
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
            // FLAG_IMMUTABLE keeps the wrapped intent's extras fixed. A null intent leaves the
            // notification with no tap action.
            PendingIntent pIntent = PendingIntent.getActivities(this, notificationId, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pIntent);
        }
        try {
            // Devices whose brand is "google" get the ic_notification small icon, and all others
            // get the launcher icon. Any exception while reading the brand also falls back to the
            // launcher icon.
            if(Build.BRAND.toLowerCase().equals("google")){
                builder.setSmallIcon(R.mipmap.ic_notification);
            }else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
        } catch (Exception e) {
            e.printStackTrace();
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // With an image, notify is called after the download, from onSuccess or onError.
        if (imageUrl != null) {
            // The builder is final so that the asynchronous callbacks can finish and post it. The
            // download uses the application's closeHttpClient and is tagged with this service.
            OkGo.<Bitmap>get(imageUrl.toString())
                    .tag(this)
                    .client(MainApplication.getInstance().closeHttpClient)
                    .execute(new BitmapCallback() {
                        @Override
                        public void onSuccess(Response<Bitmap> response) {
                            Bitmap pictureBitmap = response.body();
                            if (pictureBitmap != null) {
                                // bigLargeIcon(null) hides the large icon in the expanded view, so
                                // the picture is not shown twice there.
                                builder.setLargeIcon(pictureBitmap)
                                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pictureBitmap).bigLargeIcon((Bitmap) null));
                            }
                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.notify(notificationId, builder.build());
                        }

                        @Override
                        public void onError(Response<Bitmap> response) {
                            // A failed download still posts the notification, without a picture.
                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.notify(notificationId, builder.build());
                        }
                    });
        } else {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, builder.build());
        }
    }

    private void bindDevice(String gatewayUrl, final String deviceId) {
        // Requests info for this single device from the given gateway. Only success posts a
        // DeviceIdEvent carrying the id; failures are ignored.
        new DeviceApi(this).getDevicesInfos(gatewayUrl, Arrays.asList(deviceId), new ResultCallback<DevicesInfosBean>() {
            @Override
            public void onSuccess(DevicesInfosBean result) {
                EventBus.getDefault().post(new DeviceIdEvent(deviceId));
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    /**
     * route notification when user click
     */
    public void routeNotificationClick(Map<String, String> data) {
        // A one-element array lets the anonymous callback for type 9010 replace the whole intent,
        // because captured locals must be effectively final.
        final Intent[] intent = new Intent[]{new Intent()};
        // NEW_TASK is required when an Activity is started from a Service context.
        intent[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing or empty type opens nothing.
        if(data == null || !data.containsKey("type") || TextUtils.isEmpty(data.get("type"))){
            return;
        }
        // Alert types 5010, 6010 and 4030 open the alert detail. This happens only when "did" is
        // present and that id is in the device cache; otherwise nothing opens.
        if(TextUtils.equals(data.get("type"), "5010") || TextUtils.equals(data.get("type"), "6010") || TextUtils.equals(data.get("type"), "4030")){
            //告警
            if(!data.containsKey("did") || TextUtils.isEmpty(data.get("did"))){
                return;
            }
            Camera camera = MainApplication.getInstance().getDeviceCache().get(data.get("did"));
            if(camera == null){
                return;
            }
            intent[0].setClass(this, AlertDetailActivity.class);
            intent[0].putExtra("deviceId", data.get("did"));
            startActivity(intent[0]);
        } else if(TextUtils.equals(data.get("type"), "1010")){
            if(!data.containsKey("did") || TextUtils.isEmpty(data.get("did"))){
                return;
            }
            intent[0].setClass(this, DeviceSettingInfoActivity.class);
            intent[0].putExtra("deviceId", data.get("did"));
            startActivity(intent[0]);
        } else if(TextUtils.equals(data.get("type"), "9010")){
            //系统消息
            String msgId = data.get("msgid");
            new MessageApi(MainApplication.getInstance()).getSystemMsg(msgId, new ResultCallback<SystemMsgBean>() {
                @Override
                public void onSuccess(SystemMsgBean result) {
                    if(result != null && result.acts != null && result.acts.size() > 0) {
                        if (result.acts.get(0).tags.equals("app")) {
                            int nIntent = -1;
                            switch (result.acts.get(0).url) {
                                case "app://purchaseCloudStorage":
                                    nIntent = 0;
                                    break;
                                case "app://aboutCloudStorage":
                                    nIntent = 1;
                                    break;
                                case "app://cloudStorageHome":
                                    nIntent = 2;
                                    break;
                                case "app://mallHome":
                                    nIntent = 3;
                                    break;
                                case "app://systemMessage":
                                    nIntent = 4;
                                    break;
                            }
                            switch (nIntent) {
                                case 4:
                                case -1:
                                    intent[0].setClass(MainService.this, SystemMsgActivity.class);
                                    break;
                                case 0:
                                    //跳转云服务购买页面
                                    intent[0] = CloudNavigation.createPlanIntent(MainService.this, true);
                                    break;
                                case 1:
                                    //跳转云存储介绍页面
                                    boolean isNewUser = (boolean) PreferenceStore.getInstance(MainService.this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s",
                                            AccountManager.getInstance().getAccountId()), false);
                                    intent[0] = CloudNavigation.createCloudIntent(MainService.this, true, isNewUser);
                                    break;
                                case 2:
                                    intent[0].setClass(MainService.this, HomeActivity.class);
                                    // Both home routes open HomeActivity; they differ only in the
                                    // "position" extra, 2 or 3.
                                    intent[0].putExtra("position", 2);
                                    break;
                                case 3:
                                    intent[0].setClass(MainService.this, HomeActivity.class);
                                    intent[0].putExtra("position", 3);
                                    break;
                            }
                            startActivity(intent[0]);
                        } else if (result.acts.get(0).tags.equals("web")) {
                            intent[0].setClass(MainService.this, AdvWebActivity.class);
                            intent[0].putExtra("url", result.acts.get(0).url);
                            intent[0].putExtra("tittle", result.title);
                            startActivity(intent[0]);
                        }
                    }else{
                        // A missing result or an empty action list falls back to the system
                        // message list.
                        intent[0].setClass(MainService.this, SystemMsgActivity.class);
                        startActivity(intent[0]);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    // A failed fetch is only logged, and no screen is opened.
                    Logger.log("MainService", msg);
                }
            });

        }
    }


    /**
     * route notification when show notification
     */
    public void showRoutedNotification(final String title, final Uri imageUri, final String content, Map<String, String> data) {
        // Same one-element-array pattern as in routeNotificationClick, so that the 9010 callback
        // can swap the intent before the notification is shown.
        final Intent[] intent = new Intent[]{new Intent()};
        // Without a type, tapping opens HomeActivity. postPushEvent then returns at once, because
        // it also requires a type.
        if(data == null || !data.containsKey("type") || TextUtils.isEmpty(data.get("type"))){
            intent[0].setClass(this, HomeActivity.class);
            showNotification(title, imageUri, content, intent[0]);
            postPushEvent(content, data);
            return;
        }
        // Unlike click routing, type 6010 is handled by its own branch below. A missing "did"
        // falls back to HomeActivity.
        if(TextUtils.equals(data.get("type"), "5010") || TextUtils.equals(data.get("type"), "4030")){
            //告警
            if(!data.containsKey("did") || TextUtils.isEmpty(data.get("did"))){
                intent[0].setClass(this, HomeActivity.class);
                showNotification(title, imageUri, content, intent[0]);
                postPushEvent(content, data);
                return;
            }
            Camera camera = MainApplication.getInstance().getDeviceCache().get(data.get("did"));
            // A "did" that is not in the device cache suppresses both the notification and the
            // events.
            if(camera == null){
                return;
            }
            intent[0].setClass(this, AlertDetailActivity.class);
            intent[0].putExtra("deviceId", data.get("did"));
            showNotification(title, imageUri, content, intent[0]);
            postPushEvent(content, data);
        } else if(TextUtils.equals(data.get("type"), "1010")){
            if(!data.containsKey("did") || TextUtils.isEmpty(data.get("did"))){
                intent[0].setClass(this, HomeActivity.class);
            }else {
                intent[0].setClass(this, DeviceSettingInfoActivity.class);
                intent[0].putExtra("deviceId", data.get("did"));
            }
            showNotification(title, imageUri, content, intent[0]);
            postPushEvent(content, data);
        } else if(TextUtils.equals(data.get("type"), "6010")){
            //门铃
            showNotification(title, imageUri, content, intent[0]);
            postPushEvent(content, data);
        } else if(TextUtils.equals(data.get("type"), "9010")){
            String msgId = data.get("msgid");
            new MessageApi(MainApplication.getInstance()).getSystemMsg(msgId, new ResultCallback<SystemMsgBean>() {
                @Override
                public void onSuccess(SystemMsgBean result) {
                    if(result != null && result.acts != null && result.acts.size() > 0) {
                        if (result.acts.get(0).tags.equals("app")) {
                            int nIntent = -1;
                            switch (result.acts.get(0).url) {
                                case "app://purchaseCloudStorage":
                                    nIntent = 0;
                                    break;
                                case "app://aboutCloudStorage":
                                    nIntent = 1;
                                    break;
                                case "app://cloudStorageHome":
                                    nIntent = 2;
                                    break;
                                case "app://mallHome":
                                    nIntent = 3;
                                    break;
                                case "app://systemMessage":
                                    nIntent = 4;
                                    break;
                            }
                            switch (nIntent) {
                                case 4:
                                case -1:
                                    intent[0].setClass(MainService.this, SystemMsgActivity.class);
                                    break;
                                case 0:
                                    //跳转云服务购买页面
                                    intent[0] = CloudNavigation.createPlanIntent(MainService.this, true);
                                    break;
                                case 1:
                                    //跳转云存储介绍页面
                                    boolean isNewUser = (boolean) PreferenceStore.getInstance(MainService.this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s",
                                            AccountManager.getInstance().getAccountId()), false);
                                    intent[0] = CloudNavigation.createCloudIntent(MainService.this, true, isNewUser);
                                    break;
                                case 2:
                                    intent[0].setClass(MainService.this, HomeActivity.class);
                                    intent[0].putExtra("position", 2);
                                    break;
                                case 3:
                                    intent[0].setClass(MainService.this, HomeActivity.class);
                                    intent[0].putExtra("position", 3);
                                    break;
                            }
                        } else if (result.acts.get(0).tags.equals("web")) {
                            intent[0].setClass(MainService.this, AdvWebActivity.class);
                            intent[0].putExtra("url", result.acts.get(0).url);
                            intent[0].putExtra("tittle", result.title);
                        }
                    }else{
                        intent[0].setClass(MainService.this, SystemMsgActivity.class);
                    }
                    // Shown in every success case, including tags that left the intent without a
                    // class.
                    showNotification(title, imageUri, content, intent[0]);
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    // A failed fetch still notifies, and tapping then opens the system message
                    // list.
                    intent[0].setClass(MainService.this, SystemMsgActivity.class);
                    showNotification(title, imageUri, content, intent[0]);
                }
            });

        } else {
            // Any other type, such as 9020, notifies with the bare intent and still posts its
            // events.
            showNotification(title, imageUri, content, intent[0]);
            postPushEvent(content, data);
        }
    }

    /**
     * Broadcasts EventBus events keyed by type. Only the 9010 and 9020 events are sticky, so
     * subscribers that register later still receive the latest one. Types with no branch, such as
     * 4030, post nothing.
     */
    public void postPushEvent(String content, Map<String, String> data){
        if(data == null || !data.containsKey("type") || TextUtils.isEmpty(data.get("type"))){
            return;
        }
        if(TextUtils.equals(data.get("type"), "5010")){
            //告警
            EventBus.getDefault().post(new AlarmRefreshEvent(1));
            EventBus.getDefault().post(new AlarmUnreadEvent(true));
        } else if(TextUtils.equals(data.get("type"), "1010")){
            // Type 1010 refetches info for a cached device through its gateway URL. An unknown id
            // does nothing.
            Camera camera =  MainApplication.getInstance().getDeviceCache().get(data.get("did"));
            if(camera != null) {
                bindDevice(camera.getGatewayUrl(), camera.deviceId);
            }
        } else if(TextUtils.equals(data.get("type"), "9010")){
            EventBus.getDefault().postSticky(new SystemMessageEvent());
        } else if(TextUtils.equals(data.get("type"), "9020")){
            EventBus.getDefault().postSticky(new AppForegroundEvent(content));
        } else if(TextUtils.equals(data.get("type"), "6010")){
            // Type 6010 posts a visitor call only when "did" names a cached camera whose isRing
            // returns true. The "avatar" entry may be absent and is then passed as null.
            if(!data.containsKey("did") || TextUtils.isEmpty(data.get("did"))) {
                return;
            }
            String callDeviceId = data.get("did");
            String callFace = data.get("avatar");
            Camera callCamera = MainApplication.getInstance().getDeviceCache().get(callDeviceId);
            if(callCamera == null || !callCamera.isRing()){
                return;
            }
            EventBus.getDefault().post(new VisitorCallEvent(callDeviceId, callFace));
        }
    }

    /**
     * 监听网络变化
     */
    public void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder sb = new StringBuilder();
                // Logs every extra of the broadcast as "key:value," pairs, purely for diagnostics.
                Iterator iterator = intent.getExtras().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    sb.append(key + ":" + intent.getExtras().get(key));
                    sb.append(",");
                }
                Logger.log("MainService", sb.toString());
                // Reconnect handling waits until the API configuration is loaded and the first
                // broadcast has been skipped.
                if (ApiConfig.configLoaded && !skipFirstNetworkEvent) {
                    NetworkInfo info = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                    // A disconnect is announced to subscribers.
                    if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                        EventBus.getDefault().post(new NetChangeEvent(NetworkInfo.State.DISCONNECTED));
                    }
                    // On connect, session links are reset and the startup data and device URLs are
                    // fetched again. Both callbacks are empty, so any use of the results happens
                    // inside those API units.
                    if (info != null && info.isConnected()) {
                        MainApplication.getInstance().getSessionManager().resetAllLinks();
                        new UserApiUnit(MainService.this).fetchAppStartup(new ResultCallback<AppStartUpBean>() {
                            @Override
                            public void onSuccess(AppStartUpBean result) {

                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });
                        //重新获取url
                        List<String> deviceList = new ArrayList<>();
                        Iterator<Camera> iteratorDevice = MainApplication.getInstance().getDeviceCache().getAllDevices().iterator();
                        while (iteratorDevice.hasNext()) {
                            Camera camera = iteratorDevice.next();
                            // Type 3 devices are looked up by their master's id. Several such
                            // cameras sharing one master add that id more than once.
                            if (camera.deviceType == 3) {
                                //类型 3 的设备使用 master 的 id
                                deviceList.add(camera.master);
                            } else {
                                deviceList.add(camera.deviceId);
                            }
                        }
                        new DeviceApi(MainService.this).getDeviceUrls(deviceList, new ResultCallback<List<DeviceUrlBean.UrlInfo>>() {
                            @Override
                            public void onSuccess(List<DeviceUrlBean.UrlInfo> result) {

                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });
                    }
                }
                // Cleared after every delivery, including ones skipped because the configuration
                // was not yet loaded.
                skipFirstNetworkEvent = false;
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Bound to this service's context; onDestroy unregisters it.
        registerReceiver(networkReceiver, filter);
    }
}
