package net.jalvinex.wansviewplus.main.device.kSeriesCamera;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.AlarmListPanel;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.CloudRecordApi;
import net.jalvinex.wansviewplus.support.core.api.RecordApi;
import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.core.video.player.PrivateMedia;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.CameraControlView;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.ClickThrottle;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.BitmapUtil;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.NetworkUtil;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {
    private String deviceId;

    /**
     * 0 is the live view and 1 is replay, as branched on in refreshPlayerState and initPlayerView.
     */
    private int viewMode;
    public boolean autoResume = true;
    private Camera camera;
    private String playUrl;
    /**
     * 2 marks the cloud replay source, set when tab 0 is selected.
     */
    private int playMode = 2;

    private TextView dateText;
    private ImageView16To9 coverImage;

    private LinearLayout cloudLayout, cloudStorageLayout2, bottomBar3, alarmLayout, layoutTimeline;

    private RelativeLayout hibernateCoverLayout;

    private Button actionButton;
    private Button actionButton2;
    private TextView learnMoreText;
    private TextView cloudDetailText;
    private TextView cloudNoteTitle;
    private ImageView cloudImage;
    private LinearLayout cloudPanel;
    private ImageView ivLock;
    private ImageView fullscreenSpeakImage;
    private TextView qualityText, titleText;
    private TextView lightModeText;
    private ImageView downIcon;
    private ImageView ivTouchArea;
    private ImageView ivRecord, ivPlayIconMain, ivPlayIconLandscape;
    private ImageView landSpeakerIcon;
    private FrameLayout deleteFrame;
    private AlarmListPanel customPanel;
    private TabLayout modeTabs;
    private VideoView4to3 videoView;
    private View overlayView;
    private LinearLayout liveModeLayout;
    private LinearLayout offlineLayout;
    private CameraControlView controlView;
    private LiveConfig liveConfig;
    private FrameLayout containerLayout;
    private ImageView focusIcon;
    private ReplayTimeAxisView replayTimeAxis;
    private RecordApi apiDevice;
    private List<CloudStorageOrderBean.CloudStorageOrder> cloudOrders = new ArrayList<>();
    private int selectedYear, selectedMonth, selectedDay;
    private long lastRefreshTime2;
    private long lastRefreshTime3;
    private boolean initialLoaded;
    private boolean autoPlay = true;
    private int subsidyPercent = 0;
    private boolean hasSubsidy = false;
    private List<GroupListBean.GroupInfo> groupInfoList;
    private CustomDialog loadingDialog;
    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    protected final String logTag = getClass().getSimpleName();
    /**
     * Taken from LoadingDialog.getInstance() rather than built per activity.
     */
    protected LoadingDialog progressDialog = LoadingDialog.getInstance();
    ClickThrottle clickGuard = new ClickThrottle();
    private long lastTouchTime = 0L;

    private Handler handler = new Handler();
    /**
     * Posted to the handler to capture a screenshot. The handler is bound to the looper of the
     * thread that builds the activity.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            takeScreenshot();
        }
    };
    /**
     * Dismisses only for the close icon and only while the dialog is showing. Clicks from other
     * views are ignored.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close && closableDialog != null && closableDialog.isShowing()) {
                closableDialog.dismiss();
            }
        }
    };

    /**
     * Reports a numeric status to the caller. The cloud tab handles 0 (show recordings), 1 (show
     * the subscription prompt) and 2 (show the alarm layout), and ignores other values.
     */
    interface IntCallback {
        void onResult(int status);
    }

    /**
     * Rebuilds the screen from the camera's current state for the active view mode. The alarm
     * panel is created once, and the control view once, and only when view-angle config is
     * present.
     */
    private void refreshPlayerState() {
        if (customPanel == null) {
            customPanel = new AlarmListPanel(this, camera.deviceId);
        }
        if (camera != null && camera.getTimeConfig() != null) {
            replayTimeAxis.setTimeZone(camera.getTimeConfig().getTzName());
        }
        if (camera != null && camera.getViewAnglesConfig() != null && controlView == null) {
            controlView = new CameraControlView(this, deviceId, camera.getViewAnglesConfig().viewAngles, liveConfig, panelClickListener, controlListener);
        }

        // Live mode clears the chosen URL and marks the first load done before the UI is redrawn.
        if (viewMode == 0) {
            playUrl = null;
            initialLoaded = true;

            if (camera != null) {
                titleText.setText(DeviceInfoDictionary.getNameByDevice(camera));
            }
            // Quality codes are compared case-insensitively. An empty or unknown code keeps the SD
            // label, and "2k" is shown literally, not from a resource.
            String currentQuality = getResources().getString(R.string.play_quality_sd);
            if (camera != null) {
                String realQuality = camera.getCurrentQuality(liveConfig.streamIndex);
                if (!TextUtils.isEmpty(realQuality)) {
                    if (TextUtils.equals("sd", realQuality.toLowerCase())) {
                        currentQuality = getResources().getString(R.string.play_quality_sd);
                    } else if (TextUtils.equals("hd", realQuality.toLowerCase())) {
                        currentQuality = getResources().getString(R.string.play_quality_hd);
                    } else if (TextUtils.equals("fhd", realQuality.toLowerCase())) {
                        currentQuality = getResources().getString(R.string.play_quality_fhd);
                    } else if (TextUtils.equals("2k", realQuality.toLowerCase())) {
                        currentQuality = "2k";
                    }
                }
            }

            qualityText.setText(currentQuality);
            if (camera.isSupportWhiteLightCtrl()) {
                // Light mode "0" maps to close, "1" to open, and "2" or any other value to auto.
                // The label is shown only when the camera supports white-light control.
                String realLightMode = getResources().getString(R.string.play_lightmode_auto);
                if (camera != null) {
                    String lightMode = camera.lightMode;
                    if (!TextUtils.isEmpty(lightMode)) {
                        if (TextUtils.equals("0", lightMode.toLowerCase())) {
                            realLightMode = getResources().getString(R.string.play_lightmode_close);
                        } else if (TextUtils.equals("1", lightMode.toLowerCase())) {
                            realLightMode = getResources().getString(R.string.play_lightmode_open);
                        } else if (TextUtils.equals("2", lightMode.toLowerCase())) {
                            realLightMode = getResources().getString(R.string.play_lightmode_auto);
                        }
                    }
                }

                lightModeText.setVisibility(View.VISIBLE);
                lightModeText.setText(realLightMode);
            } else {
                lightModeText.setVisibility(View.GONE);
            }
            // Status 2 shows the connecting message with the last snapshot. Status 8 shows the
            // hibernate cover to the owner or the live-mode layout to a shared user, and pauses
            // any playing video. Every other value shows the offline layout.
            int s = camera.onlineStatus;
            if (2 == s) {
                updateStatusPanel(true, getResources().getString(R.string.play_establishing_channel));
                if (!camera.isShare()) {
                    if (camera.hasFwNewVersion()) {
                        overlayView.setVisibility(View.VISIBLE);
                    } else {
                        overlayView.setVisibility(View.GONE);
                    }
                }
                // The snapshot stays up until playback starts, so a running stream is not covered.
                if (videoView != null && videoView.isPlaying()) {
                    coverImage.setVisibility(View.GONE);
                } else {
                    coverImage.setVisibility(View.VISIBLE);
                    // The cached snapshot for the device also feeds the blurred background. When
                    // the file is absent, the default device icon is shown and the background is
                    // left as is.
                    File file = new File(MainApplication.assetReader.getDeviceDir(liveConfig.deviceId) + "realtime_picture.jpg");
                    if (file.exists()) {
                        Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                        coverImage.setImageBitmap(bitmap);
                        if (videoView != null) {
                            videoView.setBlurBgFromUri(MainApplication.assetReader.getDeviceDir(liveConfig.deviceId) + "realtime_picture.jpg");
                        }
                    } else {
                        coverImage.setImageResource(R.mipmap.ic_device_default);
                    }
                }
                offlineLayout.setVisibility(View.GONE);
                liveModeLayout.setVisibility(View.GONE);
                hibernateCoverLayout.setVisibility(View.GONE);

                // Speaker icons are switched only for cameras with mic == 1. forceRelay shows the
                // "off" icon on all four speaker views.
                if (liveConfig.capability.mic == 1) {
                    if (liveConfig.forceRelay) {
                        ivLock.setImageResource(R.mipmap.ic_speaker_off_dark);
                        downIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                        ivRecord.setImageResource(R.mipmap.ic_speaker_off_dark);
                        landSpeakerIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                    } else {
                        ivLock.setImageResource(R.drawable.volume_on_state);
                        downIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                        ivRecord.setImageResource(R.mipmap.ic_speaker_on_dark);
                        landSpeakerIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                    }
                }
            } else if (8 == s) {
                updateStatusPanel(false, "");

                if (!camera.isShare()) {
                    if (camera.hasFwNewVersion()) {
                        overlayView.setVisibility(View.VISIBLE);
                    } else {
                        overlayView.setVisibility(View.GONE);
                    }
                }
                coverImage.setVisibility(View.VISIBLE);
                File file = new File(MainApplication.assetReader.getDeviceDir(liveConfig.deviceId) + "realtime_picture.jpg");
                if (file.exists()) {
                    Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                    coverImage.setImageBitmap(bitmap);
                    if (videoView != null) {
                        videoView.setBlurBgFromUri(MainApplication.assetReader.getDeviceDir(liveConfig.deviceId) + "realtime_picture.jpg");
                    }
                } else {
                    coverImage.setImageResource(R.mipmap.ic_device_default);
                }
                offlineLayout.setVisibility(View.GONE);
                if (camera.isShare()) {
                    hibernateCoverLayout.setVisibility(View.GONE);
                    liveModeLayout.setVisibility(View.VISIBLE);
                } else {
                    hibernateCoverLayout.setVisibility(View.VISIBLE);
                    liveModeLayout.setVisibility(View.GONE);
                }

                if (liveConfig.capability.mic == 1) {
                    if (liveConfig.forceRelay) {
                        ivLock.setImageResource(R.mipmap.ic_speaker_off_dark);
                        downIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                        ivRecord.setImageResource(R.mipmap.ic_speaker_off_dark);
                        landSpeakerIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                    } else {
                        ivLock.setImageResource(R.drawable.volume_on_state);
                        downIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                        ivRecord.setImageResource(R.mipmap.ic_speaker_on_dark);
                        landSpeakerIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                    }
                }
                if (videoView != null && videoView.isPlaying()) {
                    pauseVideo();
                }
            } else {
                offlineLayout.setVisibility(View.VISIBLE);
                liveModeLayout.setVisibility(View.VISIBLE);
                hibernateCoverLayout.setVisibility(View.GONE);
            }
        } else if (viewMode == 1) {
            playUrl = null;
            initialLoaded = true;
            if (ApiConfig.isHomeguardLiveFlavor()) {
                updateTfcardStatus();
            } else {
                loadRecordDates(status -> switchViewState(status));
            }
        }
    }

    /**
     * A speaker value of 0 disables both talk buttons, and a mic value of 0 disables both listen
     * buttons. Nothing changes when liveConfig or its capability is null.
     */
    private void updateAudioControls() {
        if (liveConfig != null) {
            CapabilityBean capability = liveConfig.capability;
            if (capability != null) {
                if (capability.speaker == 0) {
                    ivTouchArea.setImageResource(R.mipmap.ic_microphone_light);
                    fullscreenSpeakImage.setImageResource(R.mipmap.ic_microphone_light);
                    ivTouchArea.setEnabled(false);
                    fullscreenSpeakImage.setEnabled(false);
                } else {
                    ivTouchArea.setImageResource(R.mipmap.ic_microphone_dark);
                    fullscreenSpeakImage.setImageResource(R.mipmap.ic_microphone_dark);
                    ivTouchArea.setEnabled(true);
                    fullscreenSpeakImage.setEnabled(true);
                }
                if (liveConfig.capability.mic == 0) {
                    ivLock.setImageResource(R.mipmap.ic_speaker_on_light);
                    downIcon.setImageResource(R.mipmap.ic_speaker_on_light);
                    ivLock.setEnabled(false);
                    downIcon.setEnabled(false);
                } else {
                    ivLock.setImageResource(R.mipmap.ic_speaker_on_dark);
                    downIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                    ivLock.setEnabled(true);
                    downIcon.setEnabled(true);
                }
            }
        }
    }

    /**
     * Any network type not listed, including unknown, is logged as "NET_NO".
     */
    private void reportNetworkType() {
        NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(this);
        String typeStr;
        if (type == NetworkUtil.NetworkType.NETWORK_2G)
            typeStr = "NET_2G";
        else if (type == NetworkUtil.NetworkType.NETWORK_3G)
            typeStr = "NET_3G";
        else if (type == NetworkUtil.NetworkType.NETWORK_4G)
            typeStr = "NET_4G";
        else if (type == NetworkUtil.NetworkType.NETWORK_WIFI)
            typeStr = "NET_WIFI";
        else
            typeStr = "NET_NO";

        EventTracker.getInstance(this).logClickEvent(EventTracker.playingNetType, typeStr);
    }

    /**
     * Releases audio before deciding on a player. A live view uses PrivateMedia when the camera
     * reports private-live support and VlcMedia otherwise. A new player is built only when none
     * exists or the current one is the wrong type, so repeated calls keep a matching player
     * running. Replay always uses VlcMedia.
     */
    private void initPlayerView() {
        stopAudio2();
        if (0 == viewMode) {
            if (videoView.getCustomMedia() == null) {
                Logger.d(logTag, "initPlayerView:MODE_LIVE\t" + camera.capability.isSupportPrivateLive() + "\tplayer:Auto");
                videoView.initMedia(0, deviceId, null, camera.capability.isSupportPrivateLive());
            } else if (camera.capability.isSupportPrivateLive() && !(videoView.getCustomMedia() instanceof PrivateMedia)) {
                Logger.d(logTag, "initPlayerView:MODE_LIVE\t" + camera.capability.isSupportPrivateLive() + "\tplayer:PrivateMedia");
                videoView.initMedia(0, deviceId, null, true);
            } else if (!camera.capability.isSupportPrivateLive() && !(videoView.getCustomMedia() instanceof VlcMedia)) {
                Logger.d(logTag, "initPlayerView:MODE_LIVE\t" + camera.capability.isSupportPrivateLive() + "\tplayer:VlcMedia");
                videoView.initMedia(0, deviceId, null, false);
            }
        } else {
            if (viewMode == 1) {
                if (videoView.getCustomMedia() == null || !(videoView.getCustomMedia() instanceof VlcMedia)) {
                    Logger.d(logTag, "initPlayerView:MODE_REPLAY\t" + camera.capability.isSupportPrivateLive() + "\tplayer:VlcMedia");
                    videoView.initMedia(1, deviceId, null, false);
                }
            }
        }
        // Runs on every call, including when initMedia has just set up a new player, so change
        // events keep reaching this activity.
        videoView.setOnChangeListener(this);
    }

    /**
     * Play time is accumulated even when there is no video view to stop.
     */
    private void stopPlayback() {
        if (videoView != null) {
            videoView.stop();
        }
        accumulatePlayTime();
    }

    /**
     * The non-homeguard flavor adds the cloud tab first. The homeguard flavor uses CloudRecordApi
     * and gives selected and unselected tabs the same gray text. A TF card tab is added only for
     * owned cameras that allow it.
     */
    private void setupTabs() {
        if (!ApiConfig.isHomeguardLiveFlavor()) {
            modeTabs.addTab(modeTabs.newTab().setText(getResources().getString(R.string.play_replay_top_cloud)));
        } else {
            apiDevice = new CloudRecordApi(this);
            modeTabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
            modeTabs.setTabTextColors(getResources().getColor(R.color.gray_first), getResources().getColor(R.color.gray_first));
        }

        if (camera != null && camera.isShowTfCardTab() && !camera.isShare()) {
            modeTabs.addTab(modeTabs.newTab().setText(getResources().getString(R.string.play_replay_top_TFCard)));
            // The selection listener is attached only when at least two tabs exist. With a single
            // tab, tab selection triggers no reload.
            if (modeTabs.getTabCount() > 1) {
                modeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Both tabs start from no chosen URL, so nothing from the other source is
                        // replayed.
                        playUrl = null;
                        initialLoaded = true;
                        // Position 0 is read as the cloud tab and position 1 as the TF card tab,
                        // which follows the add order above when the cloud tab was added first.
                        if (tab.getPosition() == 0) {
                            playMode = 2;
                            loadRecordDates(new IntCallback() {

                                @Override
                                public void onResult(final int status) {
                                    // only act if the cloud replay tab is still the active one
                                    if (viewMode != 1 || playMode != 2) {
                                        return;
                                    }
                                    if (status == 0) {
                                        cloudPanel.setVisibility(View.VISIBLE);
                                        cloudLayout.setVisibility(View.GONE);
                                        bottomBar3.setVisibility(View.GONE);
                                        cloudStorageLayout2.setVisibility(View.GONE);
                                        alarmLayout.setVisibility(View.GONE);

                                        switchViewMode(1, 1);

                                        coverImage.setVisibility(View.VISIBLE);
                                        coverImage.setImageResource(R.mipmap.ic_device_default);
                                        layoutTimeline.setVisibility(View.GONE);
                                        updateStatusPanel(false, null);

                                        ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
                                        ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
                                        autoPlay = true;
                                        autoResume = true;

                                        // "Today" is taken in the camera's own time zone, so the
                                        // selected date and axis centre follow the device's day,
                                        // not the phone's. Calendar.MONTH is zero-based, so March
                                        // gives selectedMonth 2.
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
                                        selectedYear = calendar.get(Calendar.YEAR);
                                        selectedMonth = calendar.get(Calendar.MONTH);
                                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                                        // Clears the previous day's groups and resets speed to 1.0
                                        // before the axis is re-centred and cloud dates reload.
                                        groupInfoList.clear();
                                        setPlaybackRate(1.0f);
                                        replayTimeAxis.setMidTimeStamp(TimeUtils.toZonedTimestamp(calendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));

                                        dateText.setText(TimeUtils.toDisplayDate(TimeUtils.formatDay(System.currentTimeMillis())));
                                        loadCloudDates();

                                    } else if (status == 1) {
                                        cloudPanel.setVisibility(View.GONE);
                                        cloudLayout.setVisibility(View.GONE);
                                        bottomBar3.setVisibility(View.GONE);
                                        cloudStorageLayout2.setVisibility(View.VISIBLE);
                                        alarmLayout.setVisibility(View.GONE);
                                        actionButton2.setVisibility(View.GONE);

                                        // The new-user flag is stored per account in the "ACCOUNT"
                                        // store and defaults to false. For user id 42 the key is
                                        // "IS_CLOUD_NEW_USER_42".
                                        boolean isNewUser = (Boolean) PreferenceStore.getInstance(DeviceDetailActivity.this, "ACCOUNT")
                                                .get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), false);

                                        // Precedence is subsidy, then new user, then expired plan.
                                        // A subsidyPercent of 25 shows as "25%" in the detail
                                        // text. The subsidy branch leaves the tags on
                                        // learnMoreText and actionButton as they were, while the
                                        // other two set them to true or false.
                                        if (hasSubsidy) {
                                            cloudNoteTitle.setText(R.string.cloud_add_subsidy_list);
                                            cloudDetailText.setText(String.format(getString(R.string.cloud_subsidy_detail), subsidyPercent + "%"));
                                            actionButton.setText(R.string.cloud_storage_re_subscribe);
                                            cloudImage.setImageResource(R.mipmap.ic_cloud_strage_25_off);
                                        } else if (isNewUser) {
                                            cloudNoteTitle.setText(R.string.cloud_storage_experience);
                                            actionButton.setText(R.string.cloud_storage_start_free);
                                            learnMoreText.setTag(true);
                                            actionButton.setTag(true);
                                            cloudImage.setImageResource(R.mipmap.ic_cloud_storage_recommend);
                                            cloudDetailText.setText(R.string.cloud_storage_empty);
                                        } else {
                                            cloudNoteTitle.setText(R.string.cloud_storage_plan_expired);
                                            actionButton.setText(R.string.cloud_storage_re_subscribe);
                                            cloudImage.setImageResource(R.mipmap.ic_cloud_storage_recommend);
                                            cloudDetailText.setText(R.string.cloud_storage_empty);
                                            learnMoreText.setTag(false);
                                            actionButton.setTag(false);
                                        }
                                        actionButton.setBackgroundResource(R.drawable.shape_blue_fill);
                                        learnMoreText.setText(R.string.cloud_storage_learn_more);
                                    } else if (status == 2) {
                                        cloudPanel.setVisibility(View.GONE);
                                        cloudLayout.setVisibility(View.GONE);
                                        bottomBar3.setVisibility(View.GONE);
                                        cloudStorageLayout2.setVisibility(View.GONE);
                                        alarmLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else if (tab.getPosition() == 1) {
                            updateTfcardStatus();
                        }
                        // Any current stream is stopped after the new tab's load is started, so
                        // the old recording does not keep playing under the new tab.
                        if (videoView.getCustomMedia() != null) {
                            stopPlayback();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }
        // Shared cameras never show the delete control.
        if (camera != null && camera.isShare()) {
            deleteFrame.setVisibility(View.GONE);
        } else {
            deleteFrame.setVisibility(View.VISIBLE);
        }
    }

}
