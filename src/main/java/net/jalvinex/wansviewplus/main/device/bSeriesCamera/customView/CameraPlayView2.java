/*
 * Drives a camera video panel: it inflates one layout, binds its buttons, and turns taps, touches
 * and player callbacks into playback, recording, snapshots, mute, push-to-talk and full-screen
 * changes. A host builds it with an Activity and a Camera, adds getRootView() to its screen, then
 * supplies a stream through startLiveStream, or through showGroupInfo or setMediaUrl followed by
 * the play button. Stream setup, talk start and stop, and player teardown run on short-lived
 * background threads, and the UI work after them is posted back to the main thread. Control
 * overlays are shown and auto-hidden through one main-looper handler, where message 12 shows them
 * and 11 hides them; most interactions cancel and re-post a 5-second hide. Shared fields such as
 * playMode, orientationMode, pendingStart, mediaUrl and playParams decide which branch each
 * handler takes.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.event.PlaybackEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.function.FunctionDataHelper;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveStreamConnector;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.utils.HttpUtils;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.customview.camera.DragLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.camera.ScaleFrameLayout;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.video.VideoViewBattery16to9;
import net.jalvinex.wansviewplus.support.tools.ClickThrottle;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.BitmapUtil;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.NetworkChecker;
import net.jalvinex.wansviewplus.support.utils.NetworkUtil;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.ScreenUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the video view's state, change and touch listener and as the click listener of every
 * button wired in bindClickListeners, so all of those callbacks arrive in this one object.
 */
public class CameraPlayView2 implements VideoViewBattery16to9.OnVideoStateListener, VideoChangeLitener, View.OnClickListener {
    private final String tag = "CameraPlayView";
    private LoadingDialog dialogManager = LoadingDialog.getInstance();
    /**
     * Set by startLoading the first time it runs, so later live starts do not post a second copy
     * of rateRefreshRunnable onto statusHandler.
     */
    private boolean isPlayRequested = false;
    private boolean isPaused = false;
    // 1 = portrait, 0 = landscape
    public int orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Time in milliseconds of the last action isOperationBlocked let through; starting at 0 means
     * the first check depends only on the player state.
     */
    private long lastOperationTime = 0;
    /**
     * Built without a Looper, so it binds to the looper of the thread that constructs this object;
     * it carries the 200 ms delayed screenshot and the 2 s hide of the zoom label.
     */
    private Handler uiHandler = new Handler();
    /**
     * Runs audioInitRunnable, which re-posts itself here every 100 ms until audio can start;
     * stopPlaybackAsync and releaseResources remove it.
     */
    private Handler delayHandler = new Handler();
    /**
     * Runs the 500 ms rate loop; stopPlaybackAsync removes the runnable before the player is
     * released.
     */
    private Handler statusHandler = new Handler();
    /**
     * Connector made by startLiveStream; releaseResources cancels it when it is not null.
     */
    private LiveStreamConnector streamController = null;
    /**
     * One decimal place for the zoom label shown while pinching.
     */
    private DecimalFormat zoomFormat = new DecimalFormat("0.0");
    /**
     * Counts calls to showNoWifiTip that got past its guard; once it reaches 1 later calls return
     * at once.
     */
    private int noWifiTipCount = 0;
    private int deviceType;
    /**
     * Sample rate read from the player on each audio poll; 0 means audio is not ready and the poll
     * waits another 100 ms.
     */
    private int audioSampleRate;
    /**
     * Bound to the main looper so delayed hide messages posted from any thread touch views on the
     * UI thread.
     */
    private Handler hideHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 12 shows the overlays with a fade-in and 11 hides them with a fade-out;
                // sendEmptyMessageDelayed(11, 5000) elsewhere is the auto-hide timer.
                case 12:
                    showControlsOverlay(true);
                    break;
                case 11:
                    hideControls(true);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Waits until the player is playing and reports a non-zero audio sample rate before starting
     * audio; onMediaPrepared first posts it 500 ms after playback begins.
     */
    private Runnable audioInitRunnable = new Runnable() {
        @Override
        public void run() {
            // Read on every pass, before the mode check, so audioSampleRate reflects the latest
            // poll.
            audioSampleRate = videoView.getCustomMedia().GetAudioSampleRate();
            if (playMode == 1) {
                // Passes playParams.forceRelay, which toggleMute keeps true while the user has
                // muted, so audio starts in the mute state last chosen.
                if (videoView.getPlayerState() == CustomMedia.STATE_PLAYING && audioSampleRate != 0) {
                    videoView.getCustomMedia().initAudioPlay(playParams.forceRelay);
                } else {
                    // Polling continues only while playMode is 1; in any other mode the runnable
                    // ends without re-posting.
                    delayHandler.postDelayed(this, 100);
                }
            }
        }
    };
    /**
     * Rebuilt on every showSpeedPopup call; the speed handlers and dismissPopupOnTouch dismiss the
     * most recent one.
     */
    private PopupWindow speedPopup;
    /**
     * Tick counter for the rate loop; even ticks refresh the rate label, so with a 500 ms period
     * the label changes once per second; resetTimeOutLayout sets it back to 0.
     */
    private int rateTick = 0;
    /**
     * Repeats every 500 ms, showing the player's transfer rate and logging the player state.
     */
    private Runnable rateRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here without re-posting ends the loop, and startLoading will not post it
            // again because isPlayRequested stays true.
            if (!NetworkChecker.isNetworkAvailable(MainApplication.getInstance())) {
                Logger.d(tag, "network not available");
                return;
            }

