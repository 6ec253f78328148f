/*
 * Shows a battery camera's live view and its recordings on one screen by swapping a play fragment
 * and a replay fragment in the view_fragment container. initData reads the launch extras, builds
 * both fragments and shows one, chosen by sharing state and entry type. A FunctionViewController,
 * created on the first menu request, reports record UI modes back through PlaybackControl; those
 * modes set pageMode, swap the fragment and toggle the TF card and cloud storage panels. A visitor
 * call adds a looping ringtone and a 61-second countdown that declines the call when it runs out.
 * onDestroy unregisters from EventBus, disconnects the device session unless the screen was opened
 * as disconnected, and stops the timer and ringtone.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import net.jalvinex.base.service.ServiceFactory;
import net.jalvinex.common.CloudServiceLocator;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.CameraReadyEvent;
import net.jalvinex.wansviewplus.event.CloudBuyEvent;
import net.jalvinex.wansviewplus.event.CloudEvent;
import net.jalvinex.wansviewplus.event.CloudEventConstants;
import net.jalvinex.wansviewplus.event.DeviceSelectedEvent;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.CloudAboutActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudPlanBuyActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudPlanConfirmActivity;
import net.jalvinex.wansviewplus.main.cloud.callback.CloudCallbacks.CloudPlanCallback;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment.BaseReplayFragment;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment.BatteryPlayFragment;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment.BatteryReplayFragment;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment.ChildReplayFragment;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.playback.BatteryPlayCallback;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.setting.BatteryCameraSettingActivity;
import net.jalvinex.wansviewplus.main.device.function.FunctionDataHelper;
import net.jalvinex.wansviewplus.main.device.function.FunctionViewController;
import net.jalvinex.wansviewplus.main.device.function.callback.IndexCallback;
import net.jalvinex.wansviewplus.main.device.function.callback.PlaybackControl;
import net.jalvinex.wansviewplus.main.device.function.controlView.record.RECORD_UI_MODE;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingShareActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.customview.VisitorCallView;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryPlayActivity extends BaseTittleActivity implements BatteryPlayCallback, IndexCallback {
    /**
     * Builds the web fragment that updateCloudUi embeds when the cloud storage portal is
     * available; no other method in this class uses it.
     */
    private final CloudServiceLocator commonService = ServiceFactory.getService(CloudServiceLocator.class);

    /**
     * Filled in initData and cleared in onDestroy; no other method in this class reads it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set from the "isCall" extra; when true, initData starts the ringtone, the call overlay and
     * the countdown.
     */
    public boolean visitorCall = false;
    /**
     * Set from the "isDisconnect" extra; when true, onDestroy skips disconnectDeviceAsync for the
     * device.
     */
    private boolean isDisconnected;
    /**
     * Replaced in initData's shared-camera branch by a second instance, so later calls reach the
     * fragment that is actually shown.
     */
    private BatteryPlayFragment playFragment;
    private BaseReplayFragment replayFragment;
    /**
     * Created once, lazily, in updateCloudUi; the null check there keeps a later call from
     * replacing it.
     */
    private Fragment cloudFragment;
    private Camera camera;
    private MediaPlayer ringtonePlayer;

    /**
     * Changed at run time by setUiMode; picks the fragment used by switchFragment's tag,
     * onBackPressed, onConfigurationChanged and showFunctionMenu's media swap.
     */
    private int pageMode;//0 直播，1回放
    /**
     * Fixed for the activity's life from the "type" extra, default 0; a value other than 0 or 1
     * matches neither branch of initData's entry switch.
     */
    private int entryType;//0直播 1回放

    private TextView tittleText;
    private FrameLayout backLayout;
    private FrameLayout settingLayout;
    private FrameLayout helpLayout;
    private View dotView;

    //回放功能
    private LinearLayout downloadLayout;
    private LinearLayout deleteLayout;
    private Button downloadButton;
    private Button deleteDayButton;
    private Button deleteButton;

    //控制栏
    FunctionViewController functionController;

    private FrameLayout navLayout;
    private FrameLayout controlContentLayout;
    private LinearLayout tfEmptyLayout;
    private LinearLayout tfNotLanLayout;
    private FrameLayout cloudEmptyContent;
    private LinearLayout cloudEmptyLayout;
    private LinearLayout cloudNotJoinLayout;
    private FrameLayout lanRefreshLayout;
    private Button cloudJoinButton;
    private Button cloudBuyDirectButton;  //直接购买按钮
    private TextView tfErrorText;
    private TextView cloudNoteTitle;
    private TextView cloudNoteContent;
    private TextView cloudIntroductionText;
    private ImageView cloudImage;
    private AppCompatButton cloudBuyButton;//购买按钮

    private String deviceId;
    /**
     * 1 while the content view sits 48dp below the title bar, 0 after collapseContent;
     * onBackPressed reads 0 as the cue to stop playback instead of leaving.
     */
    public int toolbarShown = 1;

    /**
     * True only when loadActivityPolicy finds a policy whose subject is "PrimeDay"; it picks the
     * promo page in updateCloudUi and is reported through PlaybackControl.
     */
    private boolean hasActivityPolicy = false;//查询是否有优惠活动
    private CloudStoragePlanBean.ActivityPolicy activityPolicy;//活动规则
    /**
     * Copied from the policy only in the PrimeDay case; it stays 0 otherwise.
     */
    private int discountPercent;//优惠折扣

    private VisitorCallView visitorCallView;
    private ConstraintLayout visitorCallLayout;
    private LottieAnimationView animationView;
    private CallCountdownTimer callCountdownTimer;
    private FrameLayout viewFragmentLayout;

    @Override
    protected void initData() {
        super.initData();
        MainApplication.getInstance().getSessionManager().postResetWakeCount();
        // Missing extras fall back to live view (type 0), no call and a connected session.
        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("deviceId");
            entryType = getIntent().getIntExtra("type", 0);
            visitorCall = getIntent().getBooleanExtra("isCall", false);
            isDisconnected = getIntent().getBooleanExtra("isDisconnect", false);
        }
        //记录选中的设备id
        DeviceSelectedEvent event = new DeviceSelectedEvent(deviceId);
        EventBus.getDefault().post(event);

        camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        tittleText.setText(DeviceInfoDictionary.getNameByDevice(camera));
        playFragment = BatteryPlayFragment.newInstance(deviceId);
        fragments.add(playFragment);

        // Single cameras replay through BatteryReplayFragment; every other camera uses
        // ChildReplayFragment.
        if (camera.isSingleCamera()) {
            replayFragment = BatteryReplayFragment.newInstance(deviceId);
        } else {
            replayFragment = ChildReplayFragment.Factory.newInstance(deviceId);
        }
        fragments.add(replayFragment);

        // A shared camera whose master has no stored cloud flag always opens on live view,
        // whatever the entry type. pageMode keeps its default of 0, the update dot is hidden and
        // cloud orders are reported for the master uid.
        if (camera.isShare() && !(boolean) PreferenceStore.getInstance(this, "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + deviceId, false)) {
            // A new play fragment replaces the field, so setController below is called on this
            // instance, the one actually committed.
            playFragment = BatteryPlayFragment.newInstance(deviceId);
            fragments.add(playFragment);
            tittleText.setText(DeviceInfoDictionary.getNameByDevice(camera));
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            fragmentTransaction.replace(R.id.view_fragment, playFragment, "batteryPlay");
            // Allows the commit even if the activity's state has already been saved, so the
            // transaction is not rejected at that point.
            fragmentTransaction.commitAllowingStateLoss();
            dotView.setVisibility(View.GONE);
            new CloudStorageApi(this).reportCloudOrders(camera.masterUid, Arrays.asList(1, 2), 3);
        } else {
            if (entryType == 0) {
                //直播
                pageMode = 0;
                tittleText.setText(DeviceInfoDictionary.getNameByDevice(camera));
                settingLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
                fragmentTransaction.replace(R.id.view_fragment, playFragment, "batteryPlay");
                fragmentTransaction.commitAllowingStateLoss();
            } else if (entryType == 1) {
                //回放
                loadActivityPolicy();
                pageMode = 1;
                tittleText.setText(DeviceInfoDictionary.getNameByDevice(camera));
                settingLayout.setVisibility(View.GONE);
                helpLayout.setVisibility(View.GONE);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
                fragmentTransaction.replace(R.id.view_fragment, replayFragment, "batteryReplay");
                fragmentTransaction.commitAllowingStateLoss();
            }

            // The red dot marks a firmware update, but only on cameras the user owns, which are
            // also the ones whose settings screen can act on it.
            if (camera.hasFwNewVersion() && !camera.isShare()) {
                dotView.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.GONE);
            }
        }

        // Gives both fragments this activity as their BatteryPlayCallback controller, including
        // the replay fragment that is not yet on screen.
        if (playFragment != null) {
            playFragment.setController(this);
        }

        if (replayFragment != null) {
            replayFragment.setController(this);
        }

        // During a call, the content view's top margin is removed and the fragment container is
        // pushed 48dp down and made full height, under the call overlay.
        if (visitorCall) {
            playRingtone();//播放来电铃声
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getContentView().getLayoutParams();
            params.topMargin = 0;
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = DisplayUtils.dpToPx(BatteryPlayActivity.this, 48);
            viewFragmentLayout.setLayoutParams(layoutParams);
            visitorCallView.setTextDeviceName(DeviceInfoDictionary.getNameByDevice(camera));
            visitorCallView.onBack = new VisitorCallView.OnCallActionListener() {

                @Override
                public void onAccept() {
                    stopRingtone();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getContentView().getLayoutParams();
                    params.topMargin = DisplayUtils.dpToPx(BatteryPlayActivity.this, 48);
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 0;
                    viewFragmentLayout.setLayoutParams(layoutParams);
                    if (callCountdownTimer != null) {
                        callCountdownTimer.cancel();
                    }
                    animationView.cancelAnimation();
                    visitorCallLayout.setVisibility(View.GONE);
                    playFragment.player.startGrantPolling();
                }

                @Override
                public void onDecline() {
                    stopRingtone();
                    if (callCountdownTimer != null) {
                        callCountdownTimer.cancel();
                    }
                    finish();
                }
            };
            visitorCallLayout.setVisibility(View.VISIBLE);
            // 61000 ms with a 1000 ms tick; onTick shows whole seconds left, so 60500 ms left
            // displays as 60.
            callCountdownTimer = new CallCountdownTimer(61 * 1000, 1000);
            callCountdownTimer.start();
        } else {
            visitorCallLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the plan list and keeps a promotion only when the list is not empty and the policy
     * subject is "PrimeDay". Any other subject resets hasActivityPolicy to false. A failed request
     * leaves the fields unchanged.
     */
    private void loadActivityPolicy() {
        MainApplication.getInstance().getCloudController().getPlans(1, false, new CloudPlanCallback() {
            @Override
            public void onSuccess(CloudStoragePlanBean cloudStoragePlanBean) {
                if (cloudStoragePlanBean.plans != null && cloudStoragePlanBean.plans.size() > 0) {
                    // activityPolicy is stored even when the subject check below clears
                    // hasActivityPolicy, so readers should gate on the flag, not on a non-null
                    // policy.
                    hasActivityPolicy = cloudStoragePlanBean.activityPolicy != null;
                    activityPolicy = cloudStoragePlanBean.activityPolicy;
                    if (hasActivityPolicy) {
                        if (TextUtils.equals(activityPolicy.subject, "PrimeDay")) {
                            discountPercent = activityPolicy.discountPercentage;
                        } else {
                            //不是PrimeDay活动
                            hasActivityPolicy = false;
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Changes the content view's existing LayoutParams in place to a 48dp top margin and records
     * the state for onBackPressed.
     */
    public void expandContent() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getContentView().getLayoutParams();
        layoutParams.topMargin = DisplayUtils.dpToPx(BatteryPlayActivity.this, 48);
        toolbarShown = 1;
    }

    /**
     * Drops the content view's top margin to 0; onBackPressed then stops playback instead of
     * closing the screen.
     */
    public void collapseContent() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getContentView().getLayoutParams();
        layoutParams.topMargin = 0;
        toolbarShown = 0;
    }

    @Override
    protected void initListener() {
        super.initListener();
        backLayout.setOnClickListener(v -> onBackClick(v));
        settingLayout.setOnClickListener(v -> onSettingClick(v));
        // The join button closes this screen and asks listeners to start the cloud join flow.
        cloudJoinButton.setOnClickListener(v -> onHelpClick(v));
        cloudBuyButton.setOnClickListener(v -> onBuyClick(v));
        cloudBuyDirectButton.setOnClickListener(v -> onBuyDirectClick(v));
        // Opens the cloud storage about page with isFree false and type 0.
        cloudIntroductionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BatteryPlayActivity.this, CloudAboutActivity.class);
                intent.putExtra("isFree", false);
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });
        // Posts true on the boolean KEY_CALENDAR bus; observers of that key decide what reload
        // follows.
        lanRefreshLayout.setOnClickListener(v -> {
            FunctionDataHelper.getInstance().getBusLiveData("KEY_CALENDAR", boolean.class)
                    .postValue(true);
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Shared cameras get the share settings screen and owned cameras get the full battery camera
     * settings; nothing happens while camera is null.
     */
    private void onSettingClick(View view) {
        if (camera != null) {
            if (camera.isShare()) {
                DeviceSettingShareActivity.start(this, camera.deviceId);
            } else {
                BatteryCameraSettingActivity.start(this, camera.deviceId, false);
            }
        }
    }

    /**
     * finish only schedules the close, so the CloudEvent is still posted from this method.
     */
    private void onHelpClick(View v) {
        finish();
        EventBus.getDefault().post(new CloudEvent(2, CloudEventConstants.CLOUD_JOIN));
    }

    /**
     * The button's tag is set to true for new users by updateCloudUi. In the CN flavor that tag
     * sends the user to the plan confirmation screen; otherwise, or when the tag is null or false,
     * the plan list opens. The click is logged to EventTracker in every case.
     */
    private void onBuyClick(View v) {
        EventBus.getDefault().post(new CloudBuyEvent(false));

        if (ApiConfig.isJalvinexCnFlavor()) {
            if (cloudBuyButton.getTag() != null && (Boolean) cloudBuyButton.getTag()) {
                CloudPlanConfirmActivity.start(this, true);
            } else {
                startActivity(new Intent(BatteryPlayActivity.this, CloudPlanBuyActivity.class));
            }
        } else {
            startActivity(new Intent(BatteryPlayActivity.this, CloudPlanBuyActivity.class));
        }
        EventTracker.getInstance(this).logClickEvent(EventTracker.cloudBuyStartNum, 1);
    }

    /**
     * The direct-buy button opens the plan list with isDirect true; it is made visible only for
     * new users in the CN flavor.
     */
    private void onBuyDirectClick(View v) {
        Intent intent = new Intent(BatteryPlayActivity.this, CloudPlanBuyActivity.class);
        intent.putExtra("isDirect", true);
        startActivity(intent);
    }

    /**
     * Shows the panel that matches the record UI mode. NO_CLOUD, NOT_JOIN, NOT_IN_LAN and NO_TF
     * each show their own panel and hide the others, while NORMAL hides them all. A null mode, or
     * any of the four panels still unbound, makes the call do nothing.
     */
    private void updateRecordUi(RECORD_UI_MODE mode) {
        if (mode == null) {
            return;
        }
        if (tfEmptyLayout == null || tfNotLanLayout == null || cloudNotJoinLayout == null || cloudEmptyContent == null) {
            return;
        }
        if (mode == RECORD_UI_MODE.NO_CLOUD) {
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
            updateCloudUi(true);
        } else if (mode == RECORD_UI_MODE.NOT_JOIN) {
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.GONE);
            updateCloudUi(false);
            cloudNotJoinLayout.setVisibility(View.VISIBLE);
        } else if (mode == RECORD_UI_MODE.NOT_IN_LAN) {
            tfEmptyLayout.setVisibility(View.GONE);
            updateCloudUi(false);
            cloudNotJoinLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.VISIBLE);
        } else if (mode == RECORD_UI_MODE.NO_TF) {
            tfNotLanLayout.setVisibility(View.GONE);
            updateCloudUi(false);
            cloudNotJoinLayout.setVisibility(View.GONE);
            tfEmptyLayout.setVisibility(View.VISIBLE);
            // The status code picks the message; codes 1, 4, 5 and 6 have their own strings, and
            // any other value, for example 2, shows the generic unusual-card text.
            int status = camera.tfcardConfig.status;
            if (status == 1) {//未插卡
                tfErrorText.setText(R.string.play_TFCard_not_inserted);
            } else if (status == 4) {//卡正在删除文件
                tfErrorText.setText(R.string.play_TFCard_deleting);
            } else if (status == 5) {//卡正在格式化
                tfErrorText.setText(R.string.play_TFCard_formating);
            } else if (status == 6) {//不支持的文件系统
                tfErrorText.setText(R.string.play_TFCard_file_system_not_supported);
            } else {
                tfErrorText.setText(R.string.play_TFCard_unusual);
            }
        } else if (mode == RECORD_UI_MODE.NORMAL) {
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.GONE);
            updateCloudUi(false);
            cloudNotJoinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tag comes from pageMode, so callers must set pageMode before calling, as setUiMode does.
     * commitNowAllowingStateLoss runs the swap synchronously, and an exception from it is logged
     * instead of thrown.
     */
    private void switchFragment(Fragment toFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.view_fragment, toFragment, pageMode == 0 ? "batteryPlay" : "batteryReplay");
        try {
            fragmentTransaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * With show true, it fills the no-cloud area in one of two ways. If the portal is available it
     * embeds a web fragment; otherwise it fills the native panel with text, image and button tags.
     * With show false, both forms are hidden.
     */
    private void updateCloudUi(boolean show) {
        if (show) {
            if (ApiConfig.isCloudStorPortalAvailable()) {
                cloudEmptyLayout.setVisibility(View.GONE);
                cloudEmptyContent.setVisibility(View.VISIBLE);
                if (cloudFragment == null) {
                    // New-user state is read per account from the key IS_CLOUD_NEW_USER_<userId>,
                    // defaulting to false; a promotion page takes priority over the new-user and
                    // expired pages.
                    boolean isNew = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), false);
                    if (hasActivityPolicy) {
                        cloudFragment = commonService.createFragment(ApiConfig.activityIpcUrl, false);
                    } else {
                        if (isNew) {
                            cloudFragment = commonService.createFragment(ApiConfig.infoIpcUrl, false);
                        } else {
                            cloudFragment = commonService.createFragment(ApiConfig.infoExpiredUrl, false);
                        }
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.battery_cloud_empty_content, cloudFragment).commitAllowingStateLoss();
                }
            } else {
                cloudEmptyLayout.setVisibility(View.VISIBLE);
                cloudEmptyContent.setVisibility(View.GONE);
                boolean isNew = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), false);
                // hasActivityPolicy already implies a PrimeDay subject, so this branch always
                // fills the PrimeDay texts. In that case the button tags are not set here, and
                // onBuyClick treats a null tag as false.
                if (hasActivityPolicy) {
                    if (activityPolicy != null) {
                        if (TextUtils.equals(activityPolicy.subject, "PrimeDay")) {
                            cloudNoteTitle.setText(R.string.cloud_primeday_title);
                            String startDate = TimeUtils.formatDisplayDate(activityPolicy.startDate);
                            String endDate = TimeUtils.formatDisplayDate(activityPolicy.endDate);
                            // The discount is formatted as a percent string; discountPercent 20
                            // becomes "20%", followed by the formatted start and end dates.
                            cloudNoteContent.setText(String.format(getString(R.string.cloud_primeday_detail), discountPercent + "%",
                                    startDate, endDate));
                            cloudBuyButton.setText(R.string.cloud_storage_re_subscribe);
                            cloudImage.setImageResource(R.mipmap.ic_cloud_strage_prime_day);
                        }
                    }
                } else {
                    //没有活动才显示新用户引导
                    if (isNew) {
                        cloudNoteTitle.setText(R.string.cloud_storage_experience);
                        if (ApiConfig.isJalvinexCnFlavor()) {
                            // The CN flavor puts the fixed trial price "0.99" into the button text
                            // and also shows the direct-buy button.
                            cloudBuyButton.setText(String.format(getString(R.string.cloud_storage_free_trial_cn), "0.99"));
                            cloudBuyDirectButton.setVisibility(View.VISIBLE);
                        } else {
                            cloudBuyButton.setText(R.string.cloud_storage_start_free);
                        }
                        // These tags mark the new-user state for the click handlers; onBuyClick
                        // reads cloudBuyButton's tag.
                        cloudIntroductionText.setTag(true);
                        cloudBuyButton.setTag(true);

                        cloudImage.setImageResource(R.mipmap.ic_cloud_storage_recommend);
                        cloudNoteContent.setText(R.string.cloud_storage_empty);
                    } else {
                        cloudNoteTitle.setText(R.string.cloud_storage_plan_expired);
                        cloudBuyButton.setText(R.string.cloud_storage_re_subscribe);

                        cloudImage.setImageResource(R.mipmap.ic_cloud_storage_recommend);
                        cloudNoteContent.setText(R.string.cloud_storage_empty);

                        cloudIntroductionText.setTag(false);
                        cloudBuyButton.setTag(false);
                    }
                }

                cloudBuyButton.setBackgroundResource(R.drawable.shape_blue_fill);
                cloudIntroductionText.setText(R.string.cloud_storage_learn_more);
            }
        } else {
            // Hides both the web content and the native panel; cloudFragment stays attached and is
            // reused the next time show is true.
            cloudEmptyContent.setVisibility(View.GONE);
            cloudEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battery_play;
    }

    @Override
    protected View setToolBar() {
        // Inflated with no parent; the base activity decides where the title bar is placed.
        return LayoutInflater.from(this).inflate(R.layout.activity_device_detail_tittle, null);
    }

    @Override
    protected void initView() {
        super.initView();
        viewFragmentLayout = findViewById(R.id.view_fragment);
        visitorCallView = findViewById(R.id.visitorCallView);
        visitorCallLayout = findViewById(R.id.cl_visitorCallView);
        animationView = findViewById(R.id.lav_animation);
        tittleText = findViewById(R.id.tv_tittle);
        backLayout = findViewById(R.id.fl_back);
        settingLayout = findViewById(R.id.fl_setting);
        helpLayout = findViewById(R.id.fl_help);
        dotView = findViewById(R.id.view_dot);

        downloadLayout = findViewById(R.id.ll_download);
        deleteLayout = findViewById(R.id.ll_delete);
        downloadButton = findViewById(R.id.btn_download);
        deleteDayButton = findViewById(R.id.btn_delete_day);
        deleteButton = findViewById(R.id.btn_delete);

        navLayout = findViewById(R.id.layout_control_nav);
        controlContentLayout = findViewById(R.id.layout_control_content);
        tfEmptyLayout = findViewById(R.id.ll_tf_empty);
        tfNotLanLayout = findViewById(R.id.ll_tf_not_lan);
        cloudEmptyContent = findViewById(R.id.battery_cloud_empty_content);
        cloudEmptyLayout = findViewById(R.id.ll_cloud_empty);
        cloudNotJoinLayout = findViewById(R.id.ll_cloud_not_join);
        cloudJoinButton = findViewById(R.id.btn_cloud_join);
        cloudBuyDirectButton = findViewById(R.id.btn_cloud_buy_direct);
        lanRefreshLayout = findViewById(R.id.fl_lan_refresh);

        tfErrorText = findViewById(R.id.tv_tf_error);
        cloudNoteTitle = findViewById(R.id.tv_cloud_note_title);
        cloudNoteContent = findViewById(R.id.tv_cloud_note_content);
        cloudIntroductionText = findViewById(R.id.tv_cloud_introduction);
        cloudImage = findViewById(R.id.iv_cloud_image);
        cloudBuyButton = findViewById(R.id.btn_cloud_buy);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraHttpReady(CameraReadyEvent event) {
        FunctionDataHelper.getInstance().getBusLiveData("KEY_HTTP_READY", String.class).postValue(event.deviceId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 10) {
            if (data != null) {
                if (pageMode != 1) {
                    return;
                }
                int year = data.getIntExtra("year", 0);
                int month = data.getIntExtra("month", 0);
                int day = data.getIntExtra("day", 0);
                if (TimeUtils.isFutureDate(year, month, day) || year == 0) {
                    return;
                }

                if (!TimeUtils.isFutureDate(year, month, day)) {
                    // Builds a Calendar set to the start of the picked day, with hour, minute,
                    // second and millisecond at 0. It is posted on the KEY_CALENDAR bus and handed
                    // straight to the replay fragment.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    FunctionDataHelper.getInstance().getBusLiveData("KEY_CALENDAR", Calendar.class).postValue(calendar);
                    if (replayFragment != null) {
                        replayFragment.setDate(calendar);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (toolbarShown == 0) {
            if (pageMode == 0) {
                playFragment.resetPlayer();
            } else {
                replayFragment.stopPlayback();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playFragment != null && pageMode == 0) {
            playFragment.stopPlayer();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (!isDisconnected) {
            MainApplication.getInstance().getSessionManager().disconnectDeviceAsync(deviceId);
        }
        super.onDestroy();
        if (callCountdownTimer != null) {
            callCountdownTimer.cancel();
        }
        stopRingtone();
        if (fragments != null && fragments.size() > 0) {
            fragments.clear();
        }
    }

    @Override
    public void onFunctionMenuRequested() {
        showFunctionMenu(false);
    }

    /**
     * On the first call it creates and attaches the controller, taking media from the fragment
     * that matches entryType; that fragment's media must already exist. Later calls reset the
     * controller when isReplay is true and then swap in the media of the fragment that matches the
     * current pageMode.
     */
    public void showFunctionMenu(boolean isReplay) {
        if (functionController == null) {
            functionController = new FunctionViewController(this);
            functionController.attach(camera,
                    entryType == 0 ? playFragment.getMedia() : replayFragment.getMedia(),
                    this.getLifecycle(), new PlaybackControl() {

                        @Override
                        public void setGroup(GroupListBean.GroupInfo group) {
                            if (replayFragment != null) {
                                replayFragment.setGroup(group);
                            }
                        }

                        @Override
                        public void onStateChanged(int sub) {
                            if (pageMode == 1 && replayFragment != null) {
                                updateRecordUi(RECORD_UI_MODE.NORMAL);
                                replayFragment.getMedia().pause();
                            }
                        }

                        @Override
                        public void setUiMode(RECORD_UI_MODE uiMode) {
                            if (entryType == 1) {
                                updateRecordUi(uiMode);
                            }
                            if (uiMode == RECORD_UI_MODE.NORMAL) {
                                pageMode = 1;
                                switchFragment(replayFragment);
                            } else {
                                if (entryType == 0) {
                                    pageMode = 0;
                                    switchFragment(playFragment);
                                }
                            }
                            if (replayFragment != null) {
                                replayFragment.setUiMode(uiMode);
                            }
                        }

                        @Override
                        public boolean hasActivityPolicy() {
                            return hasActivityPolicy;
                        }

                        @Override
                        public void onZoomChanged(float v) {
                            if (replayFragment != null) {
                                replayFragment.onZoomChanged(v);
                            }
                        }

                        @Override
                        public int getDiscountPercent() {
                            return discountPercent;
                        }
                    });
            // Registers this activity as the controller's IndexCallback, so index changes reach
            // onIndexChanged.
            functionController.setStateListener(this);
            // Replay entries bind the controls into the nav and content layouts, and live entries
            // run the full setup.
            if (entryType == 1) {
                functionController.bindControls(navLayout, controlContentLayout);
            } else {
                functionController.setup(navLayout, controlContentLayout);
            }
        } else {
            if (isReplay) {
                functionController.reset();
            }
            functionController.setMedia(pageMode == 0 ? playFragment.getMedia() : replayFragment.getMedia());
        }
    }

    /**
     * Counts down the unanswered call. Each tick shows the whole seconds left, and finishing runs
     * the same decline path as the decline button.
     */
    private class CallCountdownTimer extends CountDownTimer {
        public CallCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            visitorCallView.onBack.onDecline();
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void onTick(long millisUntilFinished) {
            visitorCallView.setTextDeclineTime(String.format(getResources().getString(R.string.home_visitor_call_time), String.valueOf(millisUntilFinished / 1000)));
        }
    }

    /**
     * Plays the device's default ringtone on the ring stream in a loop. Exceptions from
     * setDataSource and prepare are printed and execution continues to start.
     */
    private void playRingtone() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtonePlayer = new MediaPlayer();
        try {
            ringtonePlayer.setDataSource(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
        ringtonePlayer.setLooping(true);
        try {
            ringtonePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ringtonePlayer.start();
    }

    /**
     * Stops, resets and releases the player, then clears the field, so the later calls from
     * accept, decline, the countdown and onDestroy do nothing.
     */
    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.reset();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public void onIndexChanged(int size) {
        if (playFragment != null && playFragment.player != null) {
            playFragment.player.setTalkMode(size);
        }
    }

    /**
     * These getters expose the replay action views, title, control content container and settings
     * button to other classes.
     */
    public LinearLayout getDeleteLayout() {
        return deleteLayout;
    }

    public LinearLayout getDownloadLayout() {
        return downloadLayout;
    }

    public TextView getTitleText() {
        return tittleText;
    }

    public Button getDeleteButton() {
        return deleteButton;
    }

    public Button getDeleteDayButton() {
        return deleteDayButton;
    }

    public Button getDownloadButton() {
        return downloadButton;
    }

    public FrameLayout getPlayerContainer() {
        return controlContentLayout;
    }

    public FrameLayout getSettingLayout() {
        return settingLayout;
    }

    /**
     * Sends no type extra, so initData defaults to entry type 0, live view.
     */
    public static void startPlay(Context context, String deviceId) {
        Intent intent = new Intent(context, BatteryPlayActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * The type becomes entryType; 1 opens the replay fragment and 0 opens live view.
     */
    public static void startReplay(Context context, String deviceId, int type) {
        Intent intent = new Intent(context, BatteryPlayActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * With visitorCall true, the screen opens under the call overlay with ringtone and countdown.
     */
    public static void startCall(Context context, String deviceId, int type, boolean visitorCall) {
        Intent intent = new Intent(context, BatteryPlayActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", type);
        intent.putExtra("isCall", visitorCall);
        context.startActivity(intent);
    }

    /**
     * Passing true makes onDestroy skip the session disconnect for this device.
     */
    public static void startDisconnected(Context context, String deviceId, boolean isDisconnected) {
        Intent intent = new Intent(context, BatteryPlayActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("isDisconnect", isDisconnected);
        context.startActivity(intent);
    }

}
