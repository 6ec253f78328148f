package net.jalvinex.wansviewplus.main.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.db.AppDatabaseHelper;
import net.jalvinex.wansviewplus.entity.DaoMaster;
import net.jalvinex.wansviewplus.main.cloud.CloudController;
import net.jalvinex.wansviewplus.entity.DaoSession;
import net.jalvinex.wansviewplus.entity.LocalInfo;
import net.jalvinex.wansviewplus.event.AppForegroundEvent;
import net.jalvinex.wansviewplus.main.device.group.GroupInfoData;
import net.jalvinex.wansviewplus.support.core.bean.CountryCodesBean;
import net.jalvinex.wansviewplus.support.core.bean.TimezonesBean;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.interceptor.B2ProxyInterceptor;
import net.jalvinex.wansviewplus.support.core.okgo.interceptor.OkCloseInterceptor;
import net.jalvinex.wansviewplus.link.LinkManager;
import net.jalvinex.wansviewplus.support.core.okgo.interceptor.OkSSLPeerInterceptor;
import net.jalvinex.wansviewplus.support.core.okgo.interceptor.OkUacCheckInterceptor;
import net.jalvinex.wansviewplus.support.service.MainService;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceKeys;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.cloud.StorageManager;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * The app: its storage folders, database, HTTP client, the caches of devices, model capabilities
 * and unseen alarms, the open screens, and logging out.
 */
public class MainApplication extends Application implements androidx.work.Configuration.Provider {
    private static final String TAG = "MainApplication";
    private static MainApplication instance;

    /** Where the app keeps pictures, videos and other files. */
    public static StorageManager storageManager;
    public OkHttpClient httpClient;
    /** A client that closes each connection after use (for one-off downloads). */
    public OkHttpClient closeHttpClient;