            if (rateTick % 2 == 0) {
                float rate = videoView.getCustomMedia().getRate();
                String rateStr;
                // Rates below 1024 show as whole K/s and higher ones as M/s with one decimal; for
                // example 512.7 gives "512K/s" and 1536 gives "1.5M/s".
                if (rate < 1024) {
                    rateStr = (int) rate + "K/s";
                } else {
                    rateStr = String.format("%.1fM/s", rate / 1024);
                }
                rateText.setText(rateStr);
            }
            rateTick++;
            int vlcState = videoView.getCustomMedia().getPlayerState();
            // A state of -1 is logged as 0.
            Logger.i(tag, "now vlc state:" + (vlcState != -1 ? vlcState : 0) + " --currentMode:" + playMode);
            statusHandler.postDelayed(this, 500);
        }
    };

    private Camera mCamera = null;
    /**
     * Connection and playback settings copied from mCamera by buildCameraParams; streamIndex is
     * used to start playback and forceRelay holds the mute choice.
     */
    private LiveConfig playParams;
    private Activity activity;
    private String mediaUrl;
    private String deviceId;
    private int initialMode = 1;
    private int playMode;
    private boolean videoStopped = false;
    private boolean needRefresh = true;
    private boolean pendingStart;// 视频未开始，点击播放按钮，开始播放视频
    private PlaybackListener listener;
    /**
     * Whole second last reported to the listener by onTimeChange, so listener calls happen at most
     * once per second of media time.
     */
    public int lastPlayedSecond = 0;
    /**
     * Passed to PlaybackListener.onTimeUpdate on the first second change after a reset;
     * onTimeChange then clears it, and showGroupInfo, resetToLive and onEnd set it again.
     */
    public boolean firstTimeTick = true;
    private Handler replayHandler = new Handler();
    /**
     * Created in the instance initializer near the end of the class, which runs before the
     * constructor body, so it exists before any recording can start.
     */
    private Handler recordHandler;
    private CountDownTimer batteryCountdown;
    /**
     * Tracks whether push-to-talk is active; toggleTalk flips it and stopTalkMode clears it.
     */
    private boolean isTalking = false;
    /**
     * Receives every onTimeChange value, whatever playMode is.
     */
    private PlayerHost timeListener;
    private View rootView;
    /**
     * Path of the frame captured when a recording stops; stopRecording uses it for the shrink
     * animation and then deletes the file.
     */
    private String snapshotPath;
    private ImageView16To9 coverImage;
    private LinearLayout timeOutLayout;
    private TextView timeOutTipsText;
    private ImageView startPlayButton;
    private ImageView batteryTipIcon;
    private LinearLayout batteryContinueTip;
    private FrameLayout refreshLayout;
    private TextView offlineHelpText;
    private RelativeLayout recordHintLayout;
    private FrameLayout topContentLayout;
    private TextView digitalZoomText;
    private ImageView fullscreenVideoButton;
    private ImageView fullscreenReplayButton;
    private RelativeLayout liveTopLayout;
    private ImageView backFullButton;
    private LinearLayout progressLayout;
    private ImageView middleVoiceButton;
    private RadioButton ratio100Button;
    private TextView progressHintText;
    private RadioButton ratioFullButton;
    private RelativeLayout replayPortraitLayout;
    private TextView speedText;
    private LinearLayout contentLayout;
    private VideoViewBattery16to9 videoView;
    private ImageView replayMiddleVoiceButton;
    private ImageView replayFullscreenVoiceButton;
    private TextView batteryContinueText;
    private ImageView fullscreenSpeakButton;
    private ImageView noWifiCloseButton;
    private RelativeLayout batteryTimeLayout;
    private ImageView fullscreenButton;
    private RelativeLayout livePortraitLayout;
    private LinearLayout replayFullscreenLayout;
    private LinearLayout replayMiddleLayout;
    private ImageView fullscreenSnapshotButton;
    private CustomDialog offlineDialog;
    private TextView recordTimeText;
    private TextView batteryTimeText;
    private LinearLayout replayLayout;
    private ImageView middleSpeakButton;
    private ImageView replaySnapshotFullButton;
    private RelativeLayout speakHintLayout;
    private ImageView middlePlayButton;
    private ImageView lastClipButton;
    private ImageView nextClipButton;
    private LinearLayout offlineLayout;
    private LinearLayout liveFullscreenLayout;
    private ProgressBar timeProgressBar;
    private TextView rateText;
    private ImageView landscapePlayButton;
    /**
     * Created lazily by guardClick on the first click, so the first onClick always skips the
     * fast-click check.
     */
    private ClickThrottle clickThrottle;
    private LinearLayout middleActionLayout;
    private TextView qualityText;
    /**
     * Static, so the elapsed recording seconds are shared by all instances of this class; the
     * record timer increments it through recordHandler.
     */
    private static int recordSeconds;
    private LinearLayout noWifiLayout;
    private ImageView middleSnapshotButton;
    private RadioGroup adapterGroup;
    private ImageView fullscreenVoiceButton;
    private ImageView replaySnapshotButton;
    private ImageView middleVideoButton;
    private DeviceApi deviceApi;

    /**
     * Construction order matters: the layout is inflated and listeners bound before initPlayState,
     * because switchMode and the hide handler touch those views.
     */
    public CameraPlayView2(Activity activity, Camera camera, int playMode) {
        this.activity = activity;
        mCamera = camera;
        deviceId = camera.deviceId;
        this.playMode = playMode;
        this.deviceType = camera.deviceType;
        deviceApi = new DeviceApi(activity);
        createView();
        initPlayState();
    }

    /**
     * Builds playParams from the camera and then calls switchMode with the current mode; since the
     * mode does not change, switchMode takes its else branch, showing controls and the cover and
     * starting the 5-second hide.
     */
    private void initPlayState() {
        Logger.v(tag, "----currentMode--------" + playMode);
        if (mCamera != null) {
            buildCameraParams();
            resetPlayState();
            // In mode 1 the time-out layout is hidden; switchMode hides it again in any case.
            if (playMode == 1) {
                timeOutLayout.setVisibility(View.GONE);
            }
        } else {
            // Reached only when mCamera is null; the screen shows an error and finishes the
            // Activity, though switchMode below still runs.
            ToastUtils.show(R.string.common_error);
            activity.finish();
        }
        switchMode(playMode);
    }

    /**
     * In mode 1 clears the media URL and sets pendingStart, so the next play tap goes through
     * startPlayUrl instead of resuming; other modes keep their state.
     */
    private void resetPlayState() {
        if (playMode == 1) {
            mediaUrl = null;
            pendingStart = true;
        }
    }

    /**
     * Rebuilt on every call, so a refresh discards any previous playParams, including its
     * forceRelay value.
     */
    private void buildCameraParams() {
        if (mCamera != null) {
            playParams = new LiveConfig(activity);
            playParams.policy = mCamera.livePolicy;
            playParams.deviceId = mCamera.deviceId;
            playParams.name = mCamera.networkConfig.wlanMac;
            playParams.streamType = mCamera.networkConfig.wanIp;
            playParams.autoPlay = mCamera.capability.autoTrack != 0;
            playParams.password = mCamera.networkConfig.ethMac;
            playParams.quality = mCamera.onlineStatus;
            playParams.lanAddress = mCamera.networkConfig.localDirectProbeUrl;
            playParams.streamUrl = mCamera.networkConfig.localIp;
            playParams.connectionType = mCamera.remoteAddr;

            // The capability object is shared with playParams; toggleMute reads mic from it.
            playParams.capability = mCamera.capability;

            try {
                // streamIndex becomes the largest video quality value, with 1 as the floor; for
                // example values {1, 3, 2} give 3, and an empty map or one holding only 0 gives 1.
                int maxQuality = 1;
                for (int quality : mCamera.capability.getVideoQualities().values()) {
                    if (quality > maxQuality) {
                        maxQuality = quality;
                    }
                }
                playParams.streamIndex = maxQuality;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Inflated with no parent, so the host must attach getRootView() to its own layout to show it.
     */
    private void createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_camera_playing_16_9, null, false);
        bindViews(rootView);
    }

    /**
     * Switches between the two fit modes of the picture: rb_100 sets full-adapter 0 and rb_full
     * sets 1 on both the video view and the cover, and the chosen button is tinted colorPrimary.
     */
    private void onAdapterChanged(RadioGroup group, int checkedId) {
        // In landscape a change restarts the 5-second hide so the controls stay while the user
        // chooses.
        if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.sendEmptyMessageDelayed(11, 5000);
        }
        if (checkedId == R.id.rb_100) {
            ratio100Button.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            ratioFullButton.setTextColor(activity.getResources().getColor(R.color.gray_first));
            // Set only when the value differs, so repeated checks of the same button do not touch
            // the views again.
            if (videoView != null && videoView.getFullAdapter() != 0) {
                videoView.setFullAdapter(0);
            }
            if (coverImage != null && coverImage.getFullAdapter() != 0) {
                coverImage.setFullAdapter(0);
            }
        } else if (checkedId == R.id.rb_full) {
            ratio100Button.setTextColor(activity.getResources().getColor(R.color.gray_first));
            ratioFullButton.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            if (videoView != null && videoView.getFullAdapter() != 1) {
                videoView.setFullAdapter(1);
            }
            if (coverImage != null && coverImage.getFullAdapter() != 1) {
                coverImage.setFullAdapter(1);
            }
        }
    }

    /**
     * Finds every view in the inflated layout and then wires clicks and touches; the video view
     * gets the device id and a pinch-zoom callback first.
     */
    private void bindViews(View rootView) {
        videoView = rootView.findViewById(R.id.layout_video);
        videoView.setDeviceId(deviceId);
        videoView.setOnScaleCallback(new ScaleFrameLayout.ScaleCallback() {
            @Override
            public void onScale(float scale) {
                digitalZoomText.setVisibility(View.VISIBLE);
                // The label shows the square of the scale factor; for example scale 1.2 gives
                // 1.44, shown as "1.4X", and scale 2 shows "4.0X".
                float percent = scale * scale;
                String percentStr = zoomFormat.format(percent) + "X";
                digitalZoomText.setText(percentStr);
            }

            @Override
            public void onScaleEnd(float scale) {
                // The label stays up for 2 seconds after the pinch ends; each pinch end posts its
                // own hide.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        digitalZoomText.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

        topContentLayout = rootView.findViewById(R.id.fl_content_top);
        digitalZoomText = rootView.findViewById(R.id.tv_digital_zoom);
        progressLayout = rootView.findViewById(R.id.ll_progress);
        progressHintText = rootView.findViewById(R.id.tv_progress_hint);
        offlineLayout = rootView.findViewById(R.id.ll_offline);
        speakHintLayout = rootView.findViewById(R.id.rl_top_hint_speak);
        coverImage = rootView.findViewById(R.id.iv_cover);
        startPlayButton = rootView.findViewById(R.id.iv_start_play);
        batteryTipIcon = rootView.findViewById(R.id.iv_battery_device_tip);
        batteryContinueTip = rootView.findViewById(R.id.rl_battery_continue_tip);
        timeOutLayout = rootView.findViewById(R.id.ll_time_out_layout);
        timeOutTipsText = rootView.findViewById(R.id.tv_show_time_out_tips);

        contentLayout = rootView.findViewById(R.id.layout_content);
        fullscreenButton = rootView.findViewById(R.id.iv_fullscreen);
        liveFullscreenLayout = rootView.findViewById(R.id.ll_live_fullscreen);
        fullscreenVoiceButton = rootView.findViewById(R.id.iv_fullscreen_voice);
        fullscreenSpeakButton = rootView.findViewById(R.id.iv_fullscreen_speak);
        fullscreenVideoButton = rootView.findViewById(R.id.iv_fullscreen_video);
        fullscreenSnapshotButton = rootView.findViewById(R.id.iv_fullscreen_snapshot);
        recordHintLayout = rootView.findViewById(R.id.rl_top_hint_record);
        recordTimeText = rootView.findViewById(R.id.tv_record_time);
        livePortraitLayout = rootView.findViewById(R.id.rl_live_portrait);
        rateText = rootView.findViewById(R.id.tv_rate);
        qualityText = rootView.findViewById(R.id.tv_quality);
        replayLayout = rootView.findViewById(R.id.ll_replay);

        refreshLayout = rootView.findViewById(R.id.fl_refresh);
        offlineHelpText = rootView.findViewById(R.id.tv_offline_help);
        liveTopLayout = rootView.findViewById(R.id.rl_live_top);
        backFullButton = rootView.findViewById(R.id.iv_back_full);
        adapterGroup = rootView.findViewById(R.id.rg_adapter);
        ratio100Button = rootView.findViewById(R.id.rb_100);
        ratioFullButton = rootView.findViewById(R.id.rb_full);
        middleActionLayout = rootView.findViewById(R.id.ll_middle_action);
        middleVoiceButton = rootView.findViewById(R.id.iv_middle_voice);
        middleSpeakButton = rootView.findViewById(R.id.iv_middle_speak);
        middleVideoButton = rootView.findViewById(R.id.iv_middle_video);
        middleSnapshotButton = rootView.findViewById(R.id.iv_middle_snapshot);
        batteryTimeLayout = rootView.findViewById(R.id.rl_battery_time_item);
        batteryTimeText = rootView.findViewById(R.id.tv_battery_time);
        batteryContinueText = rootView.findViewById(R.id.tv_battery_time_continue);
        replayMiddleLayout = rootView.findViewById(R.id.ll_middle_action_replay);
        replayMiddleVoiceButton = rootView.findViewById(R.id.iv_middle_voice_replay);
        middlePlayButton = rootView.findViewById(R.id.iv_middle_play);
        replaySnapshotButton = rootView.findViewById(R.id.iv_middle_snapshot_replay);
        lastClipButton = rootView.findViewById(R.id.iv_middle_last_clip);
        nextClipButton = rootView.findViewById(R.id.iv_middle_next_clip);
        replayFullscreenLayout = rootView.findViewById(R.id.ll_replay_fullscreen);
        replayFullscreenVoiceButton = rootView.findViewById(R.id.iv_fullscreen_voice_replay);
        landscapePlayButton = rootView.findViewById(R.id.iv_play_landscape);
        replaySnapshotFullButton = rootView.findViewById(R.id.iv_fullscreen_snapshot_replay);
        replayPortraitLayout = rootView.findViewById(R.id.rl_replay_portrait);
        speedText = rootView.findViewById(R.id.tv_speed);

        fullscreenReplayButton = rootView.findViewById(R.id.iv_fullscreen_replay);
        timeProgressBar = rootView.findViewById(R.id.pb_time);

        noWifiLayout = rootView.findViewById(R.id.ll_no_wifi);
        noWifiCloseButton = rootView.findViewById(R.id.iv_no_wifi_close);

        // Listeners are attached only after every field is assigned, since onClick compares the
        // clicked view against those fields.
        bindClickListeners();
        bindTouchListeners();
    }

    /**
     * Puts the system bars back to visible when leaving full screen; from Android M on it also
     * asks for dark status-bar icons.
     */
    private void setFullScreenUi() {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int option;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            option = View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            option = View.SYSTEM_UI_FLAG_VISIBLE;
        }
        decorView.setSystemUiVisibility(option);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchListeners() {
        // The speak buttons use touch listeners so that press starts talk and release stops it,
        // which a click listener cannot express.
        middleSpeakButton.setOnTouchListener((v, event) -> onSpeakTouch(v, event));

        fullscreenSpeakButton.setOnTouchListener((v, event) -> onFullSpeakTouch(v, event));
    }

    private void bindClickListeners() {
        middleVoiceButton.setOnClickListener(this);
        middleSpeakButton.setOnClickListener(this);
        middleVideoButton.setOnClickListener(this);
        middleSnapshotButton.setOnClickListener(this);
        fullscreenVoiceButton.setOnClickListener(this);
        fullscreenVideoButton.setOnClickListener(this);
        fullscreenSnapshotButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        videoView.setOnChangeListener(this);
        videoView.setOnVideoTouchListener(this);
        qualityText.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        offlineHelpText.setOnClickListener(this);
        replayMiddleVoiceButton.setOnClickListener(this);
        middlePlayButton.setOnClickListener(this);
        replaySnapshotButton.setOnClickListener(this);
        replayFullscreenVoiceButton.setOnClickListener(this);
        landscapePlayButton.setOnClickListener(this);
        replaySnapshotFullButton.setOnClickListener(this);
        fullscreenReplayButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        lastClipButton.setOnClickListener(this);
        nextClipButton.setOnClickListener(this);
        noWifiCloseButton.setOnClickListener(this);
        backFullButton.setOnClickListener(this);
        ratio100Button.setOnClickListener(this);
        ratioFullButton.setOnClickListener(this);

        // The start-play and battery views get click handling only when deviceType is 3; for other
        // types their onClick branches never run.
        if (deviceType == 3) {
            startPlayButton.setOnClickListener(this);
            batteryContinueText.setOnClickListener(this);
            batteryTipIcon.setOnClickListener(this);
        }
        // Fit-mode changes arrive through the group's checked-change callback, not through
        // onClick.
        adapterGroup.setOnCheckedChangeListener((group, checkedId) -> onAdapterChanged(group, checkedId));
    }


    /**
     * Dispatches by comparing the clicked view to the stored fields; the first matching branch
     * wins and other views fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        // Drops the click when the throttle reports a fast click; on the first click the throttle
        // is still null.
        if (clickThrottle != null && clickThrottle.isFastClick()) {
            return;
        }
        // Creates the throttle if needed and records this click for the next fast-click check.
        guardClick();

        if (v == middleVoiceButton || v == fullscreenVoiceButton
                || v == replayMiddleVoiceButton || v == replayFullscreenVoiceButton) { // 静音/麦克风切换
            toggleMute();
        } else if (v == middleVideoButton || v == fullscreenVideoButton) {// 录像
            // In landscape, recording and snapshots restart the auto-hide so the overlay stays
            // visible for 5 more seconds.
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.sendEmptyMessageDelayed(11, 5000);
            }
            toggleRecording();
        } else if (v == middleSnapshotButton || v == fullscreenSnapshotButton
                || v == replaySnapshotFullButton || v == replaySnapshotButton) {// 快照
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.sendEmptyMessageDelayed(11, 5000);
            }
            // Snapshots need a playing stream and at least 700 ms since the last accepted action;
            // the capture then runs after 200 ms on uiHandler.
            if (isOperationBlocked())
                return;
            uiHandler.postDelayed(screenshotRunnable, 200);
        } else if (v == fullscreenButton || v == fullscreenReplayButton) { // 全屏
            // orientationMode decides the direction: portrait enters full screen, anything else
            // leaves it.
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
        } else if (v == replayLayout) { // Tap-to-replay overlay.
            // The replay overlay is shown by handlePlayStatus(3) after all connection attempts
            // fail, so tapping it starts a fresh connection.
            startLiveStream();
        } else if (v == refreshLayout) { // 重新尝试播放
            timeOutLayout.setVisibility(View.GONE);
            // Hides the time-out view and asks the server for the device again; a success rebuilds
            // playParams.
            refreshDevice();
        } else if (v == qualityText) {

        } else if (v == backFullButton) {
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                exitFullScreen();
            }
        } else if (v == startPlayButton) {
            // Runs only for deviceType 3, the only type whose start button has this listener.
            resetTimeOutLayout();
        } else if (v == middlePlayButton || v == landscapePlayButton) {// 回放时的播放暂停
            // Play or pause needs a media URL, set by showGroupInfo or setMediaUrl; without one a
            // snackbar explains and nothing else happens.
            if (TextUtils.isEmpty(mediaUrl)) {
                ToastUtils.showSnackbar(rootView, R.string.play_no_video);
                return;
            }
            // pendingStart means the URL has not been handed to the player yet, so the player is
            // stopped and the URL loaded, instead of toggling pause.
            if (pendingStart) {// 未开始播放
                pendingStart = false;
                videoView.stopVideo();
                startPlayUrl(mediaUrl);
                middlePlayButton.setImageResource(R.mipmap.ic_stop_dark);
                landscapePlayButton.setImageResource(R.mipmap.ic_stop_dark);
            } else {
                // Otherwise it toggles between pause and resume, sets both play icons to match and
                // posts PlaybackEvent 2 on pause or 1 on resume.
                if (videoView.isVideoPlaying()) {
                    pausePlayer();
                    middlePlayButton.setImageResource(R.mipmap.ic_play_dar);
                    landscapePlayButton.setImageResource(R.mipmap.ic_play_dar);
                    EventBus.getDefault().post(new PlaybackEvent(2));
                } else {
                    resumePlayer();
                    middlePlayButton.setImageResource(R.mipmap.ic_stop_dark);
                    landscapePlayButton.setImageResource(R.mipmap.ic_stop_dark);
                    EventBus.getDefault().post(new PlaybackEvent(1));
                }
            }
        } else if (v == speedText) {
            // When blocked, the landscape auto-hide is still restarted so the controls do not
            // vanish right after the refused tap.
            if (isOperationBlocked()) {

                if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    hideHandler.removeCallbacksAndMessages(null);
                    hideHandler.sendEmptyMessageDelayed(11, 5000);
                }

                return;
            }
            // The popup opens and all pending overlay messages are removed, so the controls stay
            // up while it shows; its dismiss listener posts the 5-second hide again.
            showSpeedPopup(speedText);
            scheduleHide(false);
        } else if (v == batteryContinueText) {
            // Cancels a running countdown and then restarts it when one exists, so the countdown
            // begins again from its full length.
            cancelBatteryCountdown();
            if (batteryCountdown != null) {
                batteryCountdown.start();
            }
        } else if (v == offlineHelpText) {
            showOfflineDialog();
        } else if (v == batteryTipIcon) {
            // Tapping the battery icon toggles the continue-tip between visible and gone.
            if (batteryContinueTip.getVisibility() == View.VISIBLE) {
                batteryContinueTip.setVisibility(View.GONE);
            } else {
                batteryContinueTip.setVisibility(View.VISIBLE);
            }
        } else if (v == noWifiCloseButton) {
            noWifiLayout.setVisibility(View.GONE);
        } else if (v == lastClipButton) {
            // Pauses the current clip and posts true to the shared bus key, leaving the choice of
            // the previous clip to whoever observes that key.
            middlePlayButton.setImageResource(R.mipmap.ic_play_dar);
            if (videoView.isVideoPlaying()) {
                pausePlayer();
            }
            FunctionDataHelper.getInstance().getBusLiveData("KEY_LAST_CLIP", Boolean.class).postValue(true);
        } else if (v == nextClipButton) {
            middlePlayButton.setImageResource(R.mipmap.ic_play_dar);
            if (videoView.isVideoPlaying()) {
                pausePlayer();
            }
            FunctionDataHelper.getInstance().getBusLiveData("KEY_NEXT_CLIP", Boolean.class).postValue(true);
        }
    }

    /**
     * Posted with a 200 ms delay from onClick; the boolean result of takeScreenshot is discarded.
     */
    private Runnable screenshotRunnable = () -> takeScreenshot();

    /**
     * Captures a 1920x1080 frame into the account's image folder and plays the shrink animation on
     * the newest file there; it returns true also when the player is not playing, after showing a
     * snackbar.
     */
    private boolean takeScreenshot() {
        final File file = new File(MainApplication.storageManager.getImageDirectory(AccountManager.getInstance().getAccountId()));
        if (!file.exists()) {
            file.mkdirs();
        }
        // Checked after the folder is created, so a refused snapshot may still create an empty
        // folder.
        if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
            Snackbar.make(rootView, R.string.play_first_tips, Snackbar.LENGTH_SHORT).show();
            return true;
        }
        boolean result = videoView.getCustomMedia().takeSnapShot(MainApplication.storageManager.getImageDirectory(AccountManager.getInstance().getAccountId()), 1920, 1080);
        if (result) {
            Logger.d(tag, "screenshot success");
            // The animated file is found by name order in the folder, not by the path the capture
            // wrote, so capture file names must sort after older ones for the right image to
            // appear.
            showSnapshotAnimation(latestFileIn(MainApplication.storageManager.getImageDirectory(AccountManager.getInstance().getAccountId())));
            return true;
        }
        Logger.d(tag, "screenshot failure");

        return false;
    }

    // Returns the file in the folder whose name sorts last, ignoring case.
    private String latestFileIn(String dirPath) {
        // The comparator compares second to first, giving descending name order, so index 0 holds
        // the name that sorts last; for example "img_0002.jpg" beats "IMG_0001.jpg".
        File[] files = new File(dirPath).listFiles();
        List<File> fileList = new ArrayList<>(Arrays.asList(files));
        Collections.sort(fileList, (first, second) -> second.getName().compareToIgnoreCase(first.getName()));
        return fileList.get(0).getAbsolutePath();
    }

    /**
     * Loads the rotate animation with a linear interpolator so the spin speed stays even.
     */
    private void startRotateAnimation(final View view) {
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        view.startAnimation(rotateAnimation);
    }

    /**
     * The dialog is built once and reused; later calls only show it when it is not already
     * showing.
     */
    private void showOfflineDialog() {
        if (offlineDialog == null) {
            offlineDialog = new CustomDialog.ActionDialogBuilder(activity)
                    .setCancelable(false)
                    .setLayout(R.layout.dialog_offline)
                    .setWidth(327)
                    .setViewClickListener(R.id.iv_close, closeClickListener)
                    .build();
        }
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    /**
     * Bound to the dialog's close icon; it dismisses the dialog only while it is showing.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close) {
                if (offlineDialog != null && offlineDialog.isShowing()) {
                    offlineDialog.dismiss();
                }
            }
        }
    };

    /**
     * Acts only for deviceType 3 with a countdown present, and also fades the battery tip out.
     */
    private void cancelBatteryCountdown() {
        if (batteryCountdown != null && deviceType == 3) {
            batteryCountdown.cancel();
            showBatteryTip(false);
        }
    }

    /**
     * Immersive sticky flags hide the status and navigation bars and let the layout extend under
     * them; on releases before KitKat nothing changes.
     */
    private void hideSystemUi(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Hides system bars, locks landscape, keeps the screen on and tells the listener;
     * orientationMode is set before the overlay is rebuilt so showControlsOverlay picks the
     * landscape layouts.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void enterFullScreen() {
        View decorView = activity.getWindow().getDecorView();
        hideSystemUi(decorView);

        orientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (listener != null) {
            listener.onEnterFullScreen();
        }
        contentLayout.setVisibility(View.VISIBLE);
        topContentLayout.setVisibility(View.VISIBLE);

        // Clears pending show and hide messages, shows the overlay at once without a fade, then
        // starts a new 5-second hide.
        hideHandler.removeCallbacksAndMessages(null);
        showControlsOverlay(false);
        hideHandler.sendEmptyMessageDelayed(11, 5000);
        fullscreenButton.setImageResource(R.mipmap.ic_small_screen_white);
        fullscreenReplayButton.setImageResource(R.mipmap.ic_small_screen_white);

        // The video is stopped on each orientation change, and the cover is shown when nothing is
        // playing after that.
        videoView.stopVideo();
        if (!videoView.isVideoPlaying()) {
            coverImage.showCover();
        }
    }

    /**
     * Mirror of enterFullScreen: restores system bars, portrait, and the screen-on and full-screen
     * flags, then rebuilds the overlay for portrait and starts the 5-second hide.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void exitFullScreen() {
        setFullScreenUi();
        if (listener != null) {
            listener.onExitFullScreen();
        }
        orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        topContentLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        mCamera.isShare();
        hideHandler.removeCallbacksAndMessages(null);
        showControlsOverlay(false);
        hideHandler.sendEmptyMessageDelayed(11, 5000);
        fullscreenButton.setImageResource(R.mipmap.ic_full_screen_white);
        fullscreenReplayButton.setImageResource(R.mipmap.ic_full_screen_white);

        videoView.stopVideo();
        if (!videoView.isVideoPlaying()) {
            coverImage.showCover();
        }
    }

    /**
     * Tears the player down off the main thread and then, on the main thread, stops any active
     * talk and leaves full screen.
     */
    public void stopPlaybackAsync() {
        // Removed first so the rate loop and the audio poll no longer read the player once it is
        // released.
        statusHandler.removeCallbacks(rateRefreshRunnable);
        delayHandler.removeCallbacks(audioInitRunnable);

        // stopPlayer, release and stopAudio run on this new thread in that order, so the player is
        // reset before it is released.
        Thread stopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopPlayer();
                videoView.release();
                onPermissionRequired();
                // View and window changes are posted back to the UI thread because this code runs
                // on the background thread.
                HttpUtils.runOnUiThread(() -> {
                    stopTalkMode();
                    ScreenUtils.setFullScreen(activity, false);
                });
            }

        });
        stopThread.start();
    }

    /**
     * Pause leaves the loaded URL in place, so resumePlayer can continue from the same stream.
     */
    public void pausePlayer() {
        if (videoView != null)
            videoView.pause();
    }

    /**
     * Does nothing once the Activity is destroyed; otherwise it restarts playback with
     * playParams.streamIndex.
     */
    public void resumePlayer() {
        if (videoView == null || activity.isDestroyed())
            return;
        if (playParams == null) {
            resetPlayState();
        }

        videoView.startPlayback(playParams.streamIndex);
    }

    /**
     * Resets the video view's player state; callers such as onEnd and onError pair this with
     * pendingStart or a play-again icon for the next start.
     */
    public void stopPlayer() {
        if (videoView != null) {
            videoView.resetState();
        }
    }

    /**
     * Cancels a pending connection, stops any recording without the shrink animation, pauses, and
     * drops the audio poll.
     */
    public void releaseResources() {
        if (streamController != null) {
            streamController.cancel();
        }
        stopRecording(true, false);
        pausePlayer();
        delayHandler.removeCallbacks(audioInitRunnable);
    }

    /**
     * Starts or stops recording into the account's video folder; returns false only when the
     * player has no media object.
     */
    private boolean toggleRecording() {
        if (videoView.getCustomMedia() == null) {
            return false;
        }
        // A blocked action still returns true, so callers cannot tell a refusal from a started or
        // stopped recording.
        if (isOperationBlocked()) {
            return true;
        }
        final File file = new File(MainApplication.storageManager.getVideoDirectory(AccountManager.getInstance().getAccountId()));
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!videoView.getCustomMedia().isRecording()) {
            if (videoView.getCustomMedia().isRecording()) {
                return true;
            }
            // Starting a recording also starts a timer that ticks once per second from 1 s on,
            // each tick sending message 1 to recordHandler on the main looper.
            videoView.getCustomMedia().startRecord(MainApplication.storageManager.getVideoDirectory(AccountManager.getInstance().getAccountId()));
            Logger.d(tag, "takeVideoRecord start");
            // Any earlier timer is cancelled first so two timers never drive the clock at once.
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer.purge();
            }
            recordTimer = new Timer();
            recordSeconds = 0;
            TimerTask recordTimerTask = new TimerTask() {
                public void run() {
                    Message meg = new Message();
                    meg.what = 1;
                    // TimerTask runs on the Timer's own thread, so the update is handed to the
                    // main-looper handler instead of setting the text here.
                    recordHandler.sendMessage(meg);

                }
            };
            recordHintLayout.setVisibility(View.VISIBLE);
            // The record hint is made visible here, and stopRecording uses that visibility to know
            // a recording is in progress.
            recordTimer.schedule(recordTimerTask, 1000, 1000);
            middleVideoButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_record_color));
            fullscreenVideoButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_record_color));
        } else {
            stopRecording(true, true);
            middleVideoButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_record_dark));
            fullscreenVideoButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_record_dark));
        }
        return true;
    }

    /**
     * Writes a 1920x1080 frame into the device's view-angle folder and returns the path of the
     * file whose name sorts last, or an empty string when the capture fails.
     */
    private String takeSnapshot() {

        final File file = new File(MainApplication.storageManager.getViewAngleDirectory(playParams.deviceId));
        if (!file.exists()) {
            file.mkdirs();
        }
        boolean result = videoView.getCustomMedia().takeSnapShot(MainApplication.storageManager.getViewAngleDirectory(playParams.deviceId), 1920, 1080);
        if (result) {
            return latestFileIn(MainApplication.storageManager.getViewAngleDirectory(playParams.deviceId));
        } else {
            return "";
        }
    }

    /**
     * Returns at once unless the record hint is showing, so calling it with no recording in
     * progress leaves everything as it is.
     */
    private void stopRecording(boolean stopRecord, boolean showAnimator) {
        if (!recordHintLayout.isShown()) {
            return;
        }
        // The frame is captured before the player's recording is stopped, while the stream is
        // still running.
        snapshotPath = takeSnapshot();

        middleVideoButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_record_dark));
        fullscreenVideoButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_record_dark));

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer.purge();
        }
        recordSeconds = 0;
        Logger.d(tag, "takeVideoRecord stop");

        recordTimeText.setText("00:00");
        recordHintLayout.setVisibility(View.GONE);

        // Only with stopRecord true does the player's recording end; in portrait the captured
        // frame is animated when showAnimator is true and then deleted, and in landscape the file
        // is left in place.
        if (stopRecord) {
            if (videoView.getCustomMedia() != null && videoView.getCustomMedia().isRecording()) {
                videoView.getCustomMedia().stopRecord();
                //return down to portrait, show video snapshot
                if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !TextUtils.isEmpty(snapshotPath)) {
                    if (showAnimator) {
                        showSnapshotAnimation(snapshotPath);
                    }
                    // Deleting right after the animation call is fine because
                    // showSnapshotAnimation decodes the bitmap before it returns.
                    new File(snapshotPath).delete();
                }
            }
        } else {
            videoView.getCustomMedia().isRecording();
        }
    }

    /**
     * Dismisses the speed popup when a finger lifts outside the popup view's visible rectangle; it
     * returns true, so the popup view consumes every touch.
     */
    private boolean dismissPopupOnTouch(View rootView, View v, MotionEvent e) {
        try {
            Rect r = new Rect();
            rootView.getGlobalVisibleRect(r);
            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (!r.contains((int) e.getX(), (int) e.getY())) {
                    speedPopup.dismiss();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Overlays the picture on the top content area and shrinks it to nothing toward the top-left
     * corner over 700 ms, then removes the overlay.
     */
    private void showSnapshotAnimation(final String pictureName) {
        final ImageView animatedView = new ImageView(activity);
        final Bitmap bitmap = BitmapFactory.decodeFile(pictureName);
        animatedView.setImageBitmap(bitmap);
        Rect rect = new Rect();
        topContentLayout.getGlobalVisibleRect(rect);

        // Width comes from the right edge of the area's visible rectangle and height from its
        // top-to-bottom span.
        DragLayout.DragLayoutParams params = new DragLayout.DragLayoutParams(rect.right, rect.bottom - rect.top);
        topContentLayout.addView(animatedView, params);
        // add scale animation
        AnimationSet animationSet = new AnimationSet(true);
        // Scale runs from 1 to 0 on both axes with pivot (0, 0), so the picture collapses into its
        // top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, 0f, 0f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setDuration(700);
        animationSet.setFillBefore(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the callback, so the view leaves the
                // layout after the animation's end callback has returned.
                new Handler().post(() -> removeAnimatedView(animatedView));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            private void removeAnimatedView(ImageView imageView) {
                ImageView view = imageView;
                topContentLayout.removeView(view);
            }
        });
        animatedView.startAnimation(animationSet);
    }

    /**
     * Gate for user actions: it refuses with a snackbar unless the player is playing and at least
     * 700 ms have passed since the last accepted action, and only an accepted call updates the
     * timestamp.
     */
    private boolean isOperationBlocked() {
        if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
            Snackbar.make(rootView, R.string.play_msg_not_play, Snackbar.LENGTH_SHORT).show();
            return true;
        }
        // For example after an action accepted at 10000 ms, a call at 10500 ms is refused and
        // 10700 ms is accepted, since 700 is not less than 700.
        if ((System.currentTimeMillis() - lastOperationTime) < 700) {
            Snackbar.make(rootView, R.string.play_msg_operation_frequent, Snackbar.LENGTH_SHORT).show();
            return true;
        }
        lastOperationTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Spins the refresh control and shows the offline layout while the device info request runs;
     * both outcomes stop the spin.
     */
    private void refreshDevice() {
        startRotateAnimation(refreshLayout);
        if (mCamera == null) {
            return;
        }
        offlineLayout.setVisibility(View.VISIBLE);
        // Asks the camera's gateway for this one device id through a single-element list.
        deviceApi.getDevicesInfos(mCamera.getGatewayUrl(), Arrays.asList(new String[]{deviceId}), new ResultCallback<DevicesInfosBean>() {
            @Override
            public void onSuccess(DevicesInfosBean res) {
                refreshLayout.clearAnimation();
                // On success the camera is read again from the application's device cache, then
                // playParams is rebuilt and a DeviceIdEvent tells listeners the device changed.
                mCamera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                buildCameraParams();
                resetPlayState();
                EventBus.getDefault().post(new DeviceIdEvent(deviceId));
            }

            @Override
            public void onFail(int error, String msg) {
                refreshLayout.clearAnimation();
            }
        });

    }

    /**
     * Hides the time-out view, restarts the rate label cadence and rebuilds the overlay, running
     * switchMode with the unchanged mode so it takes its else branch.
     */
    private void resetTimeOutLayout() {
        timeOutLayout.setVisibility(View.GONE);
        rateTick = 0;
        hideHandler.removeCallbacksAndMessages(null);
        showControlsOverlay(false);
        switchMode(playMode);
        hideHandler.sendEmptyMessageDelayed(11, 5000);
    }

    /**
     * Lazily creates the throttle and records the click unless the throttle reports a fast click.
     */
    private void guardClick() {
        if (clickThrottle == null) {
            clickThrottle = new ClickThrottle();
        }
        if (clickThrottle.isFastClick()) {
            return;
        }
        clickThrottle.markClick();
    }

    /**
     * Resets the shared view state first: replay controls shown, live actions, start button,
     * time-out and cover hidden, progress at 0.
     */
    private void switchMode(int currentMode) {
        replayMiddleLayout.setVisibility(View.VISIBLE);
        middleActionLayout.setVisibility(View.GONE);
        startPlayButton.setVisibility(View.GONE);
        timeOutLayout.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        timeProgressBar.setProgress(0);
        // A real mode change restarts the overlay timer, clears the URL so the next play must load
        // one, and with a media object saves a cover frame, stops recording and pauses.
        if (currentMode != playMode) {
            playMode = currentMode;

            hideHandler.removeCallbacksAndMessages(null);
            showControlsOverlay(false);
            hideHandler.sendEmptyMessageDelayed(11, 5000);

            pendingStart = true;
            mediaUrl = null;
            if (videoView.getCustomMedia() != null) {
                onExitFullScreen();
                stopRecording(true, false);
                pausePlayer();
            }
        } else {
            // With the same mode the overlay and cover are shown again and a 5-second hide posted
            // without clearing older messages, so an earlier hide can fire sooner.
            showControlsOverlay(false);
            coverImage.setVisibility(View.VISIBLE);
            hideHandler.sendEmptyMessageDelayed(11, 5000);
        }
    }

    // Saves a cover snapshot of the current frame and notifies listeners.
    private void onExitFullScreen() {
        // Nothing is saved unless the player is playing.
        if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
            return;
        }

        // Deletes the oldest frame when more than 2 exist before adding one; for example 3 saved
        // frames become 2 and then 3 again after the capture.
        if (BitmapUtil.getSnapshotCount(playParams.deviceId) > 2) {
            BitmapUtil.deleteOldestSnapshot(playParams.deviceId);
        }
        videoView.getCustomMedia().takeSnapShot(MainApplication.storageManager.getRealTimePictureDirectory(playParams.deviceId), 1280, 720);
        try {
            // Blocks the calling thread for 100 ms between writing the 1280x720 frame and
            // refreshSnapshot; from switchMode that thread is the UI thread.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BitmapUtil.refreshSnapshot(playParams.deviceId);
        EventBus.getDefault().post(new DeviceIdEvent(deviceId));
    }

    public VideoViewBattery16to9 getVideoView() {
        return videoView;
    }

    /**
     * Prepares a recorded clip: switches to mode 1, shows its cover, resets icons and speed to 1X,
     * and stores its m3u8 URL so the next play tap loads it.
     */
    public void showGroupInfo(GroupListBean.GroupInfo groupInfo) {
        switchMode(1);
        coverImage.setVisibility(View.VISIBLE);
        replayLayout.setVisibility(View.GONE);
        showLoading(false, null);

        middlePlayButton.setImageResource(R.mipmap.ic_play_dar);
        landscapePlayButton.setImageResource(R.mipmap.ic_play_dar);

        needRefresh = true;
        firstTimeTick = true;
        // pendingStart makes the next play tap call startPlayUrl instead of resume.
        pendingStart = true;
        setPlaybackRate(1.0f);

        // A null group leaves no URL, so play taps show the no-video snackbar until a URL is set.
        if (groupInfo != null) {
            mediaUrl = groupInfo.m3u8Url;
            coverImage.loadImage(activity, groupInfo.intraPicture);
        } else {
            mediaUrl = null;
            coverImage.setImageResource(R.mipmap.ic_device_default);
        }

        if (videoView != null) {
            pausePlayer();
        }
    }

    public void showDefaultCoverImage() {
        coverImage.setImageResource(R.mipmap.ic_device_default);
    }

    /**
     * The same URL feeds the cover image and the video view's blurred background.
     */
    public void setCoverUrl(String coverUrl) {
        coverImage.loadImage(activity, coverUrl);
        if (videoView != null) {
            videoView.setBlurBgFromUri(coverUrl);
        }
    }

    /**
     * Like showGroupInfo with no clip: mode 1, the default cover, play icons and 1X speed, without
     * changing mediaUrl or pendingStart.
     */
    public void resetToLive() {
        switchMode(1);
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageResource(R.mipmap.ic_device_default);
        replayLayout.setVisibility(View.GONE);
        showLoading(false, null);

        middlePlayButton.setImageResource(R.mipmap.ic_play_dar);
        landscapePlayButton.setImageResource(R.mipmap.ic_play_dar);


        needRefresh = true;
        firstTimeTick = true;
        setPlaybackRate(1.0f);

        if (videoView != null) {
            pausePlayer();
        }
    }

    /**
     * Opens a live connection through LiveStreamConnector; only onlineStatus 2 gets past the first
     * check, so other statuses leave the panel unchanged.
     */
    public void startLiveStream() {
        // No-op when camera is offline.
        if (2 != mCamera.onlineStatus) {
            return;
        }
        // A ready stream is passed straight to startPlayUrl; when every attempt fails the replay
        // overlay is shown on the UI thread through status 3.
        streamController = new LiveStreamConnector(activity, playParams, new LiveStreamConnector.ConnectCallback() {
            @Override
            public void onStreamReady(int type, String url) {
                startPlayUrl(url);
            }

            @Override
            public void onAllFailed() {
                HttpUtils.runOnUiThread(() -> handlePlayStatus(3));
            }
        });
        streamController.connect();
        // The rate label fades in, the rate loop starts the first time only, and the loading view
        // shows while the connection is built.
        showSpeedText();
        startLoading();
        showLoading(true, activity.getResources().getString(R.string.play_establishing_channel));
    }

    /**
     * Toggles two-way audio; it does nothing without a media object, an onlineStatus of 2 and a
     * playing player.
     */
    private void toggleTalk() {
        if (videoView.getCustomMedia() == null) {
            return;
        }
        // No-op when camera is offline.
        if (mCamera.onlineStatus != 2) {
            return;
        }

        if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
            return;
        }

        // Stopping resets both microphone icons and the hint on the UI thread and calls stopTalk
        // on a new thread so the UI thread does not wait for it.
        if (isTalking) {
            middleSpeakButton.setImageResource(R.mipmap.ic_microphone_dark);
            fullscreenSpeakButton.setImageResource(R.mipmap.ic_microphone_dark);

            isTalking = false;
            speakHintLayout.setVisibility(View.GONE);
            Thread stopTalkThread = new Thread(() -> stopTalk4());

            stopTalkThread.start();

        } else {
            // Starting sets the real-time talk flag to 0, lights the icons and hint, and calls
            // startTalk on a new thread.
            videoView.getCustomMedia().SetRealTimeTalkFlag(0);
            middleSpeakButton.setImageResource(R.mipmap.ic_microphone_color);
            fullscreenSpeakButton.setImageResource(R.mipmap.ic_microphone_color);

            isTalking = true;
            speakHintLayout.setVisibility(View.VISIBLE);
            Thread startTalkThread = new Thread(() -> startTalk3());
            startTalkThread.start();
        }
    }

    // microphone
    private void stopTalkMode() {
        // Used when playback is torn down; it stops talk on the calling thread and 1 s later
        // unmutes the speaker unless the user chose mute.
        if (isTalking) {
            middleSpeakButton.setImageResource(R.mipmap.ic_microphone_dark);

            isTalking = false;
            if (videoView != null && videoView.getCustomMedia() != null) {
                videoView.getCustomMedia().stopTalk();
            }

            speakHintLayout.setVisibility(View.GONE);
            new Handler().postDelayed(() ->
                    unmuteSpeaker(), 1000);
        }
    }

    private void startTalk3() {
        videoView.getCustomMedia().startTalk();
    }

    private void stopTalk4() {
        videoView.getCustomMedia().stopTalk();
    }

    /**
     * Passes the position straight to the video view.
     */
    public void seekTo(float position) {
        videoView.setposition(position);
    }

    /**
     * Starts the 500 ms rate loop the first time it is called; later calls do nothing because
     * isPlayRequested stays true.
     */
    private void startLoading() {
        if (!isPlayRequested) {
            isPlayRequested = true;
            statusHandler.postDelayed(rateRefreshRunnable, 500);
        }
    }

    /**
     * The label uses the integer part of the rate, so 1.0 shows "1X", 2.0 shows "2X" and 4.0 shows
     * "4X"; the speed handlers compare against those exact strings.
     */
    public void setPlaybackRate(float rate) {
        if (videoView != null) {
            videoView.setRate(rate);
        }
        speedText.setText(String.valueOf((int) rate + "X"));

    }

    /**
     * Fades the battery time view in or out over 200 ms; hiding when it is already gone returns
     * without animating.
     */
    private void showBatteryTip(boolean showBatteryTip) {

        if (!showBatteryTip) {
            if (batteryTimeLayout.getVisibility() == View.GONE) {
                return;
            }
        }

        // 绘制透明度渐变动画
        AlphaAnimation animation;
        if (showBatteryTip) {
            animation = new AlphaAnimation(0, 1);
        } else {
            animation = new AlphaAnimation(1, 0);
        }
        animation.setDuration(200);
        animation.start();

        // The same animation is attached to both views, but showing makes only the time view
        // visible, while hiding clears both.
        batteryTimeLayout.setAnimation(animation);
        batteryContinueTip.setAnimation(animation);
        if (showBatteryTip) {
            batteryTimeLayout.setVisibility(View.VISIBLE);
        } else {
            batteryTimeLayout.setVisibility(View.GONE);
            batteryContinueTip.setVisibility(View.GONE);
        }
    }

    /**
     * true posts the 5-second hide; false removes all pending show and hide messages.
     */
    private void scheduleHide(boolean deleteMessage) {
        if (deleteMessage) {
            hideHandler.sendEmptyMessageDelayed(11, 5000);
        } else {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Maps a player status to overlay visibility: 0 hides cover, replay and loading, 2 hides
     * replay and loading and cancels the battery countdown, 3 shows the replay overlay; other
     * values change nothing.
     */
    private void handlePlayStatus(int status) {
        if (status == 0) {
            coverImage.setVisibility(View.GONE);
            replayLayout.setVisibility(View.GONE);
            showLoading(false, null);
        } else if (status == 2) {
            replayLayout.setVisibility(View.GONE);
            showLoading(false, null);
            cancelBatteryCountdown();
        } else if (status == 3) {
            replayLayout.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.GONE);
            showLoading(false, null);
            cancelBatteryCountdown();
        }
    }

    /**
     * The text argument is not used; only the progress view's visibility changes, and showing it
     * also hides the replay overlay.
     */
    private void showLoading(boolean visible, String text) {
        if (visible) {
            replayLayout.setVisibility(View.GONE);
            if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setUrl runs on the background thread started by startPlayUrl; playback then starts on the UI
     * thread.
     */
    private void playUrlInBackground(String url) {
        videoView.setUrl(url);
        HttpUtils.runOnUiThread(() -> onMediaPrepared());
    }

    /**
     * Loads a URL into the player: the no-Wi-Fi tip is checked first, then the work moves to a
     * background thread unless the player has no media object or the Activity is destroyed.
     */
    private void startPlayUrl(String url) {
        showNoWifiTip();
        if (videoView.getCustomMedia() == null || activity.isDestroyed()) {
            return;
        }
        Thread setMediaUrl = new Thread(() -> playUrlInBackground(url));
        setMediaUrl.start();
    }

    /**
     * Shows loading, starts playback at playParams.streamIndex and polls for audio 500 ms later;
     * buffering callbacks later hide the loading view.
     */
    private void onMediaPrepared() {
        showLoading(true, "");
        videoView.startPlayback(playParams.streamIndex);
        delayHandler.postDelayed(audioInitRunnable, 500);
    }

    /**
     * Stores a URL and shows the play icon; pendingStart is left as it is, so a URL set after
     * showGroupInfo or onEnd is loaded on the next play tap.
     */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        middlePlayButton.setImageResource(R.mipmap.ic_play_dar);
    }

    public void showCoverImage() {
        coverImage.setVisibility(View.VISIBLE);
    }

    public void showCoverDefault() {
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageResource(R.mipmap.ic_device_default);
    }

    /**
     * Used by the speed popup's dismiss listener to restart the 5-second hide.
     */
    private void scheduleHideDelayed() {
        hideHandler.sendEmptyMessageDelayed(11, 5000);
    }

    /**
     * Fades the rate label in over one second.
     */
    private void showSpeedText() {
        rateText.setVisibility(View.VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(1000);
        aa.setFillAfter(false);
        rateText.setAnimation(aa);
        aa.startNow();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showSpeedPopup(View anchor) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_speed_vertical, null);
        // The rate is compared as an integer; 1, 2 and 4 each hide their own row and any other
        // value hides none.
        if ((int) videoView.getRate() == 1) {
            popupView.findViewById(R.id.ll_speed_1).setVisibility(View.GONE);
        } else if ((int) videoView.getRate() == 2) {
            popupView.findViewById(R.id.ll_speed_2).setVisibility(View.GONE);
        } else if ((int) videoView.getRate() == 4) {
            popupView.findViewById(R.id.ll_speed_4).setVisibility(View.GONE);
        }

        // The popup takes the anchor's measured width; setting a background drawable lets outside
        // touches dismiss it.
        speedPopup = new PopupWindow(popupView, anchor.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        speedPopup.setBackgroundDrawable(new BitmapDrawable());
        speedPopup.setOutsideTouchable(true);
        speedPopup.setOnDismissListener(() -> scheduleHideDelayed());
        popupView.setOnTouchListener((popview, motionEvent) -> dismissPopupOnTouch(popupView, popview, motionEvent));
        popupView.findViewById(R.id.ll_speed_1).setOnClickListener(v -> onSpeed1xSelected(v));
        popupView.findViewById(R.id.ll_speed_2).setOnClickListener(v -> onSpeed2xSelected(v));
        popupView.findViewById(R.id.ll_speed_4).setOnClickListener(v -> onSpeed4xSelected(v));

        if (!speedPopup.isShowing()) {
            // In landscape the popup is first shown unfocusable so showing it does not bring the
            // system bars back, the immersive flags are set on its content, and only then is it
            // made focusable.
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                speedPopup.setFocusable(false);
                speedPopup.update();
                // The offset lifts the popup above the anchor; for example with a 40 px anchor and
                // 10 dp equal to 30 px it is -2 * (40 + 30) - 40 = -180 px.
                speedPopup.showAsDropDown(anchor, 0, -2 * (anchor.getMeasuredHeight() + DisplayUtils.dpToPx(activity, 10)) - anchor.getMeasuredHeight());
                hideSystemUi(speedPopup.getContentView());
                speedPopup.setFocusable(true);
                speedPopup.update();
            } else {
                speedPopup.setFocusable(true);
                speedPopup.showAsDropDown(anchor, 0, -2 * (anchor.getMeasuredHeight() + DisplayUtils.dpToPx(activity, 10)) - anchor.getMeasuredHeight());
            }
        }
    }

    /**
     * A tap on the speed already shown leaves the popup open and the rate unchanged; any other
     * speed dismisses it and applies the new rate.
     */
    private void onSpeed1xSelected(View view) {

        if (!TextUtils.equals(speedText.getText().toString(), "1X")) {
            speedPopup.dismiss();
            setPlaybackRate(1.0f);
        }
    }

    private void onSpeed2xSelected(View view) {

        if (!TextUtils.equals(speedText.getText().toString(), "2X")) {
            speedPopup.dismiss();
            setPlaybackRate(2.0f);
        }
    }

    private void onSpeed4xSelected(View view) {
        if (!TextUtils.equals(speedText.getText().toString(), "4X")) {
            speedPopup.dismiss();
            setPlaybackRate(4.0f);
        }
    }

    /**
     * Hides the overlay only in landscape; in portrait the controls stay up.
     */
    private void hideControls(boolean showAnimation) {
        if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return;
        }

        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);

        List<View> layout = new ArrayList<>();

        // Only playMode 1 has overlays listed here, so in other modes nothing is hidden.
        if (playMode == 1) {
            layout.add(replayPortraitLayout);
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                layout.add(replayFullscreenLayout);
                layout.add(liveTopLayout);
            }
        }
        if (showAnimation) {
            animation.start();
        }


        for (View view : layout) {
            view.setAnimation(animation);
            view.setVisibility(View.GONE);
        }
    }

    // Shows the playback controls for the current mode and orientation.
    private void showControlsOverlay(boolean showAnimation) {
        // Hides all five overlay layouts first and then shows those that fit playMode and
        // orientation, so switching modes never leaves a stale layout visible.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);

        List<View> layout = new ArrayList<>();

        livePortraitLayout.setVisibility(View.GONE);
        liveFullscreenLayout.setVisibility(View.GONE);
        liveTopLayout.setVisibility(View.GONE);
        replayPortraitLayout.setVisibility(View.GONE);
        replayFullscreenLayout.setVisibility(View.GONE);

        // In mode 1 the replay portrait bar is shown, plus the top bar and replay full-screen bar
        // in landscape; other modes end with every overlay hidden.
        if (playMode == 1) {
            layout.add(replayPortraitLayout);
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                layout.add(liveTopLayout);
                layout.add(replayFullscreenLayout);
            }

        }
        for (View view : layout) {
            view.setAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
        if (showAnimation) {
            animation.start();
        }
    }

    /**
     * Shows the no-Wi-Fi banner at most once per instance, and only when the device is off Wi-Fi
     * and the account setting, which defaults to true, allows it.
     */
    private void showNoWifiTip() {
        if (noWifiTipCount >= 1) {
            return;
        }

        // The setting is stored per account under a key built from the account id.
        boolean isShowNoWifiTip = (Boolean) PreferenceStore.getInstance(activity, "ACCOUNT").get(
                String.format("IS_CLOSE_NO_WIFI_TIPS_%1$s", AccountManager.getInstance().getAccountId()), true);

        if (NetworkUtil.getNetworkType(activity) != (NetworkUtil.NetworkType.NETWORK_WIFI) && isShowNoWifiTip) {

            noWifiLayout.setVisibility(View.VISIBLE);
            // A single 8-second countdown whose interval equals its length, used only to hide the
            // banner when it finishes.
            new CountDownTimer(8000, 8000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    noWifiLayout.setVisibility(View.GONE);
                }
            }.start();
        }
        // Counted even when the banner was not shown, so the check runs once per instance.
        noWifiTipCount++;
    }

    /**
     * Flips the speaker mute state; it needs an accepted action and a mic capability of 1, and
     * otherwise the state and icons stay as they are.
     */
    private void toggleMute() {
        // 全屏事件处理
        if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.sendEmptyMessageDelayed(11, 5000);
        }

        if (isOperationBlocked()) {
            return;
        }

        // playParams.forceRelay holds the mute choice here: true means muted; the new value is
        // saved per account and device, and all four voice icons change together.
        if (playParams.capability.mic == 1) {
            if (playParams.forceRelay) {
                middleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);

                playParams.forceRelay = false;
                PreferenceStore.getInstance(activity, "DEVICE").put(
                        String.format("DEVICE_MUTE_%1$s_%2$s", AccountManager.getInstance().getAccountId(), mCamera.deviceId),
                        playParams.forceRelay);
                if (videoView != null && videoView.getCustomMedia() != null) {
                    videoView.getCustomMedia().setMute(false);
                }
            } else {
                middleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);

                playParams.forceRelay = true;
                PreferenceStore.getInstance(activity, "DEVICE").put(
                        String.format("DEVICE_MUTE_%1$s_%2$s", AccountManager.getInstance().getAccountId(), mCamera.deviceId),
                        playParams.forceRelay);
                if (videoView != null && videoView.getCustomMedia() != null) {
                    videoView.getCustomMedia().setMute(true);
                }
            }
        }

    }

    /**
     * Full-screen variant of onSpeakTouch: it also removes the pending hide on press so the
     * controls stay while talking, and handleTalkTouch posts the hide again on release.
     */
    private boolean onFullSpeakTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideHandler.removeCallbacksAndMessages(null);//移除5s隐藏消息
            if (isOperationBlocked())
                return false;
        }

        // Without RECORD_AUDIO permission the listener is asked for it on press and the touch
        // returns false.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return handleTalkTouch(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onPermissionRequired();
                }
            }
            return false;
        }
    }

    /**
     * Portrait speak button: a refused press returns false, otherwise with audio permission the
     * touch goes to handleTalkTouch.
     */
    private boolean onSpeakTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOperationBlocked())
                return false;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return handleTalkTouch(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onPermissionRequired();
                }
            }
            return false;
        }
    }

    // Stops the audio output of the player.
    private void onPermissionRequired() {
        // Called from stopPlaybackAsync's background thread after the player is released.
        if (videoView != null && videoView.getCustomMedia() != null) {
            videoView.getCustomMedia().stopAudio();
        }
    }

    /**
     * Unmutes only when the user has not chosen mute, so ending a talk restores audio without
     * overriding the user's setting.
     */
    protected void unmuteSpeaker() {
        if (!playParams.forceRelay) {
            if (videoView != null && videoView.getCustomMedia() != null) {
                videoView.getCustomMedia().setMute(false);
            }
        }
    }

    private void unmuteSpeakerLater() {
        if (!playParams.forceRelay) {
            if (videoView != null && videoView.getCustomMedia() != null) {
                videoView.getCustomMedia().setMute(false);
            }
        }
    }

    /**
     * Push-to-talk: pressing mutes the speaker and starts talk; lifting stops talk, starts the
     * 5-second hide and unmutes 1 s later unless the user chose mute.
     */
    private boolean handleTalkTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoView != null && videoView.getCustomMedia() != null) {
                videoView.getCustomMedia().setMute(true);
            }
            // Muting comes before talk starts; both press and release call toggleTalk, so one
            // press and release makes one start and one stop.
            toggleTalk();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            hideHandler.sendEmptyMessageDelayed(11, 5000);
            toggleTalk();
            new Handler().postDelayed(() ->
                    unmuteSpeakerLater(), 1000);
        }
        return true;
    }

    /**
     * Timer that drives the record clock; toggleRecording replaces it and stopRecording cancels
     * it.
     */
    private Timer recordTimer;

    {
        // Instance initializer, run before the constructor body, so recordHandler exists before
        // any recording can start.
        recordHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {// Ticks the recording time shown on screen
                recordSeconds++;
                // 显示时间
                String time;
                // Seconds format as mm:ss with zero padding; for example 75 shows "01:15" and 605
                // shows "10:05".
                int minute = recordSeconds / 60;
                int second = recordSeconds % 60;
                time = minute < 10 ? "0" + minute + ":" : minute + ":";// 分
                time = second < 10 ? time + "0" + second : time + second;// 秒
                recordTimeText.setText(time);
            }
        };
    }

    public View getRootView() {
        return rootView;
    }

    public void replayVideo() {
        videoView.getCustomMedia().initReplay();
    }

    public void setTimeListener(PlayerHost timeListener) {
        this.timeListener = timeListener;
    }

    /**
     * 100 percent or more clears the loading state on the UI thread through status 0; below that
     * the loading view is shown.
     */
    @Override
    public void onBufferChanged(float percent) {
        if (percent >= 100) {
            updateStatusOnUi(0);
        } else {
            showLoading(true, null);
        }
    }

    /**
     * Same as onBufferChanged for the first buffer; the text passed to showLoading is not
     * displayed.
     */
    @Override
    public void onFirstBufferChanged(float percent) {
        if (percent >= 100) {
            updateStatusOnUi(0);
        } else {
            showLoading(true, activity.getResources().getString(R.string.play_preraring));
        }
    }

    /**
     * Load completion clears cover, replay and loading through status 0 on the UI thread.
     */
    @Override
    public void onLoadComplet() {
        Logger.d("p2p_debug", "------vout-----");
        updateStatusOnUi(0);
    }

    /**
     * Only in playMode 1 is the clip reset: play-again icon, first-tick flag, pendingStart so the
     * next tap reloads the URL, stopped player, 1X speed and PlaybackEvent 3.
     */
    @Override
    public void onEnd() {
        Logger.d(tag, "onEnd");
        if (playMode == 1) {
            replayLayout.setVisibility(View.GONE);
            showLoading(false, null);

            middlePlayButton.setImageResource(R.mipmap.ic_play_again_dark);
            landscapePlayButton.setImageResource(R.mipmap.ic_play_dar);

            firstTimeTick = true;
            pendingStart = true;
            stopPlayer();

            setPlaybackRate(1.0f);

            EventBus.getDefault().post(new PlaybackEvent(3));
        }
    }

    /**
     * Runs for any playMode, resetting icons, player and speed and posting PlaybackEvent -1;
     * pendingStart is left as it is.
     */
    @Override
    public void onError() {
        Logger.d(tag, "onError");
        replayLayout.setVisibility(View.GONE);
        showLoading(false, null);

        middlePlayButton.setImageResource(R.mipmap.ic_play_again_dark);
        landscapePlayButton.setImageResource(R.mipmap.ic_play_dar);
        stopPlayer();
        setPlaybackRate(1.0f);

        EventBus.getDefault().post(new PlaybackEvent(-1));
    }

    /**
     * Player callbacks can arrive off the main thread, so status changes are posted to the UI
     * thread.
     */
    private void updateStatusOnUi(int playerView) {
        HttpUtils.runOnUiThread(() -> handlePlayStatus(playerView));
    }

    @Override
    public void onSurfaceChange() {

    }

    /**
     * A stop resets the speed label and player rate to 1X.
     */
    @Override
    public void onVideoStop() {
        Logger.d(tag, "onVideoStop");

        videoStopped = false;
        setPlaybackRate(1.0f);
    }

    /**
     * Press toggles the overlay at once; lift or cancel restarts the 5-second hide, so the overlay
     * stays up for 5 seconds after the finger leaves.
     */
    @Override
    public void onVideoTouch(MotionEvent event) {
        Logger.d(tag, "test----event:" + event.getAction());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideHandler.removeMessages(11);
                handleVideoTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideHandler.removeMessages(11);
                hideHandler.sendEmptyMessageDelayed(11, 5000);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the overlay by checking the bar for the current orientation in playMode 1; in other
     * modes it only clears pending messages.
     */
    public void handleVideoTouch() {
        hideHandler.removeCallbacksAndMessages(null);

        if (playMode == 1) {
            if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (replayFullscreenLayout.getVisibility() != View.VISIBLE) {
                    hideHandler.sendEmptyMessage(12);
                } else {
                    hideHandler.sendEmptyMessage(11);
                }
            } else {
                if (replayPortraitLayout.getVisibility() != View.VISIBLE) {
                    hideHandler.sendEmptyMessage(12);
                } else {
                    hideHandler.sendEmptyMessage(11);
                }
            }
        }
    }

    /**
     * In playMode 1 the listener is told once per whole second; for example 1500 ms reports second
     * 1, 1900 ms does not, and 2000 ms reports second 2 with first set to false.
     */
    @Override
    public void onTimeChange(long timeMs) {
        if (playMode == 1) {
            int playedSecond = (int) (timeMs / 1000);
            if (lastPlayedSecond != playedSecond) {
                lastPlayedSecond = playedSecond;
                if (listener != null) {
                    listener.onTimeUpdate(firstTimeTick);
                }
                firstTimeTick = false;
            }
        }
        // The time listener gets every raw millisecond value, including repeats within the same
        // second.
        if (timeListener != null) {
            timeListener.onTimeChange(timeMs);
        }
    }

    public boolean isPlaying() {
        return videoView.isVideoPlaying();
    }

    public boolean getPendingStart() {
        return pendingStart;
    }

    public PlayerHost getTimeListener() {
        return timeListener;
    }

    public void setPendingStart(boolean pendingStart) {
        this.pendingStart = pendingStart;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Callbacks the host implements: audio permission requests from the speak buttons, full-screen
     * entry and exit, and the once-per-second time tick in playMode 1.
     */
    public interface PlaybackListener {
        void onPermissionRequired();

        void onEnterFullScreen();

        void onExitFullScreen();

        void onTimeUpdate(boolean first);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setTimeProgressVisibility(int visible) {
        timeProgressBar.setVisibility(visible);
    }

    /**
     * Sets both play buttons back to the play icon without touching the player state.
     */
    public void resetPlayIcons() {
        middlePlayButton.setImageResource(R.mipmap.ic_play_dar);
        landscapePlayButton.setImageResource(R.mipmap.ic_play_dar);
    }

}
