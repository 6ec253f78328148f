/*
 * Hosts the signed-in home screen, which is a bottom navigation bar that switches between lazily
 * added fragments for devices, alerts, optional cloud and store pages, and the account page. On
 * start it refreshes push-topic subscriptions from saved preferences and cloud order state, and
 * asks for storage permission and biometric opt-in. It also drives the red badge dots from
 * week-long timestamps kept in the "ACCOUNT" preference store under per-user keys. EventBus
 * subscribers react to alarms, share links, token refresh, binding, visitor calls and window
 * changes. The fragments list and the navigation items must be built from the same conditions so
 * that a tab index maps to the same page in both.
 */
package net.jalvinex.wansviewplus.main.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.download.DownloadManager;
import net.jalvinex.wansviewplus.event.AlarmListEvent;
import net.jalvinex.wansviewplus.event.AlarmUnreadEvent;
import net.jalvinex.wansviewplus.event.AppForegroundEvent;
import net.jalvinex.wansviewplus.event.CloudBuyEvent;
import net.jalvinex.wansviewplus.event.CloudEvent;
import net.jalvinex.wansviewplus.event.CloudEventConstants;
import net.jalvinex.wansviewplus.event.DeviceBindSuccessEvent;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.event.DeviceLinkEvent;
import net.jalvinex.wansviewplus.event.DeviceSelectedEvent;
import net.jalvinex.wansviewplus.event.LanguageChangeEvent;
import net.jalvinex.wansviewplus.event.ShareSuccessEvent;
import net.jalvinex.wansviewplus.event.VisitorCallEvent;
import net.jalvinex.wansviewplus.event.WindowChangeEvent;
import net.jalvinex.wansviewplus.main.account.ActiveSuccessActivity;
import net.jalvinex.wansviewplus.main.alert.AlertFragment;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.PermissionBaseActivity;
import net.jalvinex.wansviewplus.main.application.WVFragment;
import net.jalvinex.wansviewplus.main.cloud.CloudNavigation;
import net.jalvinex.wansviewplus.main.cloud.callback.CloudCallbacks;
import net.jalvinex.wansviewplus.main.device.DeviceFragment;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.mine.MineFragment;
import net.jalvinex.wansviewplus.main.mine.bind.BoundEmailActivity;
import net.jalvinex.wansviewplus.main.store.StoreFragment;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.MessageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;
import net.jalvinex.wansviewplus.support.core.bean.CheckEmailBean;
import net.jalvinex.wansviewplus.support.core.bean.ShareResultBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.customview.dialog.CloudPurchaseDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.MergeAccountDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.ShareConfirmDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.SharedDeviceDialog;
import net.jalvinex.wansviewplus.support.service.VisitorCallService;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.BiometricUtils;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.webrtc.WebRTCTrickleWorker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseTittleActivity  implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Tab index taken from a "position" extra in onNewIntent; -1 means the intent asked for no
     * tab.
     */
    private int pendingPosition = -1;
    /**
     * Set by a refresh-login failure while a share link is pending; onDestroy then re-posts that
     * link as sticky so a later registration receives it again.
     */
    private boolean needRemoveShareEvent = false;
    /**
     * Index into fragments of the page currently shown; -1 until initView shows the device page,
     * so onTabSelected has nothing to hide on its first call.
     */
    private int selectedTab = -1;
    /**
     * True when the account has never used a cloud trial; checkEmailBinding reads it to choose
     * between the dialog paths.
     */
    private boolean newCloudUser = false;

    private BottomNavigationBar bottomNavigationBar;
    private WVFragment cloudFragment;
    private DeviceFragment deviceFragment;
    private AlertFragment alertFragment;
    private StoreFragment storeFragment;
    private MineFragment meFragment;
    /**
     * Pages in the same order as the navigation items, so a tab position indexes this list
     * directly; it holds three to five entries depending on flavor and region.
     */
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * Set when a sticky share link arrives during registration, so initData skips listing pending
     * shared devices and one invitation is not shown twice.
     */
    private boolean shareHandled = false;
    private UserApiUnit userApiUnit;
    private ShapeBadgeItem cloudBadge;
    private ShapeBadgeItem alertBadge;
    private ShapeBadgeItem meBadge;
    private ShapeBadgeItem storeBadge;
    /**
     * Last share link with a non-empty share id, kept so onDestroy can post it again.
     */
    private DeviceLinkEvent pendingShareEvent;
    private WebRTCTrickleWorker trickleWorker;
    /**
     * Time in milliseconds of the first back press; a second press within 1800 ms of it sends the
     * task to the background.
     */
    private long lastBackPressTime;
    /**
     * Makes checkAlarmList run for the first AlarmListEvent only.
     */
    private boolean firstAlarmCheck = true;


    /**
     * Intent of the running visitor-call foreground service; non-null also blocks a second service
     * start until a DeviceSelectedEvent stops it.
     */
    Intent visitorCallIntent;

    /**
     * Last email-binding dialog shown, so a successful device bind can dismiss it.
     */
    private MergeAccountDialog currentDialog;

    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean hasTittle() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initData() {
        // Marks the session as logged in before anything else reads account state.
        PreferenceStore.getInstance(this, "ACCOUNT").put("ISLOGIN", true);
        // Registering delivers pending sticky events at once, so onShare and onTokenRefresh may
        // run here and set shareHandled before the check below.
        EventBus.getDefault().register(this);
        // Clears every push topic first, then resubscribes only what the per-user switches allow;
        // both switches default to true when never saved.
        ApiConfig.unsubscribeAllTopics();
        boolean isOpenSystemMsg = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("SYSTEM_MESSAGE_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), true);
        boolean isOpenMarketingMsg = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("MARKETING_MESSAGE_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), true);
        if(isOpenSystemMsg) {
            ApiConfig.subscribeTopics(ApiConfig.noticesTopic);
        }else{
            ApiConfig.unsubscribeTopics(ApiConfig.noticesTopic);
        }

        if (isOpenMarketingMsg){
            ApiConfig.subscribeTopics(ApiConfig.marketingTopic);
        } else {
            ApiConfig.unsubscribeTopics(ApiConfig.marketingTopic);
        }
        // These calls start asynchronous work or dialogs; their callbacks update topics and badges
        // later, in no fixed order.
        loadCloudOrders();
        requestStoragePermission();
        promptTouchId();
        if (!shareHandled) {
            loadShareDevices();
        }
    }

    @Override
    protected void initListener() {
        bottomNavigationBar.setTabSelectedListener(this);
    }

    @Override
    protected void initView() {
        // Fragments are created and the page list is built before the navigation items, and both
        // use the same cloud and store conditions.
        deviceFragment = new DeviceFragment();
        alertFragment = new AlertFragment();
        cloudFragment = CloudNavigation.createCloudFragment();
        storeFragment = new StoreFragment();
        meFragment = new MineFragment();
        fragments = buildFragmentList();
        fragmentManager = getSupportFragmentManager();

        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(1);
        bottomNavigationBar.setBackgroundStyle(1);
        // Read before clearAll resets the bar, so the previous selection can be restored after the
        // items are rebuilt.
        int lastSelectPosition = bottomNavigationBar.getCurrentSelectedPosition();
        bottomNavigationBar.clearAll();

        (cloudBadge = new ShapeBadgeItem()
                .setShape(0)
                .setShapeColorResource(R.color.red_dot)
                .setSizeInDp(this, 6, 6)
                .setEdgeMarginInDp(this, 5)
                .setHideOnSelect(false))
                .hide();
        (alertBadge = new ShapeBadgeItem()
                .setShape(0)
                .setShapeColorResource(R.color.red_dot)
                .setSizeInDp(this, 6, 6)
                .setEdgeMarginInDp(this, 5)
                .setHideOnSelect(false))
                .hide();
        (meBadge = new ShapeBadgeItem()
                .setShape(0)
                .setShapeColorResource(R.color.red_dot)
                .setSizeInDp(this, 6, 6)
                .setEdgeMarginInDp(this, 5)
                .setHideOnSelect(false))
                .hide();
        (storeBadge = new ShapeBadgeItem()
                .setShape(0)
                .setShapeColorResource(R.color.red_dot)
                .setSizeInDp(this, 6, 6)
                .setEdgeMarginInDp(this, 5)
                .setHideOnSelect(false))
                .hide();

        // For local accounts with no bound email, in the email-bind flavor, this sets the account
        // badge from the week-long reminder timer.
        if (AccountHelper.AccountManager.getInstance().isLocalAccount() && !AccountHelper.AccountManager.getInstance().hasBoundEmail() && ApiConfig.isEmailBindFlavor()){
           promptBindEmail(true);
        }
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.ic_device_color, getString(R.string.home_devices)).setInactiveIconResource(R.mipmap.ic_device_mid))
                .addItem(new BottomNavigationItem(R.mipmap.ic_inbox_color, getString(R.string.alert_nav)).setInactiveIconResource(R.mipmap.ic_inbox_mid).setBadgeItem(alertBadge));
        if (!ApiConfig.isCloudHidden()) {
            bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.ic_cloud_color, getString(R.string.cloud_nav)).setInactiveIconResource(R.mipmap.ic_cloud_mid).setBadgeItem(cloudBadge));
        }
        // updateMallBadge also stores the current mall URL, so the store badge lights only once
        // after the URL for the region changes.
        if (ApiConfig.isStoreFlavor() && hasStoreEntry()) {
            bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.ic_store_selected, getString(R.string.mall_nav)).setInactiveIconResource(R.mipmap.ic_store_normal).setBadgeItem(storeBadge));
            updateMallBadge();
        }
        bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.ic_me_color, getString(R.string.me_nav)).setInactiveIconResource(R.mipmap.ic_me_mid).setBadgeItem(meBadge));

        // initialise applies the items; restoring an earlier position passes false so
        // onTabSelected is not called, and the device page is shown directly below.
        bottomNavigationBar.setActiveColor(R.color.colorPrimary).setFirstSelectedPosition(0).initialise();
        if (lastSelectPosition > 0) {
            bottomNavigationBar.selectTab(lastSelectPosition, false);
        }
        showDeviceFragment();
        selectedTab = 0;

        // Starts the shared download manager once the home screen exists.
        DownloadManager.getInstance().start();
    }

    public void selectTab(int position){
        // Accepts 0 to 4 only, the largest bar having five items; passing true makes the bar call
        // onTabSelected, which ignores positions past the end of fragments.
        if (position >= 0 && position < 5) {
            bottomNavigationBar.selectTab(position, true);
        }
    }

    // Subscribes to the push topic that matches the current cloud storage order state
    private void updateCloudOrderState(CloudStorageOrderBean bean, boolean longCallback) {
        // Each flag records whether any order has that status; status values other than "1", "2"
        // and "3" and other trial values are ignored.
        if (!longCallback){
            boolean isActive=false;
            boolean isPending=false;
            boolean isExpire=false;
            boolean isActivePay=false;
            boolean isSubActiveTrial=false;
            boolean isExpirePay=false;
            boolean isSubExpireTrial=false;
            for (CloudStorageOrderBean.CloudStorageOrder item: bean.orders) {
                switch (item.status){
                    case "1":{
                        isActive = true;
                        if (item.trialPeriod.equals("1")){
                            isSubActiveTrial = true;
                        } else if (item.trialPeriod.equals("0")){
                            isActivePay = true;
                        }

                        break;
                    }
                    case "2":{
                        isPending = true;
                        break;
                    }
                    case "3":{
                        isExpire = true;
                        if (item.trialPeriod.equals("1")){
                            isSubExpireTrial = true;
                        } else if (item.trialPeriod.equals("0")){
                            isExpirePay = true;
                        }
                        break;
                    }
                }
            }


            // Precedence is active, then pending, then expired, and within a state paid beats
            // trial. Example: one active trial order plus one expired paid order subscribes only
            // the in-use trial topic and drops the other five. If no flag is set, nothing changes.
            if (isActive) {
                if (isActivePay){
                    ApiConfig.subscribeTopics(ApiConfig.storInUsePayTopic);
                    ApiConfig.unsubscribeTopics(ApiConfig.storExpiredPayTopic,ApiConfig.storExpiredTrialTopic, ApiConfig.storNoSaleTopic, ApiConfig.storInUseTrialTopic, ApiConfig.storCancelTopic);
                } else if (isSubActiveTrial){
                    ApiConfig.subscribeTopics(ApiConfig.storInUseTrialTopic);
                    ApiConfig.unsubscribeTopics(ApiConfig.storExpiredPayTopic,ApiConfig.storExpiredTrialTopic, ApiConfig.storNoSaleTopic, ApiConfig.storInUsePayTopic, ApiConfig.storCancelTopic);
                }
            } else if (isPending){
                ApiConfig.subscribeTopics(ApiConfig.storCancelTopic);
                ApiConfig.unsubscribeTopics(ApiConfig.storExpiredPayTopic,ApiConfig.storExpiredTrialTopic, ApiConfig.storNoSaleTopic, ApiConfig.storInUsePayTopic, ApiConfig.storInUseTrialTopic);
            } else if (isExpire){
                if (isExpirePay){
                    ApiConfig.subscribeTopics(ApiConfig.storExpiredPayTopic);
                    ApiConfig.unsubscribeTopics(ApiConfig.storInUsePayTopic,ApiConfig.storExpiredTrialTopic, ApiConfig.storNoSaleTopic, ApiConfig.storInUseTrialTopic, ApiConfig.storCancelTopic);
                } else if (isSubExpireTrial){
                    ApiConfig.subscribeTopics(ApiConfig.storExpiredTrialTopic);
                    ApiConfig.unsubscribeTopics(ApiConfig.storInUsePayTopic,ApiConfig.storExpiredPayTopic, ApiConfig.storNoSaleTopic, ApiConfig.storInUseTrialTopic, ApiConfig.storCancelTopic);
                }
            }
        } else {
            // Battery-camera orders use a separate set of four topics with the same active,
            // pending, expired precedence and no trial split.
            boolean isActive=false;
            boolean isPending=false;
            boolean isExpire=false;
            for (CloudStorageOrderBean.CloudStorageOrder item: bean.orders) {
                switch (item.status){
                    case "1":{
                        isActive = true;
                        break;
                    }
                    case "2":{
                        isPending = true;
                        break;
                    }
                    case "3":{
                        isExpire = true;
                        break;
                    }
                }
            }
            if (isActive) {
                ApiConfig.subscribeTopics(ApiConfig.storInUseBatteryTopic);
                ApiConfig.unsubscribeTopics(ApiConfig.storNoSaleBatteryTopic, ApiConfig.storExpiredBatteryTopic, ApiConfig.storCancelBatteryTopic);
            } else if (isPending){
                ApiConfig.subscribeTopics(ApiConfig.storCancelBatteryTopic);
                ApiConfig.unsubscribeTopics(ApiConfig.storNoSaleBatteryTopic, ApiConfig.storExpiredBatteryTopic, ApiConfig.storInUseBatteryTopic);
            } else if (isExpire){
                ApiConfig.subscribeTopics(ApiConfig.storExpiredBatteryTopic);
                ApiConfig.unsubscribeTopics(ApiConfig.storNoSaleBatteryTopic, ApiConfig.storInUseBatteryTopic, ApiConfig.storCancelBatteryTopic);
            }
        }
    }

    private void loadCloudOrders(){
        // Asks for orders with status 1, 2 and 3, the three values updateCloudOrderState
        // recognises.
        List<Integer> status = new ArrayList<>();
        status.add(1);
        status.add(2);
        status.add(3);
        MainApplication.getInstance().getCloudController().getOrders(status, 1, false, new CloudCallbacks.CloudOrderCallback() {
            @Override
            public void onSuccess(CloudStorageOrderBean bean) {
                // No orders at all means the user may never have bought, so trial history decides
                // the no-sale topic and cloud badge instead.
                if (bean == null || bean.orders == null || bean.orders.size() == 0){
                    checkCloudTrial();
                } else {
                    newCloudUser = false;
                    updateCloudOrderState(bean, false);
                }
                // The email check follows the order result whether or not orders were found, but
                // only when cloud is shown and not in the vendor beta CN flavor.
                if (!ApiConfig.isCloudHidden() && !ApiConfig.isVendorBetaCnFlavor()) {
                    checkEmailBinding();
                }
            }

            @Override
            public void onFail(int errorcode, String errmessage) {
                // On failure the six non-battery storage topics are all dropped, so no stale plan
                // state keeps delivering pushes.
                ApiConfig.unsubscribeTopics(ApiConfig.storNoSaleTopic,ApiConfig.storExpiredPayTopic,ApiConfig.storExpiredTrialTopic, ApiConfig.storInUsePayTopic,ApiConfig.storInUseTrialTopic, ApiConfig.storCancelTopic);
            }
        });
    }

    private void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        checkPermissions(permissions, new PermissionBaseActivity.PermissionCallback(){
            @Override
            public void onGranted() {
                // Once write access is granted, stored files can be moved to their new location.
                MainApplication.storageManager.moveFilesIfNeeded();
            }
            @Override
            public void onDenied(boolean permanentlyDenied) {
                // A permanent denial can only be reversed in system settings, so the app details
                // page is opened first.
                if (permanentlyDenied) {
                    toAppDetailSetting();
                }
                // Outside the vendor beta CN and base flavors the home screen closes when storage
                // access is denied.
                if (!ApiConfig.isVendorBetaCnFlavor() && !ApiConfig.isBaseFlavor()) {
                    finish();
                }
            }
        });
    }

    private void checkAlarmList(){
        // A set, so cameras sharing one alarm URL are queried once.
        Set<String> allEmcCacheUrl = new HashSet<>();
        List<Camera> allDevices = MainApplication.getInstance().getDeviceCache().getAllDevices();
        for (Camera camera : allDevices) {
            // The same filter as onAlarmUnread: unsupported models, device type 8 and invalid
            // shared cameras are skipped.
            if (!DeviceInfoDictionary.isSupport(camera.deviceMode)) {
                continue;
            }
            if (camera.deviceType == 8) {
                continue;
            }
            if (camera.isShare() && !camera.isVaild()){
                continue;
            }
            if (TextUtils.isEmpty(camera.getDevEmcUrl())){
                return;
            }
            allEmcCacheUrl.add(camera.getDevEmcUrl());
        }
        new MessageApi(this).getDeviceAlarms(allEmcCacheUrl, new ResultCallback<List<AlarmBean>>() {
            @Override
            public void onSuccess(List<AlarmBean> result) {
                // Any alarm at all posts an unread event; an empty or null result leaves the badge
                // to other updates.
                if (result != null && result.size() > 0){
                    EventBus.getDefault().post(new AlarmUnreadEvent());
                }
            }

            @Override
            public void onFail(int errcode, String errmsg) {

            }
        });
    }

    private void checkCloudTrial(){
        MainApplication.getInstance().getCloudController().getPlans(1, false, new CloudCallbacks.CloudPlanCallback() {
            @Override
            public void onSuccess(CloudStoragePlanBean bean) {
                // Zero used trials marks a new cloud user and saves that per user, so
                // onDeviceBindSuccess can offer a purchase later.
                if (bean.usedTrials == 0) {
                    //试用未使用过(未购买)
                    newCloudUser = true;

                    PreferenceStore.getInstance(HomeActivity.this, "ACCOUNT").put(String.format("IS_CLOUD_NEW_USER_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), true);
                    ApiConfig.subscribeTopics(ApiConfig.storNoSaleTopic);
                    ApiConfig.unsubscribeTopics(ApiConfig.storExpiredPayTopic, ApiConfig.storExpiredTrialTopic, ApiConfig.storInUsePayTopic, ApiConfig.storInUseTrialTopic);
                    // true shows the cloud badge if the purchase reminder timer has run out; false
                    // restarts that timer and hides it.
                    handleBuyCloudPrompt(true);
                } else {
                    //试用过(过期、未购买)
                    newCloudUser = false;
                    handleBuyCloudPrompt(false);
                }
            }

            @Override
            public void onFail(int errorcode, String errmessage) {

            }
        });
    }


    private ArrayList<Fragment> buildFragmentList() {
        // The order here must match the order items are added in initView, because tab positions
        // index this list.
        ArrayList<Fragment> structure = new ArrayList<>();
        structure.add(deviceFragment);
        structure.add(alertFragment);
        if (!ApiConfig.isCloudHidden()) {
            structure.add(cloudFragment);
        }
        if (ApiConfig.isStoreFlavor() && hasStoreEntry()){
            structure.add(storeFragment);
        }
        structure.add(meFragment);
        return structure;
    }

    private String getStoreRegionCode() {
        // Returns the mall URL for the user's region, or empty when region or configuration is
        // missing.
        String region = AccountHelper.AccountManager.getInstance().getUserInfo().getRegion();
        if (TextUtils.isEmpty(region)) {
            return "";
        }
        if (TextUtils.isEmpty(ApiConfig.mallUrl)) {
            return "";
        }
        // Parses "key=value;key=value" pairs. Example: "A=x;B" gives A to x and B to empty;
        // "C=y=z" splits into three parts and maps C to empty.
        String[] split = ApiConfig.mallUrl.split(";");
        Map<String, String> mapRegion = new ArrayMap<>();
        for (String s : split) {
            String[] type = s.split("=");
            if (type != null) {
                if (type.length == 2) {
                    mapRegion.put(type[0], type[1]);
                } else {
                    mapRegion.put(type[0], "");
                }
            }
        }

        for (String key : mapRegion.keySet()) {
            Logger.d("isShowSPTStore", "key:" + key);
            Logger.d("isShowSPTStore:", "value:" + mapRegion.get(key));
        }

        // A region listed with an empty value returns empty and so hides the store; only a region
        // missing from the map falls back to the "O1" entry.
        String mallUrl = mapRegion.get(region);
        boolean flg = mapRegion.containsKey(region);
        if (TextUtils.isEmpty(mallUrl) && !flg) {
            mallUrl = mapRegion.get("O1");
        }
        return mallUrl;
    }

    private void loadShareDevices(){
        // Created on first use and shared with onTokenRefresh.
        if (userApiUnit == null){
            userApiUnit = new UserApiUnit(this);
        }
        userApiUnit.listSharedDevices(new ResultCallback<List<ShareDeviceBean>>() {
            @Override
            public void onSuccess(List<ShareDeviceBean> result) {
                Logger.d(TAG, "个数：" + result.size());
                for (ShareDeviceBean temp : result){
                    // Only entries with rcvStatus "0" get a dialog, one dialog per entry.
                    if (TextUtils.equals(temp.rcvStatus, "0")) {
                        showSharedDeviceDialog(temp);
                    }
                }
            }

            @Override
            public void onFail(int errcode, String errmsg) {

            }
        });
    }

    private void checkEmailBinding() {
        // A bound or exempt email needs no prompt; promptBindEmail(false) hides the account badge
        // and restarts its weekly timer.
        if (AccountHelper.AccountManager.getInstance().hasBoundEmail() || AccountHelper.AccountManager.getInstance().isEmailExempt()) {
            promptBindEmail(false);
            return;
        }

        // The dialog type depends on the account kind only when the application's current index is
        // 0 and the user is a new cloud user; otherwise the generic bind dialog and badge are
        // used.
        if (MainApplication.getInstance().getCurrentIndex() == 0 && newCloudUser) {
            if (AccountHelper.AccountManager.getInstance().isLocalAccount()) {
                showBindEmailDialog();
            } else if (AccountHelper.AccountManager.getInstance().isThirdPartyAccount()) {
                // Uses the first linked third-party account's email, so the list must hold at
                // least one entry.
                String email = AccountHelper.AccountManager.getInstance().getUserInfo().getThirdAccounts().get(0).getEmail();
                UserApiUnit api = new net.jalvinex.wansviewplus.support.core.api.UserApiUnit(HomeActivity.this);
                api.checkEmail(email, new ResultCallback<CheckEmailBean>() {
                    @Override
                    public void onSuccess(CheckEmailBean result) {
                        int isAccount = result.emailAccount.isAccount;
                        // 1 offers to activate that email as an account; 0 offers binding and sets
                        // the badge; other values do nothing.
                        if (isAccount == 1) {
                            showActivateEmailDialog();
                        } else if (isAccount == 0) {
                            showBindEmailDialog();
                            if (!ApiConfig.isVendorBetaCnFlavor()) {
                                promptBindEmail(true);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errcode, String errmsg) {

                    }
                });
            }
        } else {
            showBindEmailDialog();
            if (!ApiConfig.isVendorBetaCnFlavor()) {
                promptBindEmail(true);
            }
        }
    }

    private void promptBindEmail(boolean isFromCheck){
        // Exempt accounts never get the account badge.
        if (AccountHelper.AccountManager.getInstance().isEmailExempt()) {
            meBadge.hide();
            return;
        }
        // Stored in milliseconds; a default of 0 means no saved time, so the check below passes on
        // first use.
        long lastTime = (long) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("ON_CLICK_BIND_EMAIL_TIME_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), 0l);
        long curTime = System.currentTimeMillis();
        if (isFromCheck){
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week, which still fits in an int
            // before it is widened to long. Within a week of the last record the badge is hidden.
            if (curTime - lastTime > 7 * 24 * 60 * 60 * 1000) {
                meBadge.show();
            } else {
                meBadge.hide();
            }
        }else {
            // The record is only reset once a week has passed, so repeated calls within the week
            // keep the original time.
            if (curTime - lastTime > 7 * 24 * 60 * 60 * 1000) {
                PreferenceStore.getInstance(this, "ACCOUNT").put(String.format("ON_CLICK_BIND_EMAIL_TIME_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), System.currentTimeMillis());
            }
            meBadge.hide();
        }
    }

    private boolean isEmailPromptDue() {
        // Uses its own key, separate from the badge timer above, and recordBindEmailTime writes it
        // each time the bind dialog is shown.
        long lastTime = (long) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("ON_CLICK_COMPLETE_EMAIL_TIME_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), 0l);
        long curTime = System.currentTimeMillis();
        return curTime - lastTime > 7 * 24 * 60 * 60 * 1000;
    }

    private void updateMallBadge() {
        String saveUrlKey = String.format("SAVE_MALL_URL_%1$s", AccountHelper.AccountManager.getInstance().getUserId());
        // Compares the mall URL for the current region with the one saved last time; a change
        // shows the store badge.
        String beforeMallUrl = (String) PreferenceStore.getInstance(this, "ACCOUNT").get(saveUrlKey, "");
        String mallUrl = getStoreRegionCode();
        if (storeBadge != null) {
            if (TextUtils.equals(mallUrl, beforeMallUrl)) {
                storeBadge.hide();
            } else {
                storeBadge.show();
            }
        }
        Logger.d("isShowSPTStore:", "是否显示:" + TextUtils.equals(mallUrl, beforeMallUrl));
        // Saved every time, so the badge only appears on the first launch after the URL changes.
        PreferenceStore.getInstance(this, "ACCOUNT").put(saveUrlKey, mallUrl);
    }

    private boolean hasStoreEntry() {
        // Called by both buildFragmentList and initView, so the store page and its tab appear
        // together or not at all.
        return !TextUtils.isEmpty(getStoreRegionCode());
    }

    private void promptTouchId(){
        // Asked only when the device supports biometrics and the helper says this user should be
        // asked; cancel saves nothing.
        if (BiometricUtils.INSTANCE.canUseBiometric(this) && BiometricUtils.INSTANCE.shouldAskBiometric(this, AccountHelper.AccountManager.getInstance().getUserId())) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.touch_id_enable_title)
                    .setPositiveButton(R.string.common_confirm, this::onTouchIdConfirm)
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();
        }
    }

    private void onTouchIdConfirm(DialogInterface dialog, int which) {
        BiometricUtils.INSTANCE.setBiometricEnabled(this, AccountHelper.AccountManager.getInstance().getUserId(),true);
    }

    private void showCloudPurchaseDialog(boolean isStandard) {
        CloudPurchaseDialog cloudPurchaseDialog = new CloudPurchaseDialog(this, isStandard);
        // Buying from the dialog jumps to tab index 2.
        cloudPurchaseDialog.setOnBuyListener(this::selectCloudTab);
        cloudPurchaseDialog.show();
    }

    private void selectCloudTab(){
        selectTab(2);
    }

    private void handleBuyCloudPrompt(boolean shouldOpen) {
        // Same weekly timer pattern as promptBindEmail but with its own key and the cloud badge.
        long lastTime = (long) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("ON_CLICK_BUY_CLOUD_TIME_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), 0l);
        long curTime = System.currentTimeMillis();
        if (shouldOpen) {
            // When a prompt is due the badge is shown; when it is not, the badge is left as it
            // was.
            if (curTime - lastTime > 7 * 24 * 60 * 60 * 1000) {
                cloudBadge.show();
            }
        } else {
            if (curTime - lastTime > 7 * 24 * 60 * 60 * 1000) {
                PreferenceStore.getInstance(this, "ACCOUNT").put(String.format("ON_CLICK_BUY_CLOUD_TIME_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), System.currentTimeMillis());
            }
            cloudBadge.hide();
        }
    }

    private void acceptShare(String shareKey){
        // The "LOADING" key pairs this progress dialog with the dismiss calls in both callbacks.
        progressDialogManager.show("LOADING", this);
        UserApiUnit userApi = new UserApiUnit(HomeActivity.this);
        userApi.acceptShareInvite(shareKey, new ResultCallback<ShareResultBean>() {
            @Override
            public void onSuccess(ShareResultBean result) {
                progressDialogManager.dismiss("LOADING", 0);
                // Other screens learn of the new shared device through ShareSuccessEvent.
                EventBus.getDefault().post(new ShareSuccessEvent());
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                progressDialogManager.dismiss("LOADING", 0);
                ToastUtils.showSnackbar(getRootView(), errmsg);
            }
        });
    }

    private void showShareDialog(String shared_id, String deviceId, String sender) {
        ShareConfirmDialog dialog = new ShareConfirmDialog(this, deviceId, sender);
        // The share id, not the device id, is what acceptShareInvite takes.
        dialog.setOnAcceptListener(() -> acceptShare(shared_id));
        dialog.show();
    }

    private void showSharedDeviceDialog(ShareDeviceBean deviceBean) {
        SharedDeviceDialog dialog = new SharedDeviceDialog(this, deviceBean);
        dialog.show();
    }

    private void sendBindEmail() {
        progressDialogManager.show("wait", this);
        String email = AccountHelper.AccountManager.getInstance().getEmail();
        UserApiUnit userApi = new UserApiUnit(HomeActivity.this);
        // Called with the stored email and an empty second argument; success opens the activation
        // screen with the email and a "from_bind" marker.
        userApi.signinWithAccount(email, "", new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                progressDialogManager.dismiss("wait", -1);
                Intent intent = new Intent(HomeActivity.this, ActiveSuccessActivity.class);
                intent.putExtra("email", email);
                intent.putExtra("from", "from_bind");
                startActivity(intent);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                progressDialogManager.dismiss("wait", -1);
                ToastUtils.show(errmsg);
            }
        });
    }

    private void showBindEmailDialog() {
        // Shown at most once a week; recordBindEmailTime below restarts that week.
        if (!isEmailPromptDue()) {
            return;
        }

        if (!AccountHelper.AccountManager.getInstance().hasBoundEmail() ) {
            // Attaches the dialog to the application's current activity when there is one, so it
            // shows over whatever screen is in front.
            currentDialog = new MergeAccountDialog((MainApplication.getInstance().getCurrentActivity() == null) ? this : MainApplication.getInstance().getCurrentActivity(), "");
            currentDialog.setListener(new MergeAccountDialog.MergeAccountListener() {
                @Override
                public void onFormat() {
                    BoundEmailActivity.launcher.start(HomeActivity.this, false);
                }

                @Override
                public void onCancel() {
                }
            });
            currentDialog.show();
            recordBindEmailTime();
        }
    }

    private void showActivateEmailDialog() {
        if ( !AccountHelper.AccountManager.getInstance().hasBoundEmail()) {
            currentDialog = new MergeAccountDialog((MainApplication.getInstance().getCurrentActivity() == null) ? this : MainApplication.getInstance().getCurrentActivity(), AccountHelper.AccountManager.getInstance().getEmail());
            currentDialog.setListener(new MergeAccountDialog.MergeAccountListener() {
                @Override
                public void onFormat() {
                    sendBindEmail();
                }

                @Override
                public void onCancel() {
                }
            });
            currentDialog.show();
        }
    }

    private void recordBindEmailTime() {
        PreferenceStore.getInstance(this, "ACCOUNT").put(String.format("ON_CLICK_COMPLETE_EMAIL_TIME_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), System.currentTimeMillis());
    }

    @Override
    public void onTabSelected(int position) {
        // Guards positions that selectTab allows but that have no page, for example index 4 when
        // only four tabs exist.
        if (fragments == null || position >= fragments.size()) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragments.get(position);
        // Pages are added the first time they are chosen and then only shown or hidden, so each
        // keeps its state between tab switches.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            String tag;
            if (fragment == alertFragment) {
                tag = "alert";
            } else if (fragment == cloudFragment) {
                tag = "cloud";
            } else if (fragment == meFragment) {
                tag = "me";
            } else if (fragment == storeFragment) {
                tag = "store";
                // Opening the store clears its badge.
                if (storeBadge != null) {
                    storeBadge.hide();
                }
            } else {
                tag = fragment.getClass().getSimpleName();
            }
            ft.add(androidx.biometric.R.id.content, fragment, tag);
        }
        // Hides the previous page; the device page is told first so it can react to leaving view.
        if (selectedTab != -1 && selectedTab != position) {
            Fragment selectedFragment = fragments.get(selectedTab);
            if (selectedFragment == deviceFragment){
                deviceFragment.onTabHidden();
            }
            ft.hide(selectedFragment);
        }
        selectedTab = position;
        // Allows the commit after state has been saved without throwing, at the cost of that
        // change being lost if the activity is recreated.
        ft.commitAllowingStateLoss();
        recordTabClick(position);
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    private void recordTabClick(int position){
        // Only positions 0 to 3 are counted, one click per selection.
        if (position == 0){
            EventTracker.getInstance(this).logClickEvent(EventTracker.deviceClickNum, 1);
        } else if (position == 1){
            EventTracker.getInstance(this).logClickEvent(EventTracker.alertClickNum, 1);
        } else if (position == 2){
            EventTracker.getInstance(this).logClickEvent(EventTracker.cloudClickNum, 1);
        } else if (position == 3){
            EventTracker.getInstance(this).logClickEvent(EventTracker.mineClickNum, 1);
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: the first press at t=0 sees a long gap and shows the hint; a second press 1200
        // ms later is within 1800 ms and moves the task back instead of finishing the activity.
        if (now - lastBackPressTime > 1800L) {
            lastBackPressTime = now;
            ToastUtils.showSnackbar(getContentView(), R.string.app_exit_twice);
        } else {
            this.moveTaskToBack(true);
        }
    }

    /**
     * The "position" extra is read in onNewIntent when the intent reaches an existing instance.
     */
    public static void start(Context context, int position) {
        Intent starter = new Intent(context, HomeActivity.class);
        starter.putExtra("position", position);
        context.startActivity(starter);
    }

    private void showDeviceFragment(){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replace puts the device page in under the tag "devices"; it is the first page, so
        // selectedTab is set to 0 after this.
        ft.replace(androidx.biometric.R.id.content, deviceFragment, "devices");
        ft.commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmList(AlarmListEvent event) {
        if (firstAlarmCheck) {
            checkAlarmList();
            firstAlarmCheck = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmUnread(AlarmUnreadEvent event) {
        // Without the flag, the badge is shown if any eligible device, filtered as in
        // checkAlarmList, has an unread alarm count; the loop stops at the first one.
        if (event.hasUnread) {
            alertBadge.show();
        } else {
            List<Camera> list = MainApplication.getInstance().getDeviceCache().getAllDevices();
            List<String> dids = new ArrayList<>();
            for (Camera temp : list) {
                if (!DeviceInfoDictionary.isSupport(temp.deviceMode)) {
                    continue;
                }
                if (temp.deviceType == 8) {
                    continue;
                }
                if (temp.isShare() && !temp.isVaild()){
                    continue;
                }
                dids.add(temp.deviceId);
            }
            boolean hasUnReadMsg = false;

            for (String did : dids) {
                hasUnReadMsg = MainApplication.getInstance().getAlarmCountCache().hasUnread(did);
                if (hasUnReadMsg) {
                    break;
                }

            }

            if (hasUnReadMsg) {
                //说明有未读报警消息
                alertBadge.show();
            } else {
                alertBadge.hide();
            }
        }
    }

    @Override
    protected void onRestart() {
        // The language is applied before super so the screen comes back with the current locale.
        LocaleUtils.autoSelectLanguage(this);
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means the sticky re-post below does not come straight back to this
        // instance.
        EventBus.getDefault().unregister(this);
        if (needRemoveShareEvent) {
            EventBus.getDefault().postSticky(pendingShareEvent);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceBindSuccess(DeviceBindSuccessEvent event) {
        // Any open email-binding dialog is closed once a device is bound, even when no purchase
        // prompt follows.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        if (event == null) {
            return;
        }

        Camera camera = MainApplication.getInstance().getDeviceCache().get(event.deviceId);
        if (camera == null) {
            return;
        }
        // Devices of type 8 get no cloud purchase prompt.
        if (camera.deviceType == 8) {
            return;
        }
        // The new-user flag is read before the plan request, from the value checkCloudTrial saved.
        boolean isNewUser = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), false);
        MainApplication.getInstance().getCloudController().getPlans(1, false, new CloudCallbacks.CloudPlanCallback() {
            @Override
            public void onSuccess(CloudStoragePlanBean bean) {
                if (isNewUser) {
                    if (!ApiConfig.isCloudHidden()) {
                        // The standard dialog is used when the plan has no activity policy.
                        showCloudPurchaseDialog(bean.activityPolicy == null);
                    }
                }
            }

            @Override
            public void onFail(int errorcode, String errmessage) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomePositionEvent(CloudEvent event){
        if (event == null) {
            return;
        }
        // The store tab shifts the tab after it by one
        if (ApiConfig.isStoreFlavor() && hasStoreEntry()){
            if (event.position == 3){
                selectTab(event.position + 1);
            } else {
                selectTab(event.position);
            }
        } else {
            selectTab(event.position);
        }
        // Posted sticky so the cloud page can pick up its sub-position even if it is not yet
        // registered.
        EventBus.getDefault().postSticky(new CloudEventConstants(event.subPosition));
    }

    /**
     * No thread mode is set, so this runs on whichever thread posts the event.
     */
    @Subscribe
    public void onIsShowPoint(CloudBuyEvent event) {
        if (event == null){
            return;
        }
        // Type 0 drives the cloud badge and type 1 the account badge, each through its weekly
        // timer; other types are ignored.
        if (event.getType() == 0) {
            handleBuyCloudPrompt(event.show);
        } else if (event.getType() == 1){
            promptBindEmail(event.show);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChange(LanguageChangeEvent event) {
        // Rebuilds the activity so every string and tab label reloads in the new language.
        recreate();
    }

    @Override
    protected void onMyCreate(@Nullable Bundle savedInstanceState) {
        // Binding the main service and the session callback come before super so they are ready
        // when the base setup runs.
        super.application.bindMainService();
        super.application.getSessionManager().registerCallback();

        if (ApiConfig.defaultCount == 1 && ApiConfig.isStoreFlavor()) {
            // A weak reference lets the worker reach the activity without keeping it alive; as a
            // lifecycle observer it follows this activity's lifecycle.
            trickleWorker = new WebRTCTrickleWorker(new WeakReference<Activity>(this));
            getLifecycle().addObserver(trickleWorker);
        }
        super.onMyCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pendingPosition = intent.getIntExtra("position", -1);
        // A restart request wins over any position, and this instance finishes after starting the
        // restart.
        if (intent.getBooleanExtra("Restart", false)) {
            restartApp();
            finish();
        } else if (pendingPosition != -1) {
            selectTab(pendingPosition);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShare(DeviceLinkEvent event){
        // Only a link with a share id opens the confirm dialog; the event is kept so onDestroy can
        // re-post it.
        if (!TextUtils.isEmpty(event.shareId)){
            pendingShareEvent = event;
            shareHandled = true;
            showShareDialog(event.shareId, event.deviceId, event.sender);
        }
        // Removing the sticky copy stops the same link from being delivered again when the
        // activity registers next time.
        DeviceLinkEvent e = EventBus.getDefault().getStickyEvent(DeviceLinkEvent.class);
        if (e != null) {
            EventBus.getDefault().removeStickyEvent(e);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTokenRefresh(AppForegroundEvent event) {
        // An empty message means refresh the login; a non-empty one logs out and passes the
        // message on.
        if (TextUtils.isEmpty(event.message)){
            if (userApiUnit == null) {
                userApiUnit = new UserApiUnit(this);
            }
            userApiUnit.refreshLogin(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {

                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    // For these two error codes with a share link pending, onDestroy re-posts that
                    // link.
                    if (errcode == Integer.valueOf("1008").intValue()
                            || errcode == Integer.valueOf("1011").intValue()) {
                        if (pendingShareEvent != null) {
                            HomeActivity.this.needRemoveShareEvent = true;
                        }
                    }
                }
            });
        } else {
            MainApplication.getInstance().logout(true, event.message);
        }

        // Cleared after handling so a later registration does not repeat the refresh or logout.
        AppForegroundEvent e = EventBus.getDefault().getStickyEvent(AppForegroundEvent.class);
        if (e != null) {
            EventBus.getDefault().removeStickyEvent(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisitorCallEndEvent(DeviceSelectedEvent event) {
        Logger.log("onVisitorCallEndEvent()");
        String did = event.deviceId;
        // Stops the visitor-call service and clears the intent so the next call can start a new
        // one.
        if (visitorCallIntent != null) {
            stopService(visitorCallIntent);
            visitorCallIntent = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisitorCallEvent(VisitorCallEvent event) {
        Logger.log("onEvVisitorCall()");
        String did = event.deviceId;
        Camera camera = MainApplication.getInstance().getDeviceCache().get(did);
        if (camera == null) {
            return;
        }

        // If the call screen is already somewhere in the activity stack, no second call is
        // started.
        List<Activity> activities = MainApplication.getInstance().getActivities();
        for (Activity activity : activities) {
            if (TextUtils.equals(activity.getClass().getSimpleName(), BatteryPlayActivity.class.getSimpleName())) {
                return;
            }
        }

        // A camera that is not online posts a DeviceIdEvent; only one reported as offline stops
        // here, so one that is neither still goes on to the call.
        if (!camera.isOnline()) {
            EventBus.getDefault().post(new DeviceIdEvent(did));
        }
        if (camera.isOffline()) {
            return;
        }
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // Before Android 10, or when the app is in front, the call screen opens directly;
        // otherwise Android 10 and later restrict starting activities from the background, so a
        // foreground service carries the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || MainApplication.getInstance().isForeground() ) {
            BatteryPlayActivity.startCall(this, did, 0, true);
        } else {
            // Only one service is started until onVisitorCallEndEvent clears the intent.
            if (visitorCallIntent == null) {
                visitorCallIntent = new Intent(HomeActivity.this, VisitorCallService.class);
                visitorCallIntent.putExtra("did", did);
                startForegroundService(visitorCallIntent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWindowChange(WindowChangeEvent event) {
        List<Camera> cameras = MainApplication.getInstance().getDeviceCache().getAllDevices();
        for (Camera camera : cameras) {
            // Only battery cameras are affected, and only in the base flavor: state 0 connects
            // idle ones and any other state disconnects them asynchronously.
            if (!camera.isBatteryCamera()) {
                continue;
            }
            if (ApiConfig.isBaseFlavor()) {
                if (event.state == 0) {
                    MainApplication.getInstance().getSessionManager().connectIfIdle(camera.deviceId);
                } else {
                    MainApplication.getInstance().getSessionManager().disconnectDeviceAsync(camera.deviceId);
                }
            }
        }
    }
}
