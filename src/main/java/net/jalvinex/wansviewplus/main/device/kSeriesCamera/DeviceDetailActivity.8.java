package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.RecordApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.LanProbeBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.ViewAnglesBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.ClickThrottle;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.BitmapUtil;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import org.greenrobot.eventbus.EventBus;

@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity
        implements View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {

    private static int recordSeconds;
    private ImageView ivSnapshot;
    private ImageView controlIcon; //拍摄
    private RelativeLayout bottomBar;

    private TextView dateText; //日期
    private List<GroupListBean.GroupInfo> groupInfoList;
    private ReplayTimeAxisView replayTimeAxis;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private long replayTimestamp;
    private int subsidyPercent;
    private FrameLayout videoFrame;
    private RelativeLayout recordTimeLayout;
    private FrameLayout controlFrame;
    private FrameLayout toolbarFrame;
    private TextView hintText;
    private CustomDialog loadingDialog;
    private LinearLayout videoLayout;
    private CustomDialog closableDialog;
    private LinearLayout cloudLayout;
    private TextView cloudNoteTitle;
    private DeviceApi cameraApi;
    private TextView cloudDetailText;
    private RecordApi apiDevice;
    private ImageView cloudImage;
    private LinearLayout alarmLayout;
    private LinearLayout bottomLayout;
    private LinearLayout offlineLayout;
    private LiveConfig audioController;
    private TextView statusText;
    private Timer recordTimer;
    private LinearLayout bottomBar3;
    private Camera camera;
    private TextView learnMoreText;
    private Button actionButton;
    private String deviceId;
    private Button actionButton2;
    long lastRecordTime;
    private FrameLayout playerFrame;
    private VideoView4to3 videoContainerLayout;
    private int viewMode;
    private ImageView16To9 imageView16To9;
    protected final String logTag = getClass().getSimpleName();
    protected LoadingDialog loadingManager = LoadingDialog.getInstance();
    private Handler handler = new Handler();
    private Handler delayHandler = new Handler();
    private List<CloudStorageOrderBean.CloudStorageOrder> cloudOrders = new ArrayList<>();
    /**
     * playMode starts at 2, the mode switchViewState requires.
     */
    private int playMode = 2;
    private boolean autoPlay = true;
    private int currentGroupIndex = 0;
    private boolean hasSubsidy = false;
    private boolean highQuality = false;
    int tapCount = 0;
    private int refreshCount = 0;
    private Runnable screenshotRunnable = new Runnable() {
        @Override
        public void run() {
            takeScreenshot();
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap outside the close icon, or on a dialog that is not showing, is ignored.
            if (view.getId() == R.id.iv_close && closableDialog != null && closableDialog.isShowing()) {
                closableDialog.dismiss();
            }
        }
    };
    private boolean firstShow = true;
    ClickThrottle clickThrottle = new ClickThrottle();
    public boolean autoResume = true;


    interface IntCallback {
        void onResult(int value);
    }

    interface BoolCallback {
        void onResult(boolean value);
    }

    private void prepareAndPlay(final String callTag) {
        // Without media, or once the activity is destroyed, nothing is shown or started.
        if (videoContainerLayout.getCustomMedia() == null || isDestroyed()) {
            return;
        }
        updateStatusPanel(true, getResources().getString(R.string.play_preraring));
        // showMessage runs on a new background thread, not on the main thread.
        new Thread(() -> showMessage(callTag)).start();
    }

    private void loadDeviceConfig() {
        try {
            audioController = new LiveConfig(this);

            String[] urls = new String[8];
            if (camera.getViewAnglesConfig() != null && camera.getViewAnglesConfig().viewAngles.size() == 8) {
                for (ViewAnglesBean.ViewAngle viewAngle : camera.getViewAnglesConfig().viewAngles) {
                    // Angle numbers 1 to 8 fill slots 0 to 7, so angle 3 lands in urls[2]; an
                    // angle of 0 also goes to slot 0. The array is filled only when exactly eight
                    // angles are configured, otherwise all eight slots stay null.
                    urls[viewAngle.viewAngle > 0 ? viewAngle.viewAngle - 1 : viewAngle.viewAngle] = viewAngle.url;
                }
            }
            audioController.urls = urls;
            audioController.policy = camera.livePolicy;
            audioController.deviceId = camera.deviceId;
            audioController.channel = camera.pictureConfig.brightness;
            audioController.sessionId = camera.nightMode;
            audioController.name = camera.networkConfig.wlanMac;
            audioController.streamType = camera.networkConfig.wanIp;
            audioController.autoPlay = (camera.capability.autoTrack != 0);
            audioController.accountId = camera.audioConfig.speakerVolume;
            audioController.password = camera.networkConfig.ethMac;
            audioController.quality = camera.onlineStatus;
            audioController.lanAddress = camera.networkConfig.localDirectProbeUrl;
            audioController.streamUrl = camera.networkConfig.localIp;
            audioController.connectionType = camera.remoteAddr;
            audioController.capability = camera.capability;

            try {
                // A null or non-numeric lightMode makes parseInt throw, which sets retryCount to
                // 0.
                audioController.retryCount = Integer.parseInt(camera.lightMode);
            } catch (Exception e) {
                audioController.retryCount = 0;
            }

            //获取清晰度
            int value = 1;
            // The default stream index is the largest quality the capability offers, never below
            // 1: qualities {1, 2, 3} give 3, and an empty map gives 1.
            for (int i : camera.capability.getVideoQualities().values()) {
                if (i > value) {
                    value = i;
                }
            }
            // A stored choice for this user and device overrides the default. The key looks like
            // DEVICE_QUALITY_<userId>_<deviceId>.
            audioController.streamIndex = (int) PreferenceStore.getInstance(this, "DEVICE")
                    .get(String.format("DEVICE_QUALITY_%1$s_%2$s", AccountManager.getInstance().getUserId(), camera.deviceId), value);
            // Stored per user and device, defaulting to false. When true, unmuteIfAllowed and
            // unmuteAudio leave the audio muted.
            audioController.forceRelay = (boolean) PreferenceStore.getInstance(this, "DEVICE")
                    .get(String.format("DEVICE_MUTE_%1$s_%2$s", AccountManager.getInstance().getUserId(), camera.deviceId), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyVideoQuality() {
        if (videoContainerLayout == null || isDestroyed()) {
            return;
        }

        // refreshPlayerState is called first when no controller exists yet, before the stored
        // stream index is read.
        if (audioController == null) {
            refreshPlayerState();
        }
        videoContainerLayout.setQuality(audioController.streamIndex);
    }

    private void loadRecordDates(IntCallback callback) {
        loadingManager.showLoading("LOADING", this);
        String cloudStorUrl = this.camera.getCloudStorUrl();
        // An existing apiDevice is reused only if it is already a CloudStorageApi; otherwise it is
        // replaced.
        if (!(this.apiDevice instanceof CloudStorageApi)) {
            this.apiDevice = new CloudStorageApi(this);
        }
        this.apiDevice.getCloudRecordDates(cloudStorUrl, this.deviceId, this.camera.accessKey, this.camera.getTimeConfig().getTzValue(), new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                if (list != null && list.size() > 0) {
                    Collections.sort(list, (s1, s2) -> s1.compareTo(s2));
                    // The dates are sorted as strings, so get(0) is the lexicographically
                    // smallest. A parsed value of 0 is bumped to 1, so a non-empty list never
                    // leaves the index at 0.
                    currentGroupIndex = (int) TimeUtils.parseDate(list.get(0));
                    if (currentGroupIndex == 0) {
                        currentGroupIndex = 1;
                    }
                }
                onCloudDatesLoaded(list, callback);
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure the callback gets null, while an empty success list is passed as is.
                // In both cases currentGroupIndex keeps its previous value.
                onCloudDatesLoaded(null, callback);
            }
        });
    }

    private void pauseVideo() {
        if (videoContainerLayout != null) {
            videoContainerLayout.pause();
        }
    }

    private void probeLanAccess(BoolCallback callback) {
        loadingManager.showLoading("judgeInLan", this);
        cameraApi.probeLan(audioController.lanAddress, audioController.deviceId, 3000L, new ResultCallback<LanProbeBean>() {
            @Override
            public void onSuccess(LanProbeBean lanProbeBean) {
                loadingManager.dismissLoading("judgeInLan", 0);
                // The callback only fires while viewMode is 1 and playMode is 3. In any other mode
                // the loading is dismissed and the caller never hears back.
                if (viewMode == 1 && playMode == 3) {
                    // highQuality records whether the LAN probe succeeded.
                    highQuality = true;
                    callback.onResult(true);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loadingManager.dismissLoading("judgeInLan", 0);
                if (viewMode == 1 && playMode == 3) {
                    highQuality = false;
                    callback.onResult(false);
                }
            }
        });
    }

    private void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        // Year, month and day are set first and read again after the camera's zone is applied, so
        // the result is midnight of that date in the camera's zone. Month is 0-based, as with
        // Calendar.MONTH.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        calendar.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dateText.setText(TimeUtils.formatDate(TimeUtils.toDate(calendar.getTimeInMillis())));
        autoPlay = true;
        loadRecordList(calendar.getTimeInMillis());
    }

    private void unmuteIfAllowed() {
        if (!audioController.forceRelay && videoContainerLayout != null && videoContainerLayout.getCustomMedia() != null) {
            videoContainerLayout.getCustomMedia().setMute(false);
        }
    }

    private void seekVideo(int seconds) {
        // A seek happens only when onlineStatus is 2 and the player state is 3; any other
        // combination ignores the request.
        if (camera.onlineStatus == 2) {
            if (videoContainerLayout.getPlayerState() == 3) {
                videoContainerLayout.seekTo(seconds);
            }
        }
    }

    private void captureSnapshot() {
        if (videoContainerLayout.getCustomMedia() == null || videoContainerLayout.getPlayerState() != 3) {
            return;
        }
        // At most three snapshots are kept per device. With three already stored, the oldest is
        // removed before the new one is written.
        if (BitmapUtil.getSnapshotCount(this.audioController.deviceId) > 2) {
            BitmapUtil.deleteOldestSnapshot(this.audioController.deviceId);
        }
        // The snapshot is requested at 1280x720 into this device's snapshot path.
        videoContainerLayout.getCustomMedia().takeSnapShot(MainApplication.assetReader.getSnapshotPath(this.audioController.deviceId), 1280, 720);
        try {
            // This blocks the calling thread for 100 ms between taking the snapshot and refreshing
            // it.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BitmapUtil.refreshSnapshot(this.audioController.deviceId);
        EventBus.getDefault().m(new DeviceIdEvent(this.deviceId));
    }

    private boolean toggleRecording() {
        // Returns false only when there is no media. A throttled tap still returns true, meaning
        // handled, without toggling anything.
        if (videoContainerLayout.getCustomMedia() == null) {
            return false;
        }

        if (this.isOperationThrottled()) {
            return true;
        }

        // The record directory is created before startRecord is given its path.
        File file = new File(MainApplication.assetReader.getRecordPath(AccountManager.getInstance().getUserId()));
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!videoContainerLayout.getCustomMedia().isRecording()) {
            if (videoContainerLayout.getCustomMedia().isRecording()) {
                return true;
            }

            videoContainerLayout.getCustomMedia().startRecord(MainApplication.assetReader.getRecordPath(AccountManager.getInstance().getUserId()));
            Logger.log(logTag, "takeVideoRecord start");

            // Any earlier timer is cancelled first, so only one task drives the clock.
            // recordSeconds is static, so the reset is shared by all instances.
            if (this.recordTimer != null) {
                this.recordTimer.cancel();
                this.recordTimer.purge();
            }
            this.recordTimer = new Timer();
            recordSeconds = 0;
            // ticks the recording clock once a second
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    // Message 1 is the tick that clockHandler receives.
                    message.what = 1;
                    clockHandler.sendMessage(message);
                }
            };
            recordTimeLayout.setVisibility(View.VISIBLE);
            // The first tick comes after one second, then one every second.
            this.recordTimer.schedule(timerTask, 1000L, 1000L);
            ivSnapshot.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_color));
            controlIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_color));
        } else {
            ToastUtils.show(getString(R.string.play_down_video_tip));
            stopVideoRecord(true, true);
            // The icons return to the dark drawable once recording stops.
            ivSnapshot.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_dark));
            controlIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_dark));
        }

        return true;
    }

    private void stopAudio() {
        if (videoContainerLayout != null && videoContainerLayout.getCustomMedia() != null) {
            videoContainerLayout.getCustomMedia().stopAudio();
        }
    }

    private void unmuteAudio() {
        if (!audioController.forceRelay && videoContainerLayout != null && videoContainerLayout.getCustomMedia() != null) {
            videoContainerLayout.getCustomMedia().setMute(false);
        }
    }

    private void refreshDeviceStatus() {
        loadingManager.showLoading("LOADING", this);
        if (camera == null) {
            return;
        }
        cameraApi.queryDevicesInfo(camera.getGatewayUrl(),
                Arrays.asList(new String[]{deviceId}), new ResultCallback<DevicesInfosBean>() {
            @Override
            public void onSuccess(DevicesInfosBean devicesInfosBean) {
                // Responses that arrive after the activity is finishing or destroyed are dropped.
                if (!isDestroyed() && !isFinishing()) {
                    loadingManager.dismissLoading("LOADING", 0);
                    // Only refreshStatus 1 or 2 rebuilds the screen from the cached camera; any
                    // other value, and any failure, shows the dialog instead.
                    if (camera.refreshStatus == 2 || camera.refreshStatus == 1) {
                        // The camera is re-read from the device cache, not taken from
                        // devicesInfosBean.
                        camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                        loadDeviceConfig();
                        initPlayerView();
                        setupBottomNav();
                        refreshPlayerState();
                        if (viewMode == 0) {
                            startPlay();
                        }
                        EventBus.getDefault().m(new DeviceIdEvent(deviceId));
                    } else {
                        showMoreDialog();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isDestroyed() && !isFinishing()) {
                    loadingManager.dismissLoading("LOADING", 0);
                    showMoreDialog();
                }
            }
        });
    }

    private void refreshOnlineStatus(View view) {
        startRotateAnimation(view);
        if (camera == null) {
            return;
        }
        // The offline layout is shown for any status other than 8, and this method never hides it.
        if (camera.onlineStatus != 8) {
            offlineLayout.setVisibility(View.VISIBLE);
        }
        cameraApi.queryDevicesInfo(camera.getGatewayUrl(),
                Arrays.asList(new String[]{deviceId}), new ResultCallback<DevicesInfosBean>() {
            @Override
            public void onSuccess(DevicesInfosBean devicesInfosBean) {
                // The spinning animation is cleared on both success and failure.
                view.clearAnimation();
                camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                loadDeviceConfig();
                refreshPlayerState();
                if (viewMode == 0) {
                    startPlay();
                }
                EventBus.getDefault().m(new DeviceIdEvent(deviceId));
            }

            @Override
            public void onFail(int code, String msg) {
                view.clearAnimation();
            }
        });
    }

    private void switchViewState(final int viewType) {
        // This only acts when viewMode is 1 and playMode is 2. A viewType other than 0, 1 or 2
        // changes nothing.
        if (this.viewMode != 1 || this.playMode != 2) {
            return;
        }

        if (viewType == 0) {
            this.videoLayout.setVisibility(View.VISIBLE);
            this.bottomLayout.setVisibility(View.GONE);
            this.bottomBar3.setVisibility(View.GONE);
            this.cloudLayout.setVisibility(View.GONE);
            this.alarmLayout.setVisibility(View.GONE);

            this.imageView16To9.setVisibility(View.VISIBLE);
            this.imageView16To9.setImageResource(R.mipmap.ic_device_default);

            autoPlay = true;
            autoResume = true;
            // The selected date is today in the camera's time zone, not the phone's.
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeZone(TimeZone.getTimeZone(this.camera.getTimeConfig().getTzName()));
            selectedYear = currentTime.get(Calendar.YEAR);
            selectedMonth = currentTime.get(Calendar.MONTH);
            selectedDay = currentTime.get(Calendar.DAY_OF_MONTH);
            // Groups from the previous date are dropped before cloud dates are loaded again.
            this.groupInfoList.clear();

            setPlaybackRate(1.0F);
            this.replayTimeAxis.setMidTimeStamp(TimeUtils.toTimeZoneTimestamp(currentTime.getTimeInMillis(), this.camera.getTimeConfig().getTzName()));
            this.dateText.setText(TimeUtils.formatDate(TimeUtils.toDate(System.currentTimeMillis())));
            loadCloudDates();
        } else if (viewType == 1) {
            this.videoLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
            this.cloudLayout.setVisibility(View.VISIBLE);
            this.bottomBar3.setVisibility(View.GONE);
            this.alarmLayout.setVisibility(View.GONE);

            this.actionButton2.setVisibility(View.GONE);
            // The new-user flag is stored per user and defaults to false.
            boolean newUser = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), false);
            // The subsidy text takes precedence over the new-user text. This branch leaves the
            // button and link tags as they were.
            if (this.hasSubsidy) {
                this.cloudNoteTitle.setText(R.string.cloud_add_subsidy_list);
                // The percent is shown with a sign, so a subsidyPercent of 25 is shown as "25%".
                this.cloudDetailText.setText(String.format(getString(R.string.cloud_subsidy_detail), this.subsidyPercent + "%"));
                this.actionButton.setText(R.string.cloud_storage_re_subscribe);
                this.cloudImage.setImageResource(R.mipmap.ic_cloud_strage_25_off);
            } else if (newUser) {
                this.cloudNoteTitle.setText(R.string.cloud_storage_experience);
                this.actionButton.setText(R.string.cloud_storage_start_free);
                // Tag true marks the free-trial path and false the re-subscribe path, for whoever
                // reads these tags.
                this.learnMoreText.setTag(true);
                this.actionButton.setTag(true);
                this.cloudImage.setImageResource(R.mipmap.ic_cloud_storage_recommend);
                this.cloudDetailText.setText(R.string.cloud_storage_empty);
            } else {
                this.cloudNoteTitle.setText(R.string.cloud_storage_plan_expired);
                this.actionButton.setText(R.string.cloud_storage_re_subscribe);
                this.cloudImage.setImageResource(R.mipmap.ic_cloud_storage_recommend);
                this.cloudDetailText.setText(R.string.cloud_storage_empty);
                this.learnMoreText.setTag(false);
                this.actionButton.setTag(false);
            }
            this.actionButton.setBackgroundResource(R.drawable.shape_blue_fill);
            this.learnMoreText.setText(R.string.cloud_storage_learn_more);
        } else if (viewType == 2) {
            this.videoLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
            this.cloudLayout.setVisibility(View.GONE);
            this.bottomBar3.setVisibility(View.GONE);
            this.alarmLayout.setVisibility(View.VISIBLE);
        }
    }

    private void switchViewStateAsync(final int viewType) {
        // The overlay update is posted to the UI thread, so this can be called from any thread.
        runOnUiThread(() -> updateOverlayState(viewType));
    }
}
