package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.AlarmListPanel;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.RecordApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.CameraControlView;
import net.jalvinex.wansviewplus.support.customview.camera.CloudDirectionLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog2;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.ClickThrottle;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.NetworkChecker;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/**
 * Legacy camera detail screen.
 */
@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener,
        VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {

    interface IntCallback {
        void onResult(int value);
    }

    private static int recordSeconds;
    private RelativeLayout controlLayout;
    private ImageView ivLock;
    private int audioSampleRate;
    private RelativeLayout liveContainer;
    private ImageView ivPlayIconMain;
    private RelativeLayout replayContainer;
    private ImageView ivPlayIconLandscape;
    private ImageView fullscreenIcon;
    private ImageView ivPlayback;
    private RadioGroup qualityGroup;
    private LinearLayout layoutTimeline;
    private RadioButton firstRadioButton;
    private TextView replayDateText;
    private RadioButton secondRadioButton;
    private LinearLayout replayToolLayout;
    private LinearLayout cloudLayout;
    private ImageView replayRefreshImage;
    private LinearLayout sdcardLayout;
    private ImageView backFullImage;
    private PopupWindow qualityPopup;
    private TextView cloudStatusText;
    private ImageView audioAdjustIcon;
    private List<GroupListBean.GroupInfo> groupInfoList;
    private TextView sdcardStatusText;
    private FrameLayout flSnapshot;
    private List<String> cloudDateList;
    private ImageView cloudIcon;
    private LinearLayout layoutVersion;
    private long startTime;
    private ImageView sdcardIcon;
    private ConstraintLayout bottomNormalLayout;
    private long lastPlayTime;
    private TextView dateText;
    private ReplayTimeAxisView replayTimeAxis;
    private long lastEventTime;
    private ConstraintLayout bottomReplayLayout;
    private int selectedYear;
    private FrameLayout flFullscreenArea;
    private int selectedMonth;
    private FrameLayout breatheFrame;
    private int selectedDay;
    private TextView progressText;
    private LottieAnimationView loadingAnimation;
    private FrameLayout loadingFrame;
    private BottomNavigationBar bottomBar;
    private int currentGroupIndex;
    private LinearLayout cloudStorageLayout;
    private long lastRefreshTime;
    private LinearLayout emptyOrderPanel;
    private long lastActionTime;
    private Button dayButton;
    private long lastMidTime;
    private Button weekButton;
    private Button monthButton;
    private int errorCount;
    private CloudDirectionLayout directionLayout;
    private CameraControlView controlView;
    private LinearLayout directionPanel;
    private AlarmListPanel alarmListPanel;
    private int pendingAction;
    private ImageView directionCloseIcon;
    private PtzHandler cameraHandler;
    private FrameLayout videoContainer;
    private RelativeLayout talkLayout;
    private FrameLayout fullScreenContainer;
    private RelativeLayout recordTimeLayout;
    private FrameLayout playerFrame;
    private TextView recordTimeText;
    private View statusBarView;
    private LinearLayout alarmLayout;
    private TextView titleText;
    private TextView alarmCountText;
    private PopupWindow morePopup;
    private TabLayout modeTabs;
    private ImageView ivSnapshot;
    private CustomDialog confirmDialog;
    private LinearLayout topBarLayout;
    private ImageView ivRecord;
    private CustomDialog closableDialog;
    private LinearLayout liveToolLayout;
    private ImageView ivMute;
    private CustomDialog tipDialog;
    private TextView qualityText;
    private LinearLayout bottomControlsLayout;
    private DeviceApi cameraApi;
    private TextView speedText;
    private RelativeLayout bottomControlsFrame;
    private RecordApi recordApi;
    private ImageView backArrow;
    private Button talkButton;
    private CloudStorageApi cloudStorageApi;
    private LinearLayout portraitControlLayout;
    private Button playbackButton;
    private LoadingDialog2 loadingDialog2;
    private long lastRefreshTime3;
    private LinearLayout landscapeControlLayout;
    private LinearLayout cloudServiceLayout;
    private LiveConfig audioController;
    private TextView hintText;
    private FrameLayout cloudGuideFrame;
    private Timer recordTimer;
    private LinearLayout offlinePlaceholder;
    private TextView cloudLearnMoreText;
    private Camera camera;
    private TextView offlineText;
    private LinearLayout noWifiLayout;
    private Button retryButton;
    private FrameLayout refreshFrame;
    private String deviceId;
    private Button settingsButton;
    private FrameLayout syncFrame;
    private String deviceSerial;
    long lastRecordTime;
    private Button helpButton;
    private LinearLayout focusZoomLayout;
    private String playUrl;
    private FrameLayout snapshotFrame;
    private ImageView ivFocusAdd;
    private boolean initialLoaded;
    private FrameLayout recordFrame;
    private ImageView ivFocusSubtract;
    private VideoView4to3 videoView;
    private ImageView ivZoomAdd;
    private int viewMode;
    private ImageView16To9 thumbnailView;
    private ImageView ivZoomSubtract;
    protected final String logTag = getClass().getSimpleName();
    protected LoadingDialog loadingDialog = LoadingDialog.getInstance();
    /**
     * These Handlers use the looper of the thread that constructs the activity.
     */
    private Handler uiHandler = new Handler();
    private Handler audioHandler = new Handler();
    private Handler handler = new Handler();
    private Handler pageHandler = new Handler();
    private List<CloudStorageOrderBean.CloudStorageOrder> cloudOrders = new ArrayList<>();
    private long lastTouchTime = 0L;
    private int streamQuality = 2;
    public int playMode = 1;
    private boolean isScreenOn = true;
    private boolean isRecording = false;
    private boolean isTalking = false;
    private boolean isMuted = false;
    private boolean isFirstLoad = true;
    private boolean isLandscape = false;
    private boolean autoPlay = true;
    private boolean showControls = true;
    private boolean isReplayPlaying = false;
    private int retryCount = 0;
    private boolean isConnected = false;
    private boolean hasPendingRefresh = false;
    // Ticks the recording clock and shows it as mm:ss
    private Handler clockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // recordSeconds is static, so the count is shared by every instance of this activity.
            // Each message adds one second. For example, 75 shows "01:15", and 6000 or more shows
            // three minute digits, such as "100:00".
            recordSeconds++;
            int minutes = recordSeconds / 60;
            int seconds = recordSeconds % 60;
            String minuteText = (minutes < 10 ? "0" + minutes : "" + minutes) + ":";
            String timeText = seconds < 10 ? minuteText + "0" + seconds : minuteText + seconds;
            recordTimeText.setText(timeText);
        }
    };
    int clickCount = 0;
    private long lastSwitchTime = 0L;
    private int switchCount = 0;
    private View.OnClickListener viewAngleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the throttle check with a 2000 ms window returns true, no snapshot is taken and
            // no toast is shown.
            if (isOperationThrottledWithin(false, 2000)) {
                return;
            }
            int posVal;
            if (camera.getViewAnglesConfig() != null && camera.getViewAnglesConfig().viewAngles.size() != 0) {
                // first free view angle slot, or -1 when every slot has a picture
                posVal = -1;
                for (int i = 0; i < camera.getViewAnglesConfig().viewAngles.size(); i++) {
                    // A null url also counts as a free slot.
                    if (TextUtils.isEmpty(camera.getViewAnglesConfig().viewAngles.get(i).url)) {
                        posVal = camera.getViewAnglesConfig().viewAngles.get(i).viewAngle;
                        break;
                    }
                }
            } else {
                // With no view angle config, slot 1 is assumed free.
                posVal = 1;
            }
            // Only slots 1 to 4 accept a snapshot. A free slot numbered above 4 is reported as
            // full, the same as -1.
            if (posVal != -1 && posVal <= 4) {
                takeSnapshotAndUpload();
                return;
            }
            ToastUtils.showToast(getRootView(), R.string.play_position_full);
        }
    };
    private CameraControlView.ControlListener controlListener = new CameraControlView.ControlListener() {
        @Override
        public void onPositionSelected(int position) {
            // When the throttle check with a 2000 ms window returns true, no request is made.
            if (isOperationThrottledWithin(false, 2000)) {
                return;
            }
            // Both success and failure only show a toast. No state on this screen changes.
            cameraApi.moveToPosition(deviceId, position, new ResultCallback<Object>() {
                @Override
                public void onFail(int code, String error) {
                    ToastUtils.showTextToast(getRootView(), error);
                }

                @Override
                public void onSuccess(Object object) {
                    ToastUtils.showToast(getRootView(), R.string.common_success);
                }
            });
        }
    };
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the screen on and screen off actions change isScreenOn. Other actions are
            // ignored.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOn = false;
                Logger.d(logTag, "ACTION_SCREEN_OFF");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                isScreenOn = true;
                Logger.d(logTag, "ACTION_SCREEN_ON");
            }
        }
    };
    private int refreshCount = 0;
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            takeScreenshot();
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler keepAliveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // 11 hides the views and 12 fades the controls in. Other codes are ignored.
            if (what == 11) {
                hideViews(true);
            } else if (what == 12) {
                fadeInControls(true);
            }
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only iv_close dismisses the dialog, and only while it is showing.
            if (v.getId() == R.id.iv_close) {
                if (closableDialog != null && closableDialog.isShowing()) {
                    closableDialog.dismiss();
                }
            }
        }
    };
    private long lastActionTime2;
    private boolean autoPlay3 = true;
    private CloudDirectionLayout.DirectionListener directionListener = new CloudDirectionLayout.DirectionListener() {
        @Override
        public void onMoveUp() {
            autoPlay3 = true;
            lastRefreshTime3 = System.currentTimeMillis();
            // Drops a pending hide and any queued PTZ command, so only the latest direction
            // reaches the camera. Codes sent to cameraHandler are 11 up, 9 down, 8 left, 10 right
            // and 0 stop. They are unrelated to the 11 and 12 codes on keepAliveHandler.
            keepAliveHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(null);
            // An onlineStatus of 1 shows the offline tip. A command is sent only when the player
            // state is 3, the same test canControl uses.
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != 3) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            cameraHandler.sendEmptyMessage(11);
        }

        @Override
        public boolean canControl() {
            // Must stay in step with the offline and player-state checks in the move, release and
            // stop callbacks.
            return camera.onlineStatus != 1 && videoView.getPlayerState() == 3;
        }

        @Override
        public void onMoveDown() {
            autoPlay3 = true;
            lastRefreshTime3 = System.currentTimeMillis();
            keepAliveHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(null);
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != 3) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            cameraHandler.sendEmptyMessage(9);
        }

        @Override
        public void onMoveLeft() {
            autoPlay3 = true;
            lastRefreshTime3 = System.currentTimeMillis();
            keepAliveHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(null);
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != 3) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            cameraHandler.sendEmptyMessage(8);
        }

        @Override
        public void onRelease() {
            // Scheduled before the offline and playing checks, so the controls hide 5 s after
            // every release, even when no stop command is sent.
            keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);

            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != 3) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            // a release right after a move start only clears the auto-play flag
            if (camera.capability.isSupportPrivateLive()) {
                long nowcurrentTimeMillis = System.currentTimeMillis();
                // Within 500 ms of the last move start on a private-live camera, the release sends
                // no stop command and only clears autoPlay3, and any queued move message stays
                // queued. Because the test is strictly greater-than, an equal or earlier clock
                // reading sends the stop instead.
                if (nowcurrentTimeMillis > lastRefreshTime3 && (nowcurrentTimeMillis - lastRefreshTime3) < 500L) {
                    autoPlay3 = false;
                } else {
                    cameraHandler.removeCallbacksAndMessages(null);
                    cameraHandler.sendEmptyMessage(0);
                }
            } else {
                cameraHandler.removeCallbacksAndMessages(null);
                cameraHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onMoveRight() {
            autoPlay3 = true;
            lastRefreshTime3 = System.currentTimeMillis();
            keepAliveHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(null);
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != 3) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            cameraHandler.sendEmptyMessage(10);
        }

        @Override
        public void onTouchDenied() {
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }

            if (videoView.getPlayerState() != 3) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
            }

        }

        @Override
        public void onNotPlaying() {
            messageHandler.removeCallbacksAndMessages(0);
            Message msg = new Message();
            msg.obj = getResources().getString(R.string.play_msg_not_play);
            messageHandler.sendMessage(msg);
        }


        @Override
        public void onStop() {
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != 3) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            if (camera.capability.isSupportPrivateLive()) {
                long nowcurrentTimeMillis = System.currentTimeMillis();
                // Same 500 ms rule as onRelease: a stop right after a move start leaves the move
                // running and only clears autoPlay3.
                if (nowcurrentTimeMillis > lastRefreshTime3 && (nowcurrentTimeMillis - lastRefreshTime3) < 500L) {
                    autoPlay3 = false;
                } else {
                    cameraHandler.removeCallbacksAndMessages(null);
                    cameraHandler.sendEmptyMessage(0);
                }
            } else {
                cameraHandler.removeCallbacksAndMessages(null);
                cameraHandler.sendEmptyMessage(0);
            }
        }
    };
    private View.OnTouchListener ptzTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. A press starts focus or zoom and a lift
            // stops it. Other actions, such as MOVE or CANCEL, are consumed without effect.
            if (event.getAction() == 0) {
                // Returning false here means this view gets no later events from this gesture,
                // including the lift.
                if (videoView.getCustomMedia() == null) return false;
                switch (v.getId()) {
                    case R.id.iv_focus_add: {
                        videoView.getCustomMedia().focus(true);
                        break;
                    }
                    case R.id.iv_focus_subtract: {
                        videoView.getCustomMedia().focus(false);
                        break;
                    }
                    case R.id.iv_zoom_add: {
                        videoView.getCustomMedia().zoom(true);
                        break;
                    }
                    case R.id.iv_zoom_subtract: {
                        videoView.getCustomMedia().zoom(false);
                        break;
                    }
                    default:
                        break;
                }
            } else if (event.getAction() == 1) {
                videoView.getCustomMedia().focusAndZoomStop();
            }
            // Consuming the down event is what delivers the matching up event to this listener.
            return true;
        }
    };
    // Retries every 100 ms until the stream is ready, then starts audio playback
    private Runnable audioStarter = new Runnable() {
        @Override
        public void run() {
            // Read on every retry, so a sample rate that arrives after playback starts is seen.
            audioSampleRate = videoView.getCustomMedia().GetAudioSampleRate();
            // With viewMode 0 and the mic enabled, this waits for state 3, and on cameras without
            // private live also for a nonzero sample rate. With the mic off, only state 3 is
            // needed. viewMode 1 always needs both. Any other viewMode ends the retries without
            // starting audio.
            if (viewMode == 0) {
                if (TextUtils.equals(camera.audioConfig.micEnable, "1")) {
                    if (videoView.getPlayerState() != 3 || camera != null && camera.capability != null
                            && !camera.capability.isSupportPrivateLive() && audioSampleRate == 0) {
                        audioHandler.postDelayed(this, 100L);
                        return;
                    }
                } else if (videoView.getPlayerState() != 3) {
                    audioHandler.postDelayed(this, 100L);
                    return;
                }
                videoView.getCustomMedia().initAudioPlay(audioController.forceRelay);
            } else if (viewMode == 1) {
                if (videoView.getPlayerState() == 3 && audioSampleRate != 0) {
                    videoView.getCustomMedia().initAudioPlay(audioController.forceRelay);
                } else {
                    audioHandler.postDelayed(this, 100L);
                }
            }
        }
    };
    // Polls the live stream state every 500 ms while the network is available
    private Runnable streamWatcher = new Runnable() {
        @Override
        public void run() {
            // Returns without posting again, so polling stops once the network is lost and resumes
            // only when the runnable is posted anew.
            if (!NetworkChecker.isNetworkAvailable(MainApplication.getInstance())) {
                Log.d(logTag, "network not available");
                return;
            }
            int playerState = videoView.getPlayerState();
            // A state of -1 is treated as 0.
            int state = playerState == -1 ? 0 : playerState;
            // Runs on every 500 ms tick while playing, not only on the change into state 3.
            if (viewMode == 0 && state == 3) {
                switchViewStateAsync(0);
                if (videoView.isFullScreen()) {
                    updateStatusPanel(false, null);
                }
            }
            handler.postDelayed(this, 500L);
        }
    };
    /**
     * Bound to the main looper. Every sender must put a String in obj, since obj is cast straight
     * to one.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showTip((String) msg.obj);
        }
    };
    ClickThrottle clickGuard = new ClickThrottle();
    private boolean isLoadingMore = false;
    private long lastClickTime = 0L;
}
