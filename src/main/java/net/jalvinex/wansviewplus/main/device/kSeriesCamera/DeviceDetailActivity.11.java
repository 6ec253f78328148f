package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.CameraCloudEvent;
import net.jalvinex.wansviewplus.event.AlarmRefreshEvent;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.event.HibernateEvent;
import net.jalvinex.wansviewplus.event.NetChangeEvent;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.AboutCloudActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudPlanBuyActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.AlarmListPanel;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingShareActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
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
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.ScreenUtil;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Device screen with live view, replay timeline, storage and cloud panels, and settings access. It
 * reacts to player callbacks, connection callbacks and EventBus events on the main thread.
 */
@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback,
        VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {

    protected final String logTag = this.getClass().getSimpleName();

    private DeviceApi cameraApi;

    protected LoadingDialog loadingManager = LoadingDialog.getInstance();

    private Camera camera;
    private String deviceId;
    private String playUrl;

    private Handler uiHandler = new Handler();
    private Handler resumeHandler = new Handler();
    private Handler handler = new Handler();
    private Handler backgroundHandler = new Handler();

    private ReplayTimeAxisView replayTimeAxis;
    private ImageView ivPlayIconMain;
    private ImageView ivPlayIconLandscape;
    private ImageView16To9 coverImage;

    private VideoView4to3 videoView;

    private ImageView downIcon;
    private ImageView focusIcon;
    private ImageView ivRecord;
    private ImageView ivLock;
    private LinearLayout alarmLayout;
    private AlarmListPanel customPanel;
    private TextView hintText;
    private Button actionButton;
    private Button actionButton2;

    private LinearLayout layoutTimeline;
    private FrameLayout containerLayout;

    private FrameLayout videoContainer;
    private FrameLayout refreshFrame;
    private FrameLayout refreshOffFrame;
    private FrameLayout fullscreenContainer;
    private LinearLayout bottomBar3;

    private LinearLayout cloudPanel;
    private TextView actionTitle;
    private TextView speedText;
    private LinearLayout noWifiLayout;

    private LinearLayout cloudStorageLayout2;
    private CustomDialog loadingDialog;

    private LinearLayout cloudLayout;
    private TextView cloudDetailText;

    private int recordingState;
    private long startTime;
    private long lastEventTime;
    private LiveConfig audioController;

    private int viewMode;

    /**
     * Default 2 makes the calendar open with mode 0; any other value opens it with mode 1.
     */
    private int playMode = 2;


    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    private boolean hasReplay = false;

    private boolean autoPlay = true;

    private boolean initialLoaded;

    private boolean autoPlay2 = true;

    private boolean downloadRequested = false;

    private List<String> cloudDateList;

    private int selectedYear;

    private int selectedMonth;

    private int selectedDay;

    private int currentGroupIndex = 0;

    private boolean hasSubsidy = false;

    int pendingCount = 0;

    private int retryCount = 0;

    /**
     * Posted with a 200 ms delay by the snapshot buttons.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            DeviceDetailActivity.this.captureSnapshot();
        }
    };

    private boolean firstLoad = true;

    ClickThrottle clickGuard = new ClickThrottle();

    /**
     * Last whole second seen by onTimeChange; the axis ticks only when the second changes.
     */
    public int lastError = 0;

    /**
     * True until the first axis tick after playback ends; onEnd sets it back to true.
     */
    public boolean autoResume = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    protected View setToolBar() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View rootView = layoutInflater.inflate(R.layout.activity_device_detail_tittle, null);
        return rootView;
    }

    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // All buttons share one throttle, so a tap too soon after any other tap is ignored,
        // whichever button it hits.
        if (clickGuard.isFastClick()) {
            return;
        }
        clickGuard.markClick();
        int id = v.getId();

        switch (id) {
            case R.id.iv_fullscreen:
            case R.id.iv_fullscreen_replay:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    enterFullScreen();
                } else {
                    exitFullScreen();
                }
                break;
            case R.id.iv_fullscreen_voice:
            case R.id.iv_fullscreen_voice_replay:
            case R.id.iv_middle_voice:
            case R.id.iv_middle_voice_replay:
                // When orientation is 0, restart the 5000 ms timer that sends message 11 to
                // controlsHandler, so each tap pushes that message back.
                if (orientation == 0) {
                    controlsHandler.removeCallbacksAndMessages(null);
                    controlsHandler.sendEmptyMessageDelayed(11, 5000);
                }
                if (isOperationThrottled()) {
                    return;
                }
                // Mute toggles only when the device reports mic == 1 or viewMode is 1; otherwise
                // the tap changes nothing.
                if (audioController.capability.mic == 1 || viewMode == 1) {
                    if (!audioController.forceRelay) {
                        ivLock.setImageResource(R.mipmap.ic_speaker_off_dark);
                        downIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                        ivRecord.setImageResource(R.mipmap.ic_speaker_off_dark);
                        focusIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                        audioController.forceRelay = true;
                        // The mute choice is stored per account and device, under a key of the
                        // form DEVICE_MUTE_<accountId>_<deviceId>. onResume unmutes the player
                        // without reading this key.
                        PreferenceStore.of(this, "DEVICE").put(String.format("DEVICE_MUTE_%1$s_%2$s", AccountManager.getInstance().getAccountId(), camera.deviceId), Boolean.TRUE);
                        if (videoView != null && videoView.getCustomMedia() != null) {
                            videoView.getCustomMedia().setMute(true);
                        }
                    } else {
                        ivLock.setImageResource(R.mipmap.ic_speaker_on_dark);
                        downIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                        ivRecord.setImageResource(R.mipmap.ic_speaker_on_dark);
                        focusIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                        audioController.forceRelay = false;
                        PreferenceStore.of(this, "DEVICE").put(String.format("DEVICE_MUTE_%1$s_%2$s", AccountManager.getInstance().getAccountId(), camera.deviceId), Boolean.FALSE);
                        if (videoView != null && videoView.getCustomMedia() != null) {
                            videoView.getCustomMedia().setMute(false);
                        }
                    }
                }

                break;
            case R.id.fl_lan_refresh:
                // Status 1, 4, 5 and 6 show their own hint; 2 probes LAN access; any other status,
                // or a null camera or tfcardConfig, shows the "unusual" hint. Every hint branch
                // hides the same four panels and shows cloudLayout.
                if (camera != null && camera.tfcardConfig != null) {
                    switch (camera.tfcardConfig.status) {
                        case 1: // SD card not inserted
                            cloudPanel.setVisibility(View.GONE);
                            cloudLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_not_inserted);
                            bottomBar3.setVisibility(View.GONE);
                            cloudStorageLayout2.setVisibility(View.GONE);
                            alarmLayout.setVisibility(View.GONE);
                            break;
                        case 2:
                            probeLanAccess(x -> updateStoragePanels(x));
                            break;
                        case 4: // deleting
                            cloudPanel.setVisibility(View.GONE);
                            cloudLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_deleting);
                            bottomBar3.setVisibility(View.GONE);
                            cloudStorageLayout2.setVisibility(View.GONE);
                            alarmLayout.setVisibility(View.GONE);
                            break;
                        case 5: // formatting
                            cloudPanel.setVisibility(View.GONE);
                            cloudLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_formating);
                            bottomBar3.setVisibility(View.GONE);
                            cloudStorageLayout2.setVisibility(View.GONE);
                            alarmLayout.setVisibility(View.GONE);
                            break;
                        case 6: // file system not supported
                            cloudPanel.setVisibility(View.GONE);
                            cloudLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_file_system_not_supported);
                            bottomBar3.setVisibility(View.GONE);
                            cloudStorageLayout2.setVisibility(View.GONE);
                            alarmLayout.setVisibility(View.GONE);
                            break;
                        default:
                            cloudPanel.setVisibility(View.GONE);
                            cloudLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_unusual);
                            bottomBar3.setVisibility(View.GONE);
                            cloudStorageLayout2.setVisibility(View.GONE);
                            alarmLayout.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    cloudPanel.setVisibility(View.GONE);
                    cloudLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_unusual);
                    bottomBar3.setVisibility(View.GONE);
                    cloudStorageLayout2.setVisibility(View.GONE);
                    alarmLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.fl_refresh:
                refreshOnlineStatus(refreshFrame);
                break;
            case R.id.fl_refresh_off:
                refreshOnlineStatus(refreshOffFrame);
                break;

            case R.id.tv_speed:
                if (isOperationThrottled()) {
                    if (orientation == 0) {
                        controlsHandler.removeCallbacksAndMessages(null);
                        controlsHandler.sendEmptyMessageDelayed(11, 5000);
                    }
                    return;
                }
                showSpeedPopup(speedText);
                scheduleAutoHide(false);
                break;
            case R.id.tv_white_light:
                showQualityPopup(v);
                scheduleAutoHide(false);
                break;
            case R.id.tv_quality:
                showQualityMenu(v);
                scheduleAutoHide(false);
                break;
            case R.id.iv_back_full:
                if (orientation == 0) {
                    exitFullScreen();
                }
                break;
            case R.id.iv_middle_snapshot:
            case R.id.iv_fullscreen_snapshot:
            case R.id.iv_middle_snapshot_replay:
            case R.id.iv_fullscreen_snapshot_replay:
                if (orientation == 0) {
                    controlsHandler.removeCallbacksAndMessages(null);
                    controlsHandler.sendEmptyMessageDelayed(11, 5000);
                }
                // Snapshots have their own 2000 ms throttle. The toast appears first, then
                // pollTask runs captureSnapshot 200 ms later.
                if (isOperationThrottledWithin(false, 2000)) {
                    return;
                }
                ToastUtils.show(getString(R.string.play_down_photo_tip));
                uiHandler.postDelayed(pollTask, 200);
                break;
            case R.id.iv_fullscreen_video:
            case R.id.iv_middle_video:
                if (orientation == 0) {
                    controlsHandler.removeCallbacksAndMessages(null);
                    controlsHandler.sendEmptyMessageDelayed(11, 5000);
                }
                toggleRecording();
                break;
            case R.id.iv_play_landscape:
            case R.id.iv_middle_play:
                // initialLoaded is set by onEnd, so a tap after the end restarts from playUrl
                // instead of resuming. The flag is cleared before the empty check, so after the
                // "no video" toast the next tap takes the pause/resume branch.
                if (initialLoaded) {
                    initialLoaded = false;
                    if (TextUtils.isEmpty(playUrl)) {
                        ToastUtils.showAt(getRootView(), R.string.play_no_video);
                        return;
                    }
                    ivPlayIconMain.setImageResource(R.mipmap.ic_stop_dark);
                    ivPlayIconLandscape.setImageResource(R.mipmap.ic_stop_dark);
                    videoView.resetView();
                    prepareAndPlay(playUrl);
                } else {
                    if (videoView != null && videoView.isPlaying()) {
                        pauseVideo();
                        ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
                        ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
                    } else {
                        applyVideoQuality();
                        ivPlayIconMain.setImageResource(R.mipmap.ic_stop_dark);
                        ivPlayIconLandscape.setImageResource(R.mipmap.ic_stop_dark);
                    }
                }
                break;
            case R.id.iv_no_wifi_close:
                noWifiLayout.setVisibility(View.GONE);
                break;
            case R.id.fl_back:
                onBackPressed();
                break;
            case R.id.fl_help:
                showTimelineHelpDialog();
                break;
            case R.id.fl_setting:
                if (camera == null) {
                    return;
                }
                if (camera.isShare()) {
                    DeviceSettingShareActivity.start(this, deviceId);
                } else {
                    DeviceSettingActivity.start(this, deviceId);
                }

                break;
            case R.id.fl_download:
                switchViewMode(1, 2);
                break;
            case R.id.fl_delete:
                switchViewMode(1, 3);
                break;
            case R.id.ll_middle_date:
                // selectedMonth goes straight into Calendar.set, which counts months from 0 (0 =
                // January). The time is then cleared to midnight in the camera's time zone.
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                calendar.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // The calendar screen gets its own copy of the date list, or null. The last
                // argument is 0 when playMode is 2 and 1 otherwise.
                if (playMode == 2) {
                    CalendarActivity.start(this, camera.getTimeConfig().getTzName(), currentGroupIndex, cloudDateList != null ? new ArrayList<>(cloudDateList) : null, calendar, 0);
                } else {
                    CalendarActivity.start(this, camera.getTimeConfig().getTzName(), currentGroupIndex, cloudDateList != null ? new ArrayList<>(cloudDateList) : null, calendar, 1);
                }
                break;

            case R.id.ll_replay:
                startPlay();
                break;

            case R.id.tv_offline_help:
                showOfflineDialog();
                break;
            case R.id.btn_cloud_buy:
                startActivity(new Intent(this, CloudPlanBuyActivity.class));
                EventTracker.getInstance(this).logClickEvent(EventTracker.cloudBuyStartNum, 1);
                break;
            case R.id.tv_cloud_introduction:
                // The view's tag must hold a Boolean; a null tag throws when unboxed.
                boolean isFree = (boolean) v.getTag();
                Intent intent = new Intent(this, AboutCloudActivity.class);
                intent.putExtra("isFree", isFree);
                startActivity(intent);
                break;
            case R.id.btn_hibernate:
                disableHibernate();
                break;
            case R.id.btn_solve:
                showSolveDialog();
                break;
            case R.id.btn_delete_day:
                playSelectedGroup();
                EventTracker.getInstance(this).logClickEvent(EventTracker.cloudDeleteNum, 1);
                break;

            case R.id.btn_download:
            case R.id.btn_delete:
                if (v.getId() == R.id.btn_download) {
                    downloadGroupVideos();
                    EventTracker.getInstance(this).logClickEvent(EventTracker.cloudDownNum, 1);
                } else {
                    EventTracker.getInstance(this).logClickEvent(EventTracker.cloudDeleteNum, 1);
                    downloadGroupVideo();
                }
                break;
            case R.id.btn_cloud_buy_direct: // buy cloud storage
                Intent intent1 = new Intent(this, CloudPlanBuyActivity.class);
                intent1.putExtra("isTry", false);
                startActivity(intent1);
                break;
            case R.id.btn_cloud_join:
                HomeActivity.start(this, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The video view and cover are resized before super runs, so they match the new
        // configuration.
        if (videoView != null) {
            videoView.resetView();
        }
        if (coverImage != null) {
            coverImage.refreshSize();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLoadComplet() {
        Logger.debug("p2p_debug", "------vout-----");
        switchViewStateAsync(0);
        if (viewMode == 1) {
            updateStatusPanel(false, null);
        }
        reportNetworkType();
        startTime = System.currentTimeMillis();
        Logger.info(logTag, "onLoadComplet :" + startTime);
    }

    @Override
    public void onFirstBufferChanged(float percent) {
        stopTalk5();
        // A percent of 100 or more counts as fully buffered; anything lower shows the "preparing"
        // status.
        if (percent >= 100f) {
            switchViewStateAsync(0);
            updateStatusPanel(false, null);
        } else {
            updateStatusPanel(true, getResources().getString(R.string.play_preraring));
        }
    }

    @Override
    public void onSurfaceChange() {
    }

    @Override
    public void onTimeChange(long value) {
        if (viewMode == 1) {
            // value is in milliseconds and is cut to whole seconds, so the axis ticks once per
            // second. For example, 12500 and 12900 both give 12, and only the first ticks.
            // lastError holds the last second seen.
            int currtime = (int) (value / 1000);
            if (lastError != currtime) {
                lastError = currtime;
                // autoResume is true only on the first tick after onEnd or onDestroy-free start;
                // every later tick passes false.
                replayTimeAxis.tick(autoResume);
                autoResume = false;
            }
        }
    }

    @Override
    public void onEnd() {
        Logger.debug(logTag, "onEnd");
        // Only replay mode (viewMode 1) reacts to the end: it resets speed to 1 and marks
        // initialLoaded so the next play tap restarts.
        if (viewMode == 1) {
            layoutTimeline.setVisibility(View.GONE);
            updateStatusPanel(false, null);

            ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
            ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
            autoResume = true;
            initialLoaded = true;
            stopPlayback();
            setPlaybackRate(1f);
            accumulatePlayTime();
        }
    }

    @Override
    public void onError() {
        Logger.debug(logTag, "onError");
        // Unlike onEnd, this runs for any mode other than 0 and leaves initialLoaded unchanged.
        if (viewMode != 0) {
            layoutTimeline.setVisibility(View.GONE);
            updateStatusPanel(false, null);
            ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
            ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
            stopPlayback();
            setPlaybackRate(1f);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChange(NetChangeEvent event) {
        // Only a DISCONNECTED state stops playback; other network changes are ignored.
        if (event != null && event.state != null && event.state == NetworkInfo.State.DISCONNECTED) {
            if (videoView != null) {
                stopPlayback();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlarmRefreshEvent event) {
        if (event != null) {
            if (event.type == 1) {
                if (customPanel != null && customPanel.rootView != null) {
                    customPanel.reloadAlarms();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDeviceRefreshEvent(CameraCloudEvent event) {
        // hasReplay lets only the first matching event per activity act. camera must be set here,
        // because its deviceId builds the preference key.
        if (event != null && TextUtils.equals(deviceId, event.deviceId) && !hasReplay) {
            hasReplay = true;
            boolean hasCloudVideo2 = (boolean) PreferenceStore.of(this, "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, Boolean.FALSE);
            if (hasCloudVideo2) {
                setupBottomNav();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRefresh(DeviceIdEvent event) {
        if (event != null && TextUtils.equals(deviceId, event.deviceId)) {
            videoView.setBlurBgFromUri(MainApplication.fileCache.getDeviceDir(event.deviceId) + "realtime_picture.jpg");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOnOff(HibernateEvent event) {
        if (!TextUtils.isEmpty(event.deviceId)) {
            // camera is replaced by the cache entry for the event's device. If the cache has none,
            // camera becomes null and the handler stops.
            camera = MainApplication.getInstance().getDeviceCache().get(event.deviceId);
            if (camera == null) {
                return;
            }
            if (event.state == 1) {
                // For state 1, message 20 goes to pollHandler after 2000 ms. Ticks only log. The
                // timer is never cancelled, so the message is sent even if onPause has already
                // cleared pollHandler.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.print("onTick", millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        Message message = new Message();
                        message.what = 20;
                        pollHandler.sendMessage(message);
                    }
                }.start();
            } else {
                loadDeviceConfig();
                refreshPlayerState();
            }
        }
    }

    @Override
    public void onConnectSuccess(String deviceId, int type) {
        // The UI work is posted with runOnUiThread, so these callbacks can be called from any
        // thread.
        runOnUiThread(() -> onConnectType(type, deviceId));
    }

    @Override
    public void onConnectFail(String deviceId, int type) {
        runOnUiThread(() -> onPlayFailed(deviceId, type));
    }

    @Override
    public void onConnecting(String deviceId) {
        Logger.debug(logTag, "onConnecting--deviceId:" + deviceId);
        runOnUiThread(() -> onRepeatedError(deviceId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets onVideoStop reset the playback rate again; onPause sets it.
        downloadRequested = false;
        switchViewMode(viewMode, 1);
        // Shows the controls and restarts the 5000 ms message 11 timer.
        controlsHandler.removeCallbacksAndMessages(null);
        fadeInControls(false);
        controlsHandler.sendEmptyMessageDelayed(11, 5000);
        if (videoView != null && videoView.getCustomMedia() != null) {
            videoView.getCustomMedia().setMute(false);
        }
        // Live mode (0) restarts playback on resume. Replay shows the stopped state and waits for
        // a tap.
        if (viewMode == 0) {
            startPlay();
        } else {
            layoutTimeline.setVisibility(View.GONE);
            updateStatusPanel(false, null);
            ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
            ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is set before pauseVideo, so any onVideoStop that arrives while paused skips the
        // rate reset.
        downloadRequested = true;
        updateElapsedTime();
        // Snapshot, talk stop and record stop apply only to live mode, and run before the video is
        // paused.
        if (viewMode == 0) {
            takeSnapshot2();
            stopTalk5();
            stopVideoRecord(true, false);
        }
        pauseVideo();
        // Pending audio start and pollHandler messages are dropped, so none fire while paused.
        resumeHandler.removeCallbacks(audioStarter);
        pollHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onDestroy() {
        // EventBus is unregistered first, so no subscriber method runs during teardown.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(streamWatcher);
        pollHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        if (videoView != null) {
            videoView.release();
        }
        stopAudio2();
        stopTalk5();
        ScreenUtil.setKeepScreenOn(this, false);
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // the catch keeps teardown going.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The session is released on a new thread, and onDestroy does not wait for it to finish.
        new Thread(() -> releaseDeviceSession()).start();
        super.onDestroy();
        MainApplication.getInstance().removeActivity(this);
        updateDurationText();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onVideoStop() {
        Logger.debug(logTag, "onVideoStop");
        // After onPause, stop callbacks leave the playback rate as it is.
        if (downloadRequested) {
            return;
        }
        setPlaybackRate(1f);
    }

    interface IntCallback {
        void onResult(int value);
    }

    interface BoolCallback {
        void onResult(boolean value);
    }
}