    private final DeviceCache deviceCache = new DeviceCache();
    private CloudController cloudController;
    private final CapabilityCache capabilityCache = new CapabilityCache();
    private final AlarmCountCache alarmCountCache = new AlarmCountCache();
    private final List<Activity> activities = new ArrayList<>();
    private int startedActivities;
    /** The last started screen stopped (not for a configuration change): the app is in the background. */
    private boolean inBackground;
    private int currentIndex;
    private boolean servicesReady;
    private DaoSession daoSession;
    private LocalInfo localInfo;
    private ArrayList<CountryCodesBean> countryCodes;
    private ArrayList<TimezonesBean.TimezoneInfo> timezones;
    private List<GroupInfoData> groups;
    private ServiceConnection mainServiceConnection;
    private LinkManager linkManager;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
        initServices();
    }

    /** WorkManager starts on first use with this configuration (the manifest merger's start-up provider is not here). */
    @androidx.annotation.NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    /** Storage, database, HTTP and language; runs once, whichever screen starts first. */
    public void initServices() {
        if (servicesReady) {
            return;
        }
        servicesReady = true;
        storageManager = new StorageManager(getAssets());
        daoSession = new DaoMaster(new AppDatabaseHelper(this, "septekon.db").getWritableDb()).newSession();
        httpClient = new OkHttpClient.Builder().addInterceptor(new OkUacCheckInterceptor()).addInterceptor(new OkSSLPeerInterceptor()).addInterceptor(new B2ProxyInterceptor()).build();
        closeHttpClient = httpClient.newBuilder().addInterceptor(new OkCloseInterceptor()).build();
        OkGo.getInstance().init(this).setOkHttpClient(httpClient);
        ApiConfig.restoreStartupUrl();
        FirebaseApp.initializeApp(this);
        LocaleUtils.setLanguage(LocaleUtils.getLanguage3(), this);
    }

    /**
     * Registers for push messages: with Firebase when useFcm, else with the Alibaba push
     * service. Only after the user agreed to the privacy terms.
     */
    public void initPushServices(boolean useFcm) {
        if (useFcm) {
            try {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        PreferenceStore.getInstance(this, "ACCOUNT").put(PreferenceKeys.PUSH_TOKEN, task.getResult());
                    }
                });
            } catch (IllegalStateException e) {
                Logger.w(TAG, "Firebase is not set up: " + e.getMessage());
            }
        } else {
            PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.i(TAG, "push registered " + response);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Logger.w(TAG, "push register failed " + errorCode + " " + errorMessage);
                }
            });
        }
    }

    /** Starts the main service (push routing, network watch) for as long as the app runs. */
    public void bindMainService() {
        if (mainServiceConnection != null) {
            return;
        }
        mainServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The "notice" channel carries the push and visitor-call notifications of the services.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("notice", getString(R.string.ajc_app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(this, MainService.class);
        bindService(intent, mainServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /** The account's cloud-storage plans and orders. */
    public synchronized CloudController getCloudController() {
        if (cloudController == null) {
            cloudController = new CloudController(this);
        }
        return cloudController;
    }

    public DeviceCache getDeviceCache() {
        return deviceCache;
    }

    public CapabilityCache getCapabilityCache() {
        return capabilityCache;
    }

    public AlarmCountCache getAlarmCountCache() {
        return alarmCountCache;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** The camera link (P2P session) manager, started with the camera SDK on first use. */
    public synchronized LinkManager getSessionManager() {
        if (linkManager == null) {
            linkManager = new LinkManager();
            linkManager.init(this);
        }
        return linkManager;
    }

    public LinkManager getLinkManager() {
        return getSessionManager();
    }

    /** This phone as the servers see it: name, id, time zone and app language. */
    public LocalInfo getLocalInfo() {
        if (localInfo == null) {
            localInfo = new LocalInfo(this);
        }
        return localInfo;
    }

    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /** The screen created last that is still alive. */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Whether one of the app's screens is visible. */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** The identity status the last sign-in reported (0 for a new user). */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Ends the session (token expired, signed in elsewhere, signed out) and opens the sign-in
     * screen on a fresh task; the account stays filled in. showMsg shows msg there.
     */
    public void logout(boolean showMsg, String msg) {
        AccountManager.getInstance().clearSession();
        if (showMsg && !TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
        }
        openSignin(AccountManager.getInstance().getAccount());
    }

    /** The user left the account on this phone: end the session and offer a blank sign-in. */
    public void signOutLocally() {
        AccountManager.getInstance().setSignedOut();
        AccountManager.getInstance().clearSession();
        openSignin(null);
    }

    private void openSignin(String account) {
        Intent intent = new Intent().setClassName(this, "net.jalvinex.wansviewplus.main.account.SigninActivity");
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** The phone's own region (not the app language's), e.g. "US". */
    public String getCountry2() {
        return systemLocale().getCountry();
    }

    /** The phone's own language, e.g. "en". */
    public String getLanguage2() {
        return systemLocale().getLanguage();
    }

    private Locale systemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** Makes the app's resources follow conf (the language chosen in the app). */
    public void applyConfiguration(Configuration conf) {
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    public ArrayList<CountryCodesBean> getCountryCodes() {
        return countryCodes;
    }

    public void setCountryCodes(ArrayList<CountryCodesBean> countryCodes) {
        this.countryCodes = countryCodes;
    }

    public ArrayList<TimezonesBean.TimezoneInfo> getTimezones() {
        return timezones;
    }

    public void setTimezones(ArrayList<TimezonesBean.TimezoneInfo> timezones) {
        this.timezones = timezones;
    }

    /** The quad-view groups of the account (four device slots each). */
    public List<GroupInfoData> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfoData> groups) {
        this.groups = groups;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Back from the background: Home refreshes the token (HomeActivity.onTokenRefresh).
            if (startedActivities++ == 0 && inBackground) {
                inBackground = false;
                EventBus.getDefault().post(new AppForegroundEvent(""));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            inBackground = startedActivities == 0 && !activity.isChangingConfigurations();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    }
}
