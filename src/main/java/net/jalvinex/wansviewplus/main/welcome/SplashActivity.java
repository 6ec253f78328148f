/*
 * Runs the launch screen and decides where the app goes next. When a live HomeActivity already
 * exists, onCreate only forwards the push or link intent and finishes. Otherwise it shows an
 * animated splash image, posts any link parameters as a sticky DeviceLinkEvent, and asks a
 * background HandlerThread to fetch startup data. That result leads to an update dialog, a privacy
 * dialog or a storage permission request, and these usually end in routeAfterSplash, which picks
 * the guide, an advertisement or the login route. Every navigation is sent to navigationHandler as
 * message 10, 11 or 12 and is held back until canNavigate is true.
 */
package net.jalvinex.wansviewplus.main.welcome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.io.File;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceLinkEvent;
import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.account.SigninBiometricActivity;
import net.jalvinex.wansviewplus.main.account.SigninGestureActivity;
import net.jalvinex.wansviewplus.main.account.SigninPhoneActivity;
import net.jalvinex.wansviewplus.main.account.SigninTwiceActivity;
import net.jalvinex.wansviewplus.main.alert.AlertDetailActivity;
import net.jalvinex.wansviewplus.main.application.AliPermissionBaseActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.CloudNavigation;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingInfoActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.main.mine.SystemMsgActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.MessageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SystemMsgBean;
import net.jalvinex.wansviewplus.support.core.bean.advertise.AdvertiseUrl;
import net.jalvinex.wansviewplus.support.core.bean.advertise.AdvertisementBean;
import net.jalvinex.wansviewplus.support.core.bean.start.AppStartUpBean;
import net.jalvinex.wansviewplus.support.core.bean.start.AppVersionBean;
import net.jalvinex.wansviewplus.support.customview.dialog.PrivacyDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.UpdateDialog;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.AppUpdateUtils;
import net.jalvinex.wansviewplus.support.utils.BiometricUtils;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends AliPermissionBaseActivity {
    /**
     * The splash image that startSplashAnimation scales and fades in; it is made visible only
     * after the animator's start delay.
     */
    private ImageView splashBackground;

    private UserApiUnit userApi;
    /**
     * Gate for navigationHandler: it is false while the splash animation plays and becomes true in
     * onAnimationEnd, or right away in onCreate when the animation is disabled.
     */
    private boolean canNavigate = false;
    /**
     * Bound to the main looper, so navigation runs on the UI thread even when it is requested from
     * the update thread or a network callback. Message 10 carries an AdvertisementBean in obj, 11
     * opens the guide and 12 routes by login state.
     */
    private Handler navigationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (canNavigate) {
                switch (msg.what) {
                    case 12:
                        routeByLoginState();
                        break;
                    case 11:
                        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                        finish();
                        break;
                    case 10:
                        AdvActivity.start(SplashActivity.this, (AdvertisementBean) msg.obj);
                        finish();
                        break;
                }
            } else {
                // not ready yet: retry the same navigation shortly
                Message _msg = new Message();
                _msg.what = msg.what;
                _msg.obj = msg.obj;
                this.removeCallbacksAndMessages(null);
                this.sendMessageDelayed(_msg, 100);
            }
        }
    };

    /**
     * First-launch advertisement list, taken from the startup response in checkAppVersion and read
     * by the permission callbacks; it stays null if the startup fetch has not succeeded.
     */
    private List<AdvertisementBean> advertisements;
    /**
     * Both outcomes continue to routeAfterSplash, so a denial never blocks startup; only a grant
     * moves stored files first, and neverAsk is not used.
     */
    private void requestStoragePermission() {
        checkPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {

            @Override
            public void onGranted() {
                MainApplication.storageManager.moveFilesIfNeeded();
                routeAfterSplash(advertisements);
            }

            @Override
            public void onDenied(boolean neverAsk) {
                routeAfterSplash(advertisements);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        MainApplication.getInstance().initServices();
        super.onCreate(savedInstanceState);
        userApi = new UserApiUnit(this);

        // Looks for a running HomeActivity by simple class name. If one is found and is not
        // finishing, no splash UI is built and onCreate returns early. A finishing or destroyed
        // one breaks out of the loop, so the normal splash flow runs.
        for (Activity activity : MainApplication.getInstance().getActivities()) {
            if (!TextUtils.equals(activity.getClass().getSimpleName(), HomeActivity.class.getSimpleName())) {
                continue;
            }
            if (activity.isDestroyed() || activity.isFinishing()) {
                break;
            }
            if (getIntent() == null) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            } else {
                Logger.log("SplashActivity", "dealGCM");
                handlePushIntent(getIntent());
            }
            return;
        }
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashBackground = findViewById(R.id.iv_bg);
        // Deep-link query parameters are posted as a sticky event, so a subscriber that registers
        // later, after login or the guide, still receives the latest DeviceLinkEvent. Any
        // exception while reading them is caught so the splash continues.
        if (getIntent() != null) {
            Uri data = getIntent().getData();
            if (data != null) {
                try {
                    String key = data.getQueryParameter("key");
                    String name = data.getQueryParameter("name");
                    String type = data.getQueryParameter("type");
                    EventBus.getDefault().postSticky(new DeviceLinkEvent(key, name, type));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With the animation disabled, canNavigate is set at once, so navigation messages are
        // handled as soon as they arrive.
        if (!ApiConfig.isSplashAnimationDisabled()) {
            startSplashAnimation();
        } else {
            canNavigate = true;
        }

        // The handler must be created before this send. Its handleMessage ignores what, so this
        // single message just starts checkAppVersion on the check_update thread.
        initUpdateHandler();
        updateHandler.sendEmptyMessage(0x0D);
    }

    /**
     * Routes a push or link intent when HomeActivity is already alive. With a did extra, type 5010
     * opens AlertDetailActivity and 1010 opens DeviceSettingInfoActivity for that device, and
     * other types start nothing. Without did, type 9010 loads a system message asynchronously.
     * With neither extra, the intent data is treated as a link. finish() always runs at the end,
     * so for 9010 the splash is already finishing when the callback starts its target.
     */
    private void handlePushIntent(Intent intent) {
        String did = intent.getStringExtra("did");
        String type = intent.getStringExtra("type");

        if (!TextUtils.isEmpty(did) || !TextUtils.isEmpty(type)) {
            if (!TextUtils.isEmpty(did)) {
                if (TextUtils.equals(type, "5010")) {
                    MainApplication.getInstance().getDeviceCache().get(did);
                    Intent _intent = new Intent(SplashActivity.this, AlertDetailActivity.class);
                    _intent.putExtra("deviceId", did);
                    _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(_intent);
                } else if (TextUtils.equals(type, "1010")) {
                    Intent _intent = new Intent(SplashActivity.this, DeviceSettingInfoActivity.class);
                    _intent.putExtra("deviceId", did);
                    _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(_intent);
                }
            } else if (TextUtils.equals(type, "9010")) {
                //系统消息
                String msgid = intent.getStringExtra("msgid");
                MessageApi messageApi = new MessageApi(MainApplication.getInstance());
                messageApi.getSystemMsg(msgid, new ResultCallback<SystemMsgBean>() {
                    @Override
                    public void onSuccess(SystemMsgBean response) {
                        // Only the first act is used: tags "app" picks a screen from its url,
                        // "web" opens the url in AdvWebActivity, and any other tag starts nothing.
                        String tags = response.acts.get(0).tags;
                        if (tags.equals("app")) {
                            String deepUrl = response.acts.get(0).url;
                            switch (deepUrl) {
                                case "app://mallHome": //服务列表页
                                    Intent _intent= new Intent(SplashActivity.this, HomeActivity.class);
                                    _intent.putExtra("position", 3);
                                    _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(_intent);
                                    break;
                                case "app://purchaseCloudStorage": //购买云存储
                                    CloudNavigation.openPlanBuy(SplashActivity.this, true);
                                    break;
                                case "app://cloudStorageHome": //我的云存储
                                    Intent _intent4 = new Intent(SplashActivity.this, HomeActivity.class);
                                    _intent4.putExtra("position", 2);
                                    _intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(_intent4);
                                    break;
                                case "app://aboutCloudStorage": //跳到介绍详情页面
                                    // The flag is stored per account; for account "u1" the key
                                    // becomes "IS_CLOUD_NEW_USER_u1", and it defaults to false.
                                    boolean isCloudNewUser = (boolean) PreferenceStore.getInstance(SplashActivity.this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getAccount()), false);
                                    CloudNavigation.openCloudAbout(SplashActivity.this, true, isCloudNewUser);
                                    break;
                                case "app://systemMessage":
                                    Intent _intent8 = new Intent(SplashActivity.this, SystemMsgActivity.class);
                                    _intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(_intent8);
                                    break;
                                // Unknown app urls fall back to the system message list, the same
                                // screen that onFail opens.
                                default:
                                    Intent _intent9 = new Intent(SplashActivity.this, SystemMsgActivity.class);
                                    _intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(_intent9);
                                    break;
                            }
                        } else if (tags.equals("web")) {
                            Intent _intent9 = new Intent(SplashActivity.this, AdvWebActivity.class);
                            _intent9.putExtra("url", response.acts.get(0).url);
                            _intent9.putExtra("tittle", response.title);
                            _intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(_intent9);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        Intent _intent9 = new Intent(SplashActivity.this, SystemMsgActivity.class);
                        _intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(_intent9);
                    }
                });
            }
        } else { // opened from a link: forward its parameters, then go home
            // Reached when both did and type are empty. If the intent has no data,
            // getQueryParameter throws; the catch swallows it and finally still opens
            // HomeActivity. Unlike onCreate, the event here is posted non-sticky.
            Uri url = getIntent().getData();
            try {
                String key = url.getQueryParameter("key");
                String name = url.getQueryParameter("name");
                String deviceType = url.getQueryParameter("type");
                EventBus.getDefault().post(new DeviceLinkEvent(key, name, deviceType));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Intent _intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(_intent);
            }
        }
        finish();
    }

    @Override
    protected void onSysNoticeOpened(String s, String s1, Map<String, String> map) {
        super.onSysNoticeOpened(s, s1, map);
    }

    /**
     * Background looper for the startup and version request; quit in onDestroy.
     */
    private HandlerThread checkUpdateThread;
    private Handler updateHandler;
    private void initUpdateHandler() {
        checkUpdateThread = new HandlerThread("check_update");
        checkUpdateThread.start();
        updateHandler = new Handler(checkUpdateThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                checkAppVersion();
            }
        };
    }

    /**
     * Confirm requests storage permission and starts push services using the FCM flag from
     * ApiConfig. Cancel schedules no navigation, so the splash stays on screen and back is
     * swallowed by onKeyDown.
     */
    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog(SplashActivity.this);
        privacyDialog.setListener(new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onConfirm() {
                requestStoragePermission();
                MainApplication.getInstance().initPushServices(ApiConfig.isFcmEnabled());
            }

            @Override
            public void onCancel() {
            }

        });
        privacyDialog.show();
    }

    /**
     * Empty account goes to sign-in, using the phone variant for the beta CN flavor. A logged-in
     * account goes to the gesture unlock if enabled, otherwise to biometric sign-in if the device
     * supports it and the account enabled it, otherwise to Home. A known but not logged-in account
     * goes to SigninTwiceActivity unless it is signed out, which falls back to the sign-in screen.
     * Every branch then finishes the splash.
     */
    private void routeByLoginState() {
       final String account = AccountManager.getInstance().getAccount();
        if (TextUtils.isEmpty(account)) {
            if (ApiConfig.isVendorBetaCnFlavor()) {
                SigninPhoneActivity.Companion.start(SplashActivity.this,  null, null, null, true);
            } else {
                SigninActivity.Companion.start(SplashActivity.this,null, true);
            }
        } else {
            if (AccountManager.getInstance().isLoggedIn()) {
                // The key is the prefix joined directly to the account, so account "u1" reads
                // "USE_GESTUREu1", defaulting to false.
                boolean isSetGesture = (boolean) PreferenceStore.getInstance(MainApplication.getInstance(), "ACCOUNT").get("USE_GESTURE" + account, false);
                if (isSetGesture) {
                    SigninGestureActivity.start(this, account);
                } else {
                    if (BiometricUtils.INSTANCE.canUseBiometric(this) &&
                            BiometricUtils.INSTANCE.isBiometricEnabled(this, account)) {
                        SigninBiometricActivity.Companion.start(this, account);
                    } else {
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    }
                }
            } else {
                if (ApiConfig.isVendorBetaCnFlavor()) {
                    if (!TextUtils.isEmpty(account) && !AccountManager.getInstance().isSignedOut()) {
                        SigninTwiceActivity.start(SplashActivity.this, account);
                    } else {
                        SigninPhoneActivity.Companion.start(SplashActivity.this,  null, null, null, true);
                    }
                } else {
                    if (!TextUtils.isEmpty(account) && !AccountManager.getInstance().isSignedOut()) {
                        SigninTwiceActivity.start(SplashActivity.this, account);
                    } else {
                        SigninActivity.Companion.start(SplashActivity.this,null, true);
                    }
                }
            }
        }
        finish();
    }


    /**
     * Scales the image from 1.1 to 1.0 and fades alpha from 0 to 1 over 2500 ms after a 500 ms
     * delay. The pivot is the right edge at half the screen height, so on a 1080x1920 display it
     * is (1080, 960) (integer division) and the image settles toward the right side.
     */
    private void startSplashAnimation() {
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.f);
        PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        splashBackground.setPivotX(dm.widthPixels);
        splashBackground.setPivotY(dm.heightPixels / 2);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(splashBackground, holder1, holder2, holder3);
        objectAnimator.setDuration(2500).setStartDelay(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is posted with the same 500 ms start delay, counted from when
                // onAnimationStart fires.
                splashBackground.postDelayed(() -> showSplashBackground(), animation.getStartDelay());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Releases any navigation message that navigationHandler has been re-queuing while
                // the animation played.
                canNavigate = true;
            }

            private void showSplashBackground() {
                splashBackground.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * Runs on the check_update thread. On success it stores the store portal url and the
     * advertisement list, then checks for an update. If no update dialog is needed, it continues
     * to privacy or permission handling. On failure it routes straight by login state.
     * syncTimezones is started right after the fetch, whatever its result.
     */
    private void checkAppVersion() {
        userApi.fetchAppStartup(new ResultCallback<AppStartUpBean>() {
            @Override
            public void onSuccess(AppStartUpBean response) {
                final AppVersionBean appVersion = response.appVersion;
                ApiConfig.setCloudStorPortalUrl(response.appConfig.storePortalWebUrl);
                final List<AdvertisementBean> appActivities = response.appActivity;
                advertisements = appActivities;

                // check whether app need update
                if (appVersion != null) {
                    Pair<Integer, AppVersionBean.Version> versionPair = AppUpdateUtils.INSTANCE.checkUpdate(SplashActivity.this, appVersion);
                    // The per-version flag key is "APP_VERSION_" plus the versionName, e.g.
                    // "APP_VERSION_2.3.1"; it is read here and set to true just before the dialog
                    // is shown.
                    boolean isCancel = (boolean)PreferenceStore.getInstance(SplashActivity.this, "APP").get("APP_VERSION_" + versionPair.getSecond().versionName, false);

                    // A result of 9 always shows the dialog and passes true as its last argument.
                    // A result of 4 shows it only if the flag for that versionName is unset, so
                    // this prompt appears once per version. Any other result skips the dialog.
                    if (versionPair.getFirst() == 9 ||
                            (versionPair.getFirst() == 4&&!isCancel)) {// need update
                        PreferenceStore.getInstance(SplashActivity.this, "APP")
                                .put("APP_VERSION_" + versionPair.getSecond().versionName, true);

                        UpdateDialog updateDialog = new UpdateDialog(SplashActivity.this, versionPair.getSecond().url, versionPair.getSecond().urlType, versionPair.getFirst() == 9);
                        // Confirm only opens the download and schedules no navigation. Cancel goes
                        // straight to routeAfterSplash, skipping the privacy dialog and the
                        // permission request.
                        updateDialog.setListener(new UpdateDialog.UpdateDialogListener() {
                            @Override
                            public void onConfirm(boolean isAutoUpdate) {
                                AppUpdateUtils.INSTANCE.openAppDownload(SplashActivity.this, versionPair.getSecond());
                            }

                            @Override
                            public void onCancel() {
                                routeAfterSplash(appActivities);
                            }
                        });
                        updateDialog.show();
                        return;
                    }
                }

                // The privacy dialog appears only for the two beta flavors, only when
                // getLanguage3() returns "zh", and only until IS_AGREE_PRIVACY_TERMS is true. This
                // class reads that key but never writes it.
                if (ApiConfig.isVendorBetaFlavor() || ApiConfig.isVendorBetaCnFlavor()) {
                    if (LocaleUtils.getLanguage3().equals("zh")) {
                        boolean isShow = (boolean) PreferenceStore.getInstance(SplashActivity.this, "APP").get("IS_AGREE_PRIVACY_TERMS", false);
                        if (!isShow) {
                            showPrivacyDialog();
                        } else {
                            requestStoragePermission();
                        }
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    requestStoragePermission();
                }
            }

            // On failure the guide and advertisement checks are skipped, and message 12 routes by
            // login state.
            @Override
            public void onFail(int code, String msg) {
                Message msg2 = new Message();
                msg2.what = 12;
                navigationHandler.removeCallbacksAndMessages(null);
                navigationHandler.sendMessage(msg2);
            }

        });

        userApi.syncTimezones();
    }

    /**
     * Picks one navigation. In the guide flavor, an installed versionCode above the stored one
     * saves the new code and shows the guide; e.g. stored 0 and installed 120 shows it once, and
     * later launches with stored 120 skip it. Otherwise only the first advertisement is
     * considered, and it is shown only if its large image is already in Glide's cache and the
     * current millisecond time lies within startTimestamp..endTimestamp inclusive. An uncached
     * image is preloaded for a later launch, and the flow falls through to message 12.
     */
    private void routeAfterSplash(List<AdvertisementBean> activities) {

        int versionCode = AppUpdateUtils.INSTANCE.getVersionCode(this);
        int localVersionCode = (int)PreferenceStore.getInstance(this, "APP").get("APP_VERSION", 0);

        if (ApiConfig.isGuideFlavor()) {
            if (versionCode > localVersionCode) {
                PreferenceStore.getInstance(SplashActivity.this, "APP").put("APP_VERSION", versionCode);
                Message msg = new Message();
                msg.what = 11;
                // Each send first clears the queue, so at most one navigation is pending and the
                // retry loop in navigationHandler never holds two targets.
                navigationHandler.removeCallbacksAndMessages(null);
                navigationHandler.sendMessage(msg);
                return;
            }
        }

        if (activities != null && activities.size() > 0) {
            AdvertisementBean advertisementBean = activities.get(0);
            if (advertisementBean.androidAdvUrls != null) {
                AdvertiseUrl advertiseUrl = advertisementBean.androidAdvUrls;
                File file = com.bumptech.glide.Glide.getPhotoCacheDir(this, advertiseUrl.large);
                if (file != null && file.exists() && file.length() > 0) {
                    long startTimestamp = advertisementBean.startTimestamp;
                    long endTimestamp = advertisementBean.endTimestamp;
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis >= startTimestamp && currentTimeMillis <= endTimestamp) {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = advertisementBean;
                        navigationHandler.removeCallbacksAndMessages(null);
                        navigationHandler.sendMessage(msg);
                        return;
                    }
                } else {
                    ImageLoader.getInstance().preloadUrl(MainApplication.getInstance(), advertiseUrl.large);
                }
            }
        }

        Message msg = new Message();
        msg.what = 12;
        navigationHandler.removeCallbacksAndMessages(null);
        navigationHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops the 100 ms retry loop from starting an activity after
        // the splash is destroyed; the update thread's looper is then quit.
        navigationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (checkUpdateThread != null) {
            checkUpdateThread.quit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be dismissed while navigation is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
