/*
 * Runs one camera's screen in two modes. Live view (viewMode 0) has talk, mute, snapshot, local
 * recording, stream quality, light mode and direction control. Replay (viewMode 1) puts the day's
 * cloud or TF-card recording groups on a time axis for playback, download and deletion. initData
 * reads the camera from the application's device cache, copies it into liveConfig and builds the
 * player, tabs and bottom bar; switchViewMode then moves between the two modes. Live play starts
 * with the session manager's initLink and continues in the onConnect callbacks. Several Handlers
 * share the activity's fields: keepAliveHandler hides and shows overlays, PtzHandler repeats
 * direction codes, and deviceInfoHandler polls device info.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceOnlineEvent;
import net.jalvinex.wansviewplus.download.DownloadManager;
import net.jalvinex.wansviewplus.event.AlarmRefreshEvent;
import net.jalvinex.wansviewplus.event.CameraCloudEvent;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.event.HibernateEvent;
import net.jalvinex.wansviewplus.event.NetChangeEvent;
import net.jalvinex.wansviewplus.link.LocalRelayHelper;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.PermissionBaseActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudAboutActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudPlanBuyActivity;
import net.jalvinex.wansviewplus.main.cloud.callback.CloudCallbacks;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.AlarmListPanel;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveStreamConnector;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingShareActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.CloudRecordApi;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.RecordApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.LanProbeBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.ViewAnglesBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageDeviceBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.request.PostRequest;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.core.video.player.PrivateMedia;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.CameraControlView;
import net.jalvinex.wansviewplus.support.customview.camera.CloudDirectionLayout;
import net.jalvinex.wansviewplus.support.customview.camera.DragLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.camera.PtzPanel;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog2;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;
import net.jalvinex.wansviewplus.support.tools.ClickThrottle;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.BitmapUtil;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.NetworkChecker;
import net.jalvinex.wansviewplus.support.utils.NetworkUtil;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.ScreenUtils;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player callbacks below (onLoadComplet, onBufferChanged, onFirstBufferChanged, onTimeChange,
 * onEnd, onError, onVideoStop) come through videoView.setOnChangeListener(this) in initPlayerView.
 * onVideoTouch comes through setOnVideoTouchListener in initListener, and the onConnect callbacks
 * come through initLink(deviceId, this) in startPlay. The connect callbacks move their work onto
 * the UI thread with runOnUiThread before they touch views, and the overlay-state updates go
 * through switchViewStateAsync for the same reason.
 */
@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener,
        VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Receives the replay status that loadCloudOrders works out from the date list and the
     * account: 0 shows the cloud timeline and loads today's dates, 1 shows the empty or subscribe
     * panel, and 2 shows the not-joined panel. updateCloudPlanView and the cloud tab listener in
     * setupTabs both map the value this way.
     */
    interface IntCallback {
        void onResult(int status);
    }

    /**
     * Receives the outcome of probeLanAccess: true when the LAN probe answered, false when it
     * failed. probeLanAccess calls it only while the screen is still in TF-card replay, so a
     * receiver can assume that context.
     */
    interface BoolCallback {
        void onResult(boolean value);
    }

    /**
     * Seconds counted for the current local recording. clockHandler adds one on each timer tick
     * and shows the total as mm:ss; toggleRecording and stopVideoRecord set it back to 0. Because
     * the field is static, the count belongs to the class rather than to a single screen instance.
     */
    private static int recordSeconds;
    private RelativeLayout controlLayout;
    private ImageView middleVoiceButton;
    /**
     * Audio sample rate read from the media by audioStarter. A value of 0 means the stream has not
     * reported a rate yet. That keeps audioStarter retrying in replay and on live cameras without
     * private live support.
     */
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
    private LinearLayout tfEmptyLayout;
    private ImageView replayRefreshImage;
    private LinearLayout sdcardLayout;
    private ImageView backImageFull;
    private PopupWindow qualityPopup;
    private TextView cloudStatusText;
    private ImageView audioAdjustIcon;
    /**
     * Recording groups of the selected replay day. loadRecordList appends the fetched groups and
     * sorts them by tsStart in ascending order. tsStart and tsEnd are milliseconds, which is why
     * the axis pairs divide them by 1000. deleteDayGroups relies on this order to treat the first
     * and last entries as the bounds of the day.
     */
    private List<GroupListBean.GroupInfo> groupInfoList = new ArrayList<>();
    private TextView sdcardStatusText;
    private FrameLayout flSnapshot;
    /**
     * Dates that have recordings, sorted as strings by loadCloudDates or set by loadCloudOrders. A
     * copy is passed to CalendarActivity so the picker can mark those days.
     */
    private List<String> cloudDateList;
    private ImageView cloudIcon;
    private LinearLayout layoutVersion;
    /**
     * Millisecond timestamp set in onLoadComplet when a stream starts showing. updateElapsedTime
     * (live) and accumulatePlayTime (replay) read it and then set it back to 0, so each play
     * session is counted once. A value of 0 means there is nothing to count.
     */
    private long startTime;
    private ImageView sdcardIcon;
    private ConstraintLayout bottomNormalLayout;
    /**
     * Start of the range chosen on the axis in download or delete mode. It is -1 when a download
     * range is longer than 10 minutes. It is paired with lastRefreshTime, and both are read by
     * downloadGroupVideos and deleteGroupsInRange.
     */
    private long lastPlayTime;
    private TextView dateText;
    private ReplayTimeAxisView replayTimeAxis;
    private long lastEventTime;
    private ConstraintLayout bottomReplayLayout;
    /**
     * The replay date that is currently chosen. selectedMonth follows Calendar.MONTH, so January
     * is 0. The date picker opens on these values, and onActivityResult falls back to them when an
     * extra is absent.
     */
    private int selectedYear;
    private FrameLayout flFullscreenArea;
    private int selectedMonth;
    private FrameLayout breatheFrame;
    private int selectedDay;
    private TextView progressText;
    private LottieAnimationView loadingAnimation;
    private FrameLayout loadingFrame;
    /**
     * Number of days passed to CalendarActivity. loadRecordDates sets it to the days since the
     * earliest recording date, with a minimum of 1. loadCloudOrders may then raise it to the
     * cycleDays of the first order that lists this device.
     */
    private int currentGroupIndex;
    private LinearLayout downloadLayout;
    /**
     * End of the axis range in download or delete mode. It is -1 in the same too-long case as
     * lastPlayTime.
     */
    private long lastRefreshTime;
    private LinearLayout emptyOrderPanel;
    /**
     * Time of the last action accepted by isOperationThrottledWithin. All throttled actions share
     * this one timestamp, so a snapshot can block a recording tap that comes within the
     * recording's own, shorter window.
     */
    private long lastActionTime;
    private Button dayButton;
    private long lastMidTime;
    private Button weekButton;
    private Button monthButton;
    /**
     * For a shared camera, setupBottomNav uses this to count the tabs it adds. Fewer than 2 hides
     * fl_btn_layout_3, and more than 1 lets exitFullScreen show the bottom layout even for a
     * shared camera.
     */
    private int errorCount;
    private CloudDirectionLayout directionLayout;
    private CameraControlView controlView;
    private LinearLayout directionPanel;
    private AlarmListPanel alarmListPanel;
    /**
     * Counts onConnecting reports for this device. onRepeatedError closes the session once the
     * count passes 3. startPlay and onConnectType set it back to 0, so each connection attempt
     * starts a fresh count.
     */
    private int pendingAction;
    private ImageView directionCloseIcon;
    /**
     * Runs the direction codes that directionListener posts. PtzHandler describes when a code
     * repeats and when a follow-up code is sent.
     */
    private PtzHandler cameraHandler;
    private FrameLayout videoContainer;
    private RelativeLayout talkLayout;
    private FrameLayout fullScreenContainer;
    private RelativeLayout recordTimeLayout;
    private FrameLayout playerFrame;
    private TextView recordTimeText;
    private View statusBarView;
    private LinearLayout cloudNotJoinLayout;
    private TextView titleText;
    private TextView alarmCountText;
    private PopupWindow morePopup;
    private TabLayout modeTabs;
    private ImageView ivSnapshot;
    private CustomDialog confirmDialog;
    private LinearLayout topBarLayout;
    private ImageView replayMiddleVoiceButton;
    private CustomDialog closableDialog;
    private LinearLayout liveToolLayout;
    private ImageView ivMute;
    private CustomDialog tipDialog;
    private TextView qualityText;
    private LinearLayout bottomControlsLayout;
    private DeviceApi cameraApi;
    private TextView speedText;
    private RecordApi apiDevice;
    private ImageView backArrow;
    private Button talkButton;
    private CloudStorageApi cloudStorageApi;
    private LinearLayout portraitControlLayout;
    private Button playbackButton;
    private LoadingDialog2 loadingDialog2;
    /**
     * Time of the last direction press. On private-live cameras, onRelease and onStop compare the
     * current time with it to tell a quick tap (under 500 ms) from a held move.
     */
    private long ptzMoveStartTime;
    private LinearLayout landscapeControlLayout;
    private LinearLayout cloudServiceLayout;
    /**
     * Per-device play settings built by loadDeviceConfig from the camera and from stored
     * preferences. streamIndex is the chosen stream. forceRelay is the user's mute choice: true
     * means muted, as the voice button handling in onClick shows. lightMode is the 0, 1 or 2 value
     * used by the light popup.
     */
    private LiveConfig liveConfig;
    private TextView hintText;
    private FrameLayout cloudGuideFrame;
    private Timer recordTimer;
    private LinearLayout offlinePlaceholder;
    private TextView cloudLearnMoreText;
    /**
     * The device record taken from MainApplication's device cache. startPlay, onConnectType, the
     * refresh paths and the hibernation handling each replace it with a fresh cache lookup. Values
     * read from an earlier reference can therefore be stale after those calls.
     */
    private Camera camera;
    private TextView offlineText;
    private LinearLayout noWifiLayout;
    private Button retryButton;
    private FrameLayout refreshFrame;
    private String deviceId;
    private Button settingsButton;
    private FrameLayout syncFrame;
    /**
     * Path of the still taken when a recording stops, or an empty string when that capture failed.
     * stopVideoRecord animates the file and then deletes it when recording is cancelled in
     * portrait.
     */
    private String deviceSerial;
    /**
     * When showTip last showed a snackbar. It is used to keep tips at least 1500 ms apart.
     */
    long lastRecordTime;
    private Button helpButton;
    private LinearLayout focusZoomLayout;
    /**
     * m3u8 URL of the replay group to play. null means no group is chosen, and the play button
     * then shows the no-video message. onSlide compares against it to tell a seek inside the
     * playing group from a jump to another group.
     */
    private String playUrl;
    private FrameLayout snapshotFrame;
    private ImageView ivFocusAdd;
    /**
     * true means the next play tap starts playUrl from the beginning; false means a tap pauses or
     * resumes the current stream. Mode changes, deletions, group loads and onEnd set it back to
     * true.
     */
    private boolean initialLoaded;
    private FrameLayout recordFrame;
    private ImageView ivFocusSubtract;
    private VideoView4to3 videoView;
    private ImageView ivZoomAdd;
    /**
     * 0 while the screen shows live view, 1 while it is in replay. switchViewMode is the only
     * place that assigns it; every other method reads it to decide which layout, player or
     * callback branch applies.
     */
    private int viewMode;
    private ImageView16To9 coverImage;
    private ImageView ivZoomSubtract;
    protected final String logTag = getClass().getSimpleName();
    /**
     * Posts the delayed cover hide from updateOverlayState and the snapshot task pollTask.
     */
    private Handler uiHandler = new Handler();
    /**
     * Posts audioStarter again every 100 ms while the stream is not ready to play audio.
     */
    private Handler audioHandler = new Handler();
    /**
     * Runs the streamWatcher loop. onDestroy removes the runnable before it tears down the player.
     */
    private Handler handler = new Handler();
    private Handler pageHandler = new Handler();
    private List<CloudStorageOrderBean.CloudStorageOrder> cloudOrders = new ArrayList<>();
    private long lastTouchTime = 0L;
    private int streamQuality = 2;
    /**
     * Set by screenReceiver when the display turns off or on.
     */
    private boolean isScreenOn = true;
    private boolean isRecording = false;
    /**
     * true between the start and the stop of talking. toggleTalk flips it, and stopTalkIfTalking
     * clears it when buffering starts, playback fails, the screen pauses or the screen closes.
     */
    private boolean isTalking = false;
    private boolean isMuted = false;
    private boolean isFirstLoad = true;
    private boolean isLandscape = false;
    /**
     * true asks loadRecordList to clear the group list, reload the day and pick its latest group
     * as the current one. The first load after it is set turns it back to false, whether that load
     * succeeds, fails or comes back empty.
     */
    private boolean autoPlay = true;
    private boolean showControls = true;
    private boolean isReplayPlaying = false;
    private int retryCount = 0;
    /**
     * Set by the first onBufferChanged after startPlay, so the poor-network hint shows at most
     * once per connection attempt. startPlay clears it before each new link.
     */
    private boolean isConnected = false;
    private boolean hasPendingRefresh = false;
    // Ticks the recording clock and shows it as mm:ss
    private Handler clockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs once per record timer tick. For recordSeconds 75 the text is 01:15 (75 / 60 =
            // 1, 75 % 60 = 15). At 6000 seconds the minutes part has three digits and the text
            // reads 100:00.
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
    /**
     * Saves the current frame as a view-angle preset after a 2000 ms throttle check. When view
     * angles are listed, it looks for the first entry without a picture URL; when none are listed,
     * it uses slot 1. A found slot of 4 or less captures and uploads the frame, and anything else
     * shows the full message. For example, slots 1 and 2 filled and slot 3 empty gives 3, which
     * uploads.
     */
    private View.OnClickListener viewAngleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isOperationThrottledWithin(false, 2000)) {
                return;
            }
            int posVal;
            if (camera.getViewAnglesConfig() != null && camera.getViewAnglesConfig().viewAngles.size() != 0) {
                // first free view angle slot, or -1 when every slot has a picture
                posVal = -1;
                for (int i = 0; i < camera.getViewAnglesConfig().viewAngles.size(); i++) {
                    if (TextUtils.isEmpty(camera.getViewAnglesConfig().viewAngles.get(i).url)) {
                        posVal = camera.getViewAnglesConfig().viewAngles.get(i).viewAngle;
                        break;
                    }
                }
            } else {
                posVal = 1;
            }
            if (posVal != -1 && posVal <= 4) {
                takeSnapshotAndUpload();
                return;
            }
            ToastUtils.showSnackbar(getRootView(), R.string.play_position_full);
        }
    };
    /**
     * Moves the camera to a saved preset chosen in CameraControlView. It uses the same 2000 ms
     * throttle as saving a preset and shows the server's success or error text in a snackbar.
     */
    private CameraControlView.ControlListener controlListener = new CameraControlView.ControlListener() {
        @Override
        public void onPositionSelected(int position) {
            if (isOperationThrottledWithin(false, 2000)) {
                return;
            }
            cameraApi.moveToPosition(deviceId, position, new ResultCallback<Object>() {
                @Override
                public void onFail(int code, String error) {
                    ToastUtils.showSnackbar(getRootView(), error);
                }

                @Override
                public void onSuccess(Object object) {
                    ToastUtils.showSnackbar(getRootView(), R.string.common_success);
                }
            });
        }
    };
    /**
     * Keeps isScreenOn in step with the display. It is registered in registerScreenReceiver and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
    /**
     * Runs takeScreenshot 200 ms after a snapshot tap, once the hint toast has been shown. Its
     * boolean result is discarded.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            takeScreenshot();
        }
    };
    /**
     * Message 11 fades out the overlay controls and message 12 fades them in. Most interactions
     * clear this queue and post 11 again with a 5000 ms delay, so overlays go away 5 s after the
     * last touch. hideViews returns at once in portrait, so message 11 only has an effect in
     * landscape.
     */
    @SuppressLint("HandlerLeak")
    private Handler keepAliveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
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
            if (v.getId() == R.id.iv_close) {
                if (closableDialog != null && closableDialog.isShowing()) {
                    closableDialog.dismiss();
                }
            }
        }
    };
    private long lastActionTime2;
    /**
     * Set by every direction press. On private-live cameras, PtzHandler code 0 sends its stop only
     * while this is set and then clears it, and follow-up codes 1-4 act only while it is set. A
     * quick release clears it without posting code 0.
     */
    private boolean ptzMoving = true;
    /**
     * Handles the direction pad. Each move sets ptzMoving, stamps ptzMoveStartTime and clears both
     * keepAliveHandler and cameraHandler, so overlays stay up and no earlier direction keeps
     * repeating. A camera with onlineStatus 1 gets the offline tip and a player that is not
     * playing gets the not-playing tip, both through messageHandler. Otherwise the move code goes
     * to cameraHandler: up is 11, down 9, left 8 and right 10.
     */
    private CloudDirectionLayout.DirectionListener directionListener = new CloudDirectionLayout.DirectionListener() {
        @Override
        public void onMoveUp() {
            ptzMoving = true;
            ptzMoveStartTime = System.currentTimeMillis();
            keepAliveHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(null);
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            // Sent at once; PtzHandler then decides whether the code repeats or gets a single
            // follow-up.
            cameraHandler.sendEmptyMessage(11);
        }

        @Override
        public boolean canControl() {
            // Lets the layout ask before it starts a gesture. Control is allowed only when
            // onlineStatus is not 1 and the player is in STATE_PLAYING, which are the same two
            // tests the move handlers apply.
            return camera.onlineStatus != 1 && videoView.getPlayerState() == CustomMedia.STATE_PLAYING;
        }

        @Override
        public void onMoveDown() {
            ptzMoving = true;
            ptzMoveStartTime = System.currentTimeMillis();
            keepAliveHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(null);
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            cameraHandler.sendEmptyMessage(9);
        }

        @Override
        public void onMoveLeft() {
            ptzMoving = true;
            ptzMoveStartTime = System.currentTimeMillis();
            keepAliveHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(null);
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            cameraHandler.sendEmptyMessage(8);
        }

        @Override
        public void onRelease() {
            // Arms the 5 s auto-hide first, so overlays fade even when the checks below reject the
            // release. The offline and not-playing branches clear cameraHandler, so no queued
            // direction code keeps running after the finger lifts.
            keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);

            if (camera.onlineStatus == 1) {
                cameraHandler.removeCallbacksAndMessages(null);
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
                cameraHandler.removeCallbacksAndMessages(null);
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            // a release right after a move start only clears the auto-play flag
            if (camera.capability.isSupportPrivateLive()) {
                long nowcurrentTimeMillis = System.currentTimeMillis();
                // Within 500 ms of the last move start on a private-live camera, the release sends
                // no stop command and only clears ptzMoving, and any queued move message stays
                // queued. Because the test is strictly greater-than, an equal or earlier clock
                // reading sends the stop instead.
                if (nowcurrentTimeMillis > ptzMoveStartTime && (nowcurrentTimeMillis - ptzMoveStartTime) < 500L) {
                    ptzMoving = false;
                } else {
                    // A held move ends here. Clearing the queue drops the repeating direction code
                    // or its pending follow-up, and code 0 is sent next.
                    cameraHandler.removeCallbacksAndMessages(null);
                    cameraHandler.sendEmptyMessage(0);
                }
            } else {
                // Without private live support, every release clears the queue and sends code 0,
                // however short the press was.
                cameraHandler.removeCallbacksAndMessages(null);
                cameraHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onMoveRight() {
            ptzMoving = true;
            ptzMoveStartTime = System.currentTimeMillis();
            keepAliveHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(null);
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            cameraHandler.sendEmptyMessage(10);
        }

        @Override
        public void onTouchDenied() {
            // A touch the pad refuses only produces a tip; nothing is queued on cameraHandler.
            if (camera.onlineStatus == 1) {
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }

            if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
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
            // Applies the same checks and the same 500 ms rule as onRelease, but does not re-arm
            // the auto-hide.
            if (camera.onlineStatus == 1) {
                cameraHandler.removeCallbacksAndMessages(null);
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_offline);
                messageHandler.sendMessage(msg);
                return;
            }
            if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
                cameraHandler.removeCallbacksAndMessages(null);
                Message msg = new Message();
                msg.obj = getResources().getString(R.string.play_msg_not_play);
                messageHandler.sendMessage(msg);
                return;
            }
            if (camera.capability.isSupportPrivateLive()) {
                long nowcurrentTimeMillis = System.currentTimeMillis();
                // Same 500 ms rule as onRelease: a stop right after a move start leaves the move
                // running and only clears ptzMoving.
                if (nowcurrentTimeMillis > ptzMoveStartTime && (nowcurrentTimeMillis - ptzMoveStartTime) < 500L) {
                    ptzMoving = false;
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
    /**
     * Attached to the focus and zoom buttons of PtzPanel. Returning true from the press keeps the
     * following lift coming to this listener, and the lift is where focusAndZoomStop is sent.
     */
    private View.OnTouchListener ptzTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A press starts focus or zoom and a lift stops it. Other actions, such as MOVE or
            // CANCEL, are consumed without effect.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Without a media object the press is not consumed, so Android sends no later
                // events of that gesture to this view.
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
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                videoView.getCustomMedia().focusAndZoomStop();
            }
            return true;
        }
    };
    // Retries every 100 ms until the stream is ready, then starts audio playback
    private Runnable audioStarter = new Runnable() {
        @Override
        public void run() {
            audioSampleRate = videoView.getCustomMedia().GetAudioSampleRate();
            if (viewMode == 0) {
                // Live view with the microphone enabled waits while the player is not playing. It
                // also waits while a camera without private live support has reported no sample
                // rate. Because && binds tighter than ||, the camera and capability null checks
                // guard only the sample-rate test.
                if (TextUtils.equals(camera.audioConfig.micEnable, "1")) {
                    if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING || camera != null && camera.capability != null
                            && !camera.capability.isSupportPrivateLive() && audioSampleRate == 0) {
                        audioHandler.postDelayed(this, 100L);
                        return;
                    }
                } else if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
                    audioHandler.postDelayed(this, 100L);
                    return;
                }
                // Passes the mute choice held in liveConfig.forceRelay into initAudioPlay. After
                // this the runnable is not posted again.
                videoView.getCustomMedia().initAudioPlay(liveConfig.forceRelay);
            } else if (viewMode == 1) {
                // Replay needs both a playing state and a non-zero sample rate. Any other viewMode
                // ends the retries without starting audio.
                if (videoView.getPlayerState() == CustomMedia.STATE_PLAYING && audioSampleRate != 0) {
                    videoView.getCustomMedia().initAudioPlay(liveConfig.forceRelay);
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
            // Without a network the runnable returns before posting itself again, so the 500 ms
            // loop stops at this point.
            if (!NetworkChecker.isNetworkAvailable(MainApplication.getInstance())) {
                Log.d(logTag, "network not available");
                return;
            }
            int playerState = videoView.getPlayerState();
            // A state of -1 is mapped to 0 before the comparison below.
            int state = playerState == -1 ? 0 : playerState;
            // While in live mode and playing, each pass hides the status overlay and, in
            // fullscreen, also the progress panel.
            if (viewMode == 0 && state == CustomMedia.STATE_PLAYING) {
                switchViewStateAsync(0);
                if (videoView.isFullScreen()) {
                    updateStatusPanel(false, null);
                }
            }
            handler.postDelayed(this, 500L);
        }
    };
    /**
     * Shows tip strings that directionListener posts as msg.obj, on the main looper. showTip drops
     * repeats within 1500 ms, so holding the pad on an offline camera does not stack snackbars.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showTip((String) msg.obj);
        }
    };
    /**
     * Drops taps that come too soon after the previous one. onClick checks it before any case is
     * handled.
     */
    ClickThrottle clickGuard = new ClickThrottle();
    private boolean isLoadingMore = false;
    private long lastClickTime = 0L;

    /**
     * Shared dialog registry keyed by name. Each key used here (LOADING, Wait, judgeInLan,
     * whiteLightCtl, SNAP_VIEW_UPLOAD_WAIT) is dismissed with the same key in the matching
     * callback. Showing and dismissing therefore must use identical strings.
     */
    protected LoadingDialog loadingManager = LoadingDialog.getInstance();
    private FrameLayout helpFrame;
    private FrameLayout surfaceContainer;
    private RelativeLayout headerLayout;
    private LinearLayout liveFullscreenLayout;
    private ImageView iconView;
    private TextView statusText;
    private RadioGroup adapterGroup;
    private LinearLayout layoutTopBarReplay;
    // 1 while portrait, 0 while landscape
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private LinearLayout cloudPanel;
    private LinearLayout tfNotLanLayout;
    private LinearLayout cloudEmptyLayout;

    private boolean hasSubsidy = false;
    private CustomDialog loadingDialog;
    private int eventCount = 0;
    private boolean firstLoad = true;
    public int selectedIndex = 0;
    private RelativeLayout liveTopLayout;
    private LinearLayout progressLayout;
    private TextView progressHintText;

    private Runnable checkPlayStateRunnable = new Runnable() {
        @Override
        public void run() {
            resetPlayState();
        }
    };

    // Marks the live view as failed if it is still in play mode when this runs.
    Runnable playFailRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewMode == 0 && !isDestroyed()) {
                switchViewStateAsync(3);
                stopTalkIfTalking();
                stopVideoRecord(false, false);
            }
        }
    };

    // Message 20 polls the device info every 5 seconds until the device reports status "1" or "2".
    private Handler deviceInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 20) {
                // Polling needs the camera in the device cache. When it is absent, no request is
                // sent and no retry is queued, so polling stops.
                Camera cachedCamera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                if (cachedCamera != null) {
                    // Request body: one device entry with its id, an empty scopes array, the share
                    // flag and the device type, wrapped by DeviceApi.buildRequestJson. A
                    // JSONException only prints its trace and leaves a partial body.
                    JSONObject body = new JSONObject();
                    try {
                        JSONArray devices = new JSONArray();
                        JSONObject device = new JSONObject();
                        device.put("did", deviceId);
                        device.put("scopes", new JSONArray());
                        device.put("isShare", cachedCamera.isShare());
                        device.put("deviceType", cachedCamera.deviceType);
                        devices.put(device);
                        body.put("devices", devices);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The id captured here goes into retry messages and into the
                    // DeviceOnlineEvent.
                    String id = deviceId;
                    ((PostRequest) OkGo.post(cachedCamera.getGatewayUrl()
                            + DeviceApi.DEVICES_INFOS_PATH).tag(this))
                            .upJson(DeviceApi.buildRequestJson(body, null))
                            .execute(new JsonCallback<ResponseBean<DevicesInfosBean>>() {
                        @Override
                        public void onError(Response<ResponseBean<DevicesInfosBean>> response) {
                            super.onError(response);
                            Message retry = new Message();
                            retry.what = 20;
                            retry.obj = id;
                            queueDeviceInfoRetry(retry);
                        }

                        @Override
                        public void onSuccess(Response<ResponseBean<DevicesInfosBean>> response) {
                            ResponseBean bean = response.body();
                            if (bean.isSuccess()) {
                                Object result = bean.result;
                                if (result != null) {
                                    DevicesInfosBean infosBean = (DevicesInfosBean) result;
                                    List<DevicesInfosBean.DeviceInfoBean> infos = infosBean.infos;
                                    if (infos != null && infos.size() > 0) {
                                        // Status "1" and status "2" take the same path. The fresh
                                        // info is stored in the cache, camera is read again,
                                        // liveConfig and the screen state are rebuilt, live play
                                        // restarts in live mode, and DeviceOnlineEvent announces
                                        // the device. Any other status polls again. A successful
                                        // reply with no result or no infos ends polling without a
                                        // retry.
                                        if (TextUtils.equals(infosBean.infos.get(0).info.base.onlineStatus, "1")) {
                                            MainApplication.getInstance().getDeviceCache().add(infosBean.infos.get(0).info);
                                            DeviceDetailActivity.this.camera = MainApplication.getInstance()
                                                    .getDeviceCache().get(deviceId);
                                            loadDeviceConfig();
                                            refreshPlayerState();
                                            if (viewMode == 0) {
                                                startPlay();
                                            }
                                            EventBus.getDefault().post(new DeviceOnlineEvent(id));
                                        } else if (TextUtils.equals(infosBean.infos.get(0).info.base.onlineStatus, "2")) {
                                            MainApplication.getInstance().getDeviceCache().add(infosBean.infos.get(0).info);
                                            DeviceDetailActivity.this.camera = MainApplication.getInstance()
                                                    .getDeviceCache().get(deviceId);
                                            loadDeviceConfig();
                                            refreshPlayerState();
                                            if (viewMode == 0) {
                                                startPlay();
                                            }
                                            EventBus.getDefault().post(new DeviceOnlineEvent(id));
                                        } else {
                                            Message retry = new Message();
                                            retry.what = 20;
                                            retry.obj = id;
                                            queueDeviceInfoRetry(retry);
                                        }
                                    }
                                }
                            } else {
                                // A reply that is not a success also polls again after 5 s.
                                Message retry = new Message();
                                retry.what = 20;
                                retry.obj = id;
                                queueDeviceInfoRetry(retry);
                            }
                        }
                    });
                }
            }
        }
    };

    private ImageView ivTouchArea;

    private ImageView fullscreenSpeakImage;

    private View overlayView;

    private RelativeLayout speakHintLayout;

    private FrameLayout settingFrame;

    private RadioGroup modeGroup;

    private PopupWindow speedPopup;

    private TextView lightModeText;
    /**
     * Set by scheduleTransition when it posts streamWatcher. It is not set back to false anywhere
     * in this class, so only the first call posts the watcher.
     */
    private boolean isSnapping = false;
    /**
     * Result of the last LAN probe: true when the camera answered. It is passed to every
     * CloudRecordApi call for TF replay.
     */
    private boolean highQuality = false;

    private Handler resumeHandler = new Handler();
    int pendingCount = 0;
    /**
     * true is passed to the next replayTimeAxis.tick in onTimeChange and then cleared. Group
     * changes, resets and onEnd set it again.
     */
    public boolean autoResume = true;
    /**
     * 2 for cloud replay, 3 for TF replay. It is switched by the source tabs, updateTfcardStatus
     * and switchViewMode's TF branch. Several asynchronous results check it to drop answers meant
     * for the other source.
     */
    private int playMode = 2;

    /**
     * false leaves the bottom tabs out: setupBottomNav returns at once, and replay Play mode keeps
     * the bottom layout invisible.
     */
    private boolean barEnabled = true;

    private CustomDialog customDialog;

    private FrameLayout bottomLayout;
    private LinearLayout deleteLayout;
    private FrameLayout overlayFrame;
    private ImageView controlIcon;
    private ImageView ivVideo;

    private ImageView fullScreenIconLeft;
    private ImageView fullScreenIconRight;

    private FrameLayout bottomContentFrame;

    private FrameLayout bottomControlsFrame;

    /**
     * Discount percentage from the plan's price policy, shown in the subsidy wording of the empty
     * cloud panel.
     */
    private int subsidyPercent;

    private Button actionButton;
    private Button actionButton2;
    private TextView learnMoreText;
    private TextView cloudNoteTitle;
    private TextView cloudDetailText;
    private ImageView cloudImage;
    /**
     * Total replay play time in milliseconds, added up by accumulatePlayTime and logged once by
     * updateDurationText in onDestroy.
     */
    private long replayDurationMs;

    private int orientation2;
    private boolean enlargeAnimationPending = true;
    /**
     * true while the screen is paused, so onVideoStop does not reset the speed label for stops
     * caused by pausing.
     */
    private boolean downloadRequested = false;
    /**
     * pollPaused holds device-info retries while the screen is paused; a retry that arrives then
     * sets pollDeferred, and onResume sends it.
     */
    private boolean pollPaused = false;
    private boolean pollDeferred = false;
    /**
     * 0 allows updateOverlayState to schedule a cover hide. It becomes 1 while a hide is pending
     * and is reset by hideCover.
     */
    private int focusIndex = 0;
    private TextView tvNetErrorBottom;
    private FrameLayout fl_btn_layout_3;
    private BottomNavigationBar bottomNavigationBar;
    private ImageView ivReload;
    private FrameLayout flChannelContainer;
    private FrameLayout fl_temprate;
    private FrameLayout fl_bottom_layout_3;
    private View vBG;
    private CustomDialog mDialog;
    private CustomDialog cloudDialog;
    private TextView tvDurationView;
    private TextView tvAlertAll;
    private Button btRecord;
    private Button btStorage;
    private FrameLayout bottom_layout;
    /**
     * For a shared camera, true once the Replay tab exists or once onShareDeviceRefreshEvent has
     * handled this device.
     */
    private boolean hasReplay = false;

    private RelativeLayout hibernateCoverLayout;
    private ImageView fullscreenVoiceButton;
    private ImageView replayFullscreenVoiceButton;
    private FrameLayout deleteFrame;
    private LinearLayout liveModeLayout;
    private LinearLayout offlineLayout;
    private long replayTimestamp;
    private FrameLayout videoFrame;
    private FrameLayout controlFrame;
    private FrameLayout toolbarFrame;
    private Handler delayHandler = new Handler();
    int tapCount = 0;
    private boolean firstShow = true;
    private LinearLayout middleActionLayout;
    private LinearLayout middleActionReplayLayout;
    private LinearLayout bottomViewLayout;
    private TextView emptyText;
    /**
     * 0 in download mode and 1 in delete mode; set by switchViewMode.
     */
    private int recordingState;

    private View.OnClickListener dialogCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_close && tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        }
    };

    private FrameLayout backFrame;
    private Button btnCloudJoin;
    private FrameLayout frameTfLanRefresh;
    private RadioButton rbResize100;
    private RadioButton rbResizeFull;
    private FrameLayout refreshOffFrame;
    private TextView tvOfflineHelp;
    private ImageView ivFullScreenSnapshot;

    private LinearLayout layoutSelectDate;
    private ImageView ivSnapshotReplay;
    private ImageView ivFullScreenSnapshotReplay;

    private Button btnDownload;
    private Button btnDeleteToday;
    private Button btnDelete;
    private FrameLayout frameDownloadConfirm;
    private Button btnHibernate;
    private Button btnSolve;
    private ImageView ivInternetClose;
    private Handler backgroundHandler = new Handler();
    private TextView actionTitle;

    /**
     * Last whole second of replay time seen by onTimeChange. It keeps the axis to one tick per
     * second.
     */
    public int lastError = 0;

    /**
     * Launches this screen. deviceId must already be in the device cache, because initData reads
     * the camera from there and uses it directly.
     */
    public static void start(Context context, String deviceId, int type, boolean barEnabled) {
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", type);
        intent.putExtra("barEnabled", barEnabled);
        context.startActivity(intent);
    }

    /**
     * The "type" extra opens the screen on live view (0) or replay (1); "barEnabled" false leaves out
     * the bottom tabs.
     */
    @Override
    protected void initData() {
        // Reads the extras; barEnabled defaults to true when the extra is absent.
        deviceId = getIntent().getStringExtra("deviceId");
        barEnabled = getIntent().getBooleanExtra("barEnabled", true);
        // The camera has to be read before loadDeviceConfig and initPlayerView, which both use its
        // capability and settings.
        camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        cameraApi = new DeviceApi(this);
        // apiDevice starts as a CloudStorageApi. setupTabs (when isHomeguardLiveFlavor is true)
        // and updateTfcardStatus replace it with a CloudRecordApi, and loadRecordDates puts a
        // CloudStorageApi back.
        apiDevice = new CloudStorageApi(this);
        cameraHandler = new PtzHandler(this);
        loadDeviceConfig();
        initPlayerView();
        setupTabs();
        refreshPlayerState();
        // Type 1 enters replay at once. setupBottomNav runs afterwards, so for an owned camera it
        // sees viewMode 1 and selects the Replay tab.
        if (getIntent().getIntExtra("type", 0) == 1) {
            switchViewMode(1, 1);
        }
        setupBottomNav();
        updateAudioControls();
        registerScreenReceiver();
        setLightStatusBar();
        // Registered last; onDestroy unregisters it first.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener() {
        // Every id listed here has to exist in the inflated layout, since each findViewById result
        // is used directly.
        int[] clickIds = {R.id.iv_fullscreen, R.id.iv_fullscreen_replay, R.id.iv_fullscreen_voice, R.id.iv_fullscreen_voice_replay,
                R.id.iv_middle_voice, R.id.iv_middle_voice_replay, R.id.fl_lan_refresh, R.id.fl_refresh, R.id.fl_refresh_off,
                R.id.tv_speed, R.id.tv_white_light, R.id.tv_quality, R.id.iv_back_full, R.id.iv_middle_snapshot,
                R.id.iv_fullscreen_snapshot, R.id.iv_middle_snapshot_replay, R.id.iv_fullscreen_snapshot_replay,
                R.id.iv_fullscreen_video, R.id.iv_middle_video, R.id.iv_play_landscape, R.id.iv_middle_play,
                R.id.iv_no_wifi_close, R.id.fl_back, R.id.fl_help, R.id.fl_setting, R.id.fl_download, R.id.fl_delete,
                R.id.ll_middle_date, R.id.ll_replay, R.id.tv_offline_help, R.id.btn_cloud_buy, R.id.tv_cloud_introduction,
                R.id.btn_hibernate, R.id.btn_solve, R.id.btn_delete_day, R.id.btn_download, R.id.btn_delete,
                R.id.btn_cloud_buy_direct, R.id.btn_cloud_join};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Both talk images use press-to-talk: the press starts talking and the lift stops it.
        ivTouchArea.setOnTouchListener(this::onTalkTouch);
        fullscreenSpeakImage.setOnTouchListener(this::onTalkTouch);
        directionLayout.setListener(directionListener);
        videoView.setOnVideoTouchListener(this);
        // replaySlideListener is what lets the axis select, seek and mark ranges in replay.
        replayTimeAxis.setOnSlideListener(replaySlideListener);
    }

    /**
     * The replay axis: a slide onto another group plays it, within the playing group it seeks; the
     * range of the download/delete mode goes to lastPlayTime/lastRefreshTime (-1 when a download
     * spans more than 10 minutes).
     */
    private final ReplayTimeAxisView.OnSlideListener replaySlideListener = new ReplayTimeAxisView.OnSlideListener() {
        @Override
        public void onSlide(long midTime, long startTime, float position) {
            // The date label follows the axis centre time first, whether or not a group is found.
            dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(midTime)));
            // The axis reports startTime in seconds while the groups keep milliseconds, so the
            // value is scaled by 1000 for the exact-match lookup. A start that matches no group
            // only updates the date label.
            GroupListBean.GroupInfo group = findGroupByStart(startTime * 1000);
            if (group == null) {
                return;
            }
            // Same group: seek by position, a fraction of the group's length. For a 600000 ms
            // group and position 0.25 the call is seekTo(150), the group's whole seconds times the
            // fraction.
            if (TextUtils.equals(playUrl, group.m3u8Url)) {
                videoView.seekTo((int) ((group.tsEnd - group.tsStart) / 1000 * position));
                return;
            }
            // Another group: playUrl switches, the group's key frame becomes the cover, the view
            // resets and the new group starts from its beginning.
            playUrl = group.m3u8Url;
            autoResume = true;
            coverImage.loadImage(DeviceDetailActivity.this, group.intraPicture);
            videoView.resetView();
            prepareAndPlay(playUrl);
        }

        @Override
        public void onRangeSelected(long startTime, long endTime) {
            // The 10-minute cap (600000 ms) applies only while the download layout is visible. A
            // 12-minute range there stores -1 in both fields, and downloadGroupVideos then refuses
            // it. In delete mode the same range is kept.
            boolean tooLong = downloadLayout.getVisibility() == View.VISIBLE && endTime - startTime > 10 * 60 * 1000L;
            lastPlayTime = tooLong ? -1 : startTime;
            lastRefreshTime = tooLong ? -1 : endTime;
        }

        @Override
        public void onScaleChanged(int scale) {
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.setAnimation(scale == 0 ? "shrink.json" : "enlarge.json");
            loadingAnimation.playAnimation();
        }
    };

    /**
     * Feeds a message straight into the record clock on the calling thread, without going through
     * its queue.
     */
    void onRecordTick(Context context, Message msg) {
        clockHandler.handleMessage(msg);
    }

    /**
     * Runs a direction code straight through PtzHandler on the calling thread, without going
     * through its queue.
     */
    void onPlayerCommand(Context context, Message msg) {
        cameraHandler.handleMessage(msg);
    }

    /**
     * Press-to-talk for the talk images. The press and the lift each call toggleTalk, so the press
     * starts talking and the lift stops it. Returning false for a throttled or permission-less
     * press means its lift is not delivered, which keeps start and stop paired. The permission
     * prompt starts nothing by itself.
     */
    private boolean onTalkTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Overlays stay up while talking: the queue is cleared here, and the lift does not arm
            // the hide again.
            keepAliveHandler.removeCallbacksAndMessages(null);
            if (isOperationThrottledWithin(false, 1000)) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionBaseActivity.PermissionCallback() {
                    @Override
                    public void onDenied(boolean neverAsk) {
                        Toast.makeText(DeviceDetailActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        // When the user chose never to be asked again, the app settings page opens
                        // and this screen closes.
                        if (neverAsk) {
                            toAppDetailSetting();
                            finish();
                        }
                    }

                    @Override
                    public void onGranted() {
                    }
                });
                return false;
            } else {
                toggleTalk();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            toggleTalk();
            return true;
        }
        // Other actions, such as move or cancel, go to the activity's own onTouchEvent.
        return super.onTouchEvent(event);
    }

    /**
     * The label uses the whole-number part of the rate, so 1.0 shows 1X, 2.0 shows 2X and 4.0
     * shows 4X. The speed popup compares against these labels to skip the rate already chosen.
     */
    private void setPlaybackRate(float rate) {
        if (videoView != null) {
            videoView.setRate(rate);
        }
        speedText.setText((int) (rate) + "X");
    }

    /**
     * Runs after layout through getRootView().post in initView, so the measured sizes are set. In
     * portrait the resize choices are hidden only when height over width is exactly 16/9. A 1080 x
     * 1920 root hides them and a 1080 x 2340 root shows them. In landscape nothing changes.
     */
    private void adjustAspectRatio() {
        int width = getRootView().getMeasuredWidth();
        int height = getRootView().getMeasuredHeight();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            double ratio = (double) height / width;
        try {
                if (ratio == 16 / 9.0) {
                    adapterGroup.setVisibility(View.GONE);
                } else {
                    adapterGroup.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows or hides the progress panel; showing it also hides the retry timeline. The hint text
     * appears only in live mode and only for non-empty text, so replay shows the panel without
     * text.
     */
    private void updateStatusPanel(boolean visible, String text) {
        if (visible) {
            layoutTimeline.setVisibility(View.GONE);
            if (progressLayout.getVisibility() != View.VISIBLE)
                progressLayout.setVisibility(View.VISIBLE);
            if (viewMode == 0) {
                if (TextUtils.isEmpty(text)) {
                    progressHintText.setVisibility(View.GONE);
                } else {
                    progressHintText.setVisibility(View.VISIBLE);
                    progressHintText.setText(text);
                }
            } else {
                progressHintText.setVisibility(View.GONE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On Android 6 and above the status bar gets dark icons. Below that, mode stays 0, which
     * clears all system UI flags.
     */
    private void setLightStatusBar() {
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mode = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(mode);
    }

    /**
     * Clears the overlay state and the progress panel. It is run 5 s after the poor-network hint
     * and by checkPlayStateRunnable.
     */
    private void resetPlayState() {
        switchViewStateAsync(0);
        updateStatusPanel(false, null);
    }

    /**
     * Builds the offline-help dialog once and reuses it. Its close button goes through
     * closeClickListener.
     */
    private void showOfflineDialog() {
        if (closableDialog == null) {
            closableDialog = new CustomDialog.ActionDialogBuilder(this)
                    .setCancelable(false)
                    .setLayout(R.layout.dialog_offline)
                    .setWidth(327)
                    .setViewClickListener(R.id.iv_close, closeClickListener)
                    .build();
        }
        if (!closableDialog.isShowing()) {
            closableDialog.show();
        }
    }

    /**
     * Every overlay is hidden first; then only those for the current mode and orientation become
     * visible with a 200 ms fade. Live portrait shows liveContainer. Live landscape adds the
     * fullscreen bar, the top bar and, for PTZ cameras, the direction pad. Replay shows
     * controlLayout, plus the replay top bar and the top bar in landscape. isLoading true also
     * starts the animation at once.
     */
    private void fadeInControls(boolean isLoading) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        List<View> views = new ArrayList<>();
        liveContainer.setVisibility(View.GONE);
        liveFullscreenLayout.setVisibility(View.GONE);
        liveTopLayout.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        layoutTopBarReplay.setVisibility(View.GONE);
        directionLayout.setVisibility(View.GONE);
        if (viewMode == 0) {
            views.add(liveContainer);
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                views.add(liveFullscreenLayout);
                views.add(liveTopLayout);
                if (camera != null && camera.hasPtz()) {
                    views.add(directionLayout);
                }
            }
        } else if (viewMode == 1) {
            views.add(controlLayout);
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                views.add(layoutTopBarReplay);
                views.add(liveTopLayout);
            }
        }
        for (View view : views) {
            view.setAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
        if (isLoading) animation.start();
    }

    /**
     * true, or false on a camera with remote TF support, shows the timeline and resets replay to
     * today through resetToDefault, which loads dates. Otherwise only the not-on-LAN panel stays
     * visible.
     */
    private void updateStoragePanels(boolean showTimeline) {
        if(showTimeline){
            cloudPanel.setVisibility(View.VISIBLE);
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.GONE);
            cloudEmptyLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
            resetToDefault();
        }else if (camera.isSupportRemoteTf()) {
            cloudPanel.setVisibility(View.VISIBLE);
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.GONE);
            cloudEmptyLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
            resetToDefault();
        } else {
            cloudPanel.setVisibility(View.GONE);
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.VISIBLE);
            cloudEmptyLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true posts a hide 5 s later without clearing anything already queued. false clears the
     * queue, so overlays stay until something posts 11 again.
     */
    private void scheduleAutoHide(boolean immediate) {
        if (immediate) {
            keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
        } else {
            keepAliveHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Built once. Close finishes the screen, and refresh calls refreshDeviceStatus, which shows
     * this dialog again when the device still does not come back.
     */
    private void showMoreDialog() {
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog2(this);
            loadingDialog2.setMenuListener(new LoadingDialog2.MenuListener() {

                @Override
                public void onClose() {
                    finish();
                }

                @Override
                public void onRefresh() {
                    refreshDeviceStatus();
                }
            });
        }
        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
    }

    /**
     * Runs on the UI thread from onConnectFail. In live mode it shows the error code in brackets
     * after the failure text and switches to the failed state with the retry timeline. It also
     * stops talk and recording. In replay the failure is ignored.
     */
    private void onPlayFailed(String id, int error) {
        if (isDestroyed()) {
            return;
        }

        if (viewMode == 0 && !isDestroyed()) {
            Logger.log("CameraChannelHelper", "-----PlayFail--new--deviceId:" + id + "\t" + "resultCode:" + error);
            ToastUtils.show(getResources().getString(R.string.play_connected_failed) + "(" + error  + ")");
            switchViewStateAsync(3);
            stopTalkIfTalking();
            stopVideoRecord(false,false);
        }
    }

    /**
     * Shows at most one snackbar per 1500 ms. Calls at 0, 1000 and 1600 ms show the first and the
     * third; the second is dropped.
     */
    private void showTip(String message) {
        if (System.currentTimeMillis() - lastRecordTime > 1500) {
            ToastUtils.showSnackbar(getRootView(), message);
            lastRecordTime = System.currentTimeMillis();
        }
    }

    /**
     * Solve dialog, built once and closed through dismissPrimaryDialog.
     */
    private void showSolveDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CustomDialog.ActionDialogBuilder(this)
                    .setCancelable(false)
                    .setLayout(R.layout.dialog_solve)
                    .setWidth(327)
                    .setViewClickListener(R.id.iv_close, view -> dismissPrimaryDialog(view))
                    .build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Runs on the UI thread from onConnectSuccess and acts only in live mode. It stores the
     * connect type in retryCount (2 for types 1 and 2, otherwise 0), resets the player and reads
     * the camera again. Private-live cameras play over the session at once through
     * prepareAndPlay(null); other cameras connect through LiveStreamConnector in startPlay(id).
     */
    private void onConnectType(int type, String id) {
        pendingAction = 0;
        if (isDestroyed()) {
            return;
        }
        if (viewMode == 0) {
            retryCount = (type == 1 || type == 2) ? 2 : 0;
            this.videoView.resetPlayer();
            // An empty id leaves the player reset with nothing started.
            if (TextUtils.isEmpty(id)) return;
            camera = MainApplication.getInstance().getDeviceCache().get(id);
            if (camera != null &&
                    (camera.capability != null && camera.capability.isSupportPrivateLive())
            ) {
                Logger.log("CameraChannelHelper", "-----Play--new--deviceId:" + id + "\t" + "connectType:" + type);
                prepareAndPlay(null);
            } else {
                startPlay(id);
            }
        }
    }

    /**
     * Timeline help dialog, built once and closed through dismissSecondaryDialog.
     */
    private void showTimelineHelpDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CustomDialog.ActionDialogBuilder(this)
                    .setCancelable(false)
                    .setLayout(R.layout.dialog_timeline_help)
                    .setWidth(327)
                    .setViewClickListener(R.id.iv_close, view -> dismissSecondaryDialog(view))
                    .build();
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }
    /**
     * Lists the camera's stream qualities except the current one. Row i of the five-row layout
     * stands for the i-th key of the capability map, in insertion order; rows past the key count
     * keep the layout's own visibility. Keys sd, hd and fhd get translated labels, 2k keeps its
     * literal text, and any other key gets the SD label.
     */
    private void showQualityMenu(View anchorView) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_quality_vertical, null);
        final List<LinearLayout> qualityViews = new ArrayList<>();
        final List<TextView> qualityNames = new ArrayList<>();
        qualityViews.add((LinearLayout) contentView.findViewById(R.id.quality_1));
        qualityViews.add((LinearLayout) contentView.findViewById(R.id.quality_2));
        qualityViews.add((LinearLayout) contentView.findViewById(R.id.quality_3));
        qualityViews.add((LinearLayout) contentView.findViewById(R.id.quality_4));
        qualityViews.add((LinearLayout) contentView.findViewById(R.id.quality_5));
        qualityNames.add((TextView) contentView.findViewById(R.id.tv_quality_1));
        qualityNames.add((TextView) contentView.findViewById(R.id.tv_quality_2));
        qualityNames.add((TextView) contentView.findViewById(R.id.tv_quality_3));
        qualityNames.add((TextView) contentView.findViewById(R.id.tv_quality_4));
        qualityNames.add((TextView) contentView.findViewById(R.id.tv_quality_5));
        // The layout is inflated before the capability checks, so a camera without capability or
        // without qualities gets no popup at all.
        CapabilityBean capBean = camera.capability;
        if (capBean == null) return;
        LinkedHashMap videoMap = capBean.getVideoQualities();
        if (videoMap == null) return;
        final List<String> keys = new ArrayList<>(videoMap.keySet());
        for (int i = 0; i < keys.size(); i++) {
            // A row is hidden when its stream value equals liveConfig.streamIndex, so the menu
            // only offers a change.
            if (liveConfig.streamIndex == (int) videoMap.get(keys.get(i))) {
                qualityViews.get(i).setVisibility(View.GONE);
            } else {
                qualityViews.get(i).setVisibility(View.VISIBLE);
                String qualityName = getResources().getString(R.string.play_quality_sd);
                if (camera != null) {
                    String key = keys.get(i);
                    if (!TextUtils.isEmpty(key)) {
                        if (TextUtils.equals("sd", key.toLowerCase())) {
                            qualityName = getResources().getString(R.string.play_quality_sd);
                        } else if (TextUtils.equals("hd", key.toLowerCase())) {
                            qualityName = getResources().getString(R.string.play_quality_hd);
                        } else if (TextUtils.equals("fhd", key.toLowerCase())) {
                            qualityName = getResources().getString(R.string.play_quality_fhd);
                        } else if (TextUtils.equals("2k", key.toLowerCase())) {
                            qualityName = "2k";
                        }
                    }
                }
                qualityNames.get(i).setText(qualityName);
                int index = i;
                qualityViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking the current stream, or tapping while the player state is 1, only
                        // closes the popup.
                        if (liveConfig.streamIndex == (int) videoMap.get(keys.get(index))) {
                            qualityPopup.dismiss();
                            return;
                        }
                        if (videoView.getPlayerState() == 1) {
                            qualityPopup.dismiss();
                            return;
                        }
                        // When nothing is playing, only the label (showing the raw key) and
                        // streamIndex change, and nothing is stored. Later playback reads the new
                        // streamIndex from liveConfig.
                        if (videoView == null || !videoView.isPlaying()) {
                            qualityText.setText(keys.get(index));
                            liveConfig.streamIndex = (int) videoMap.get(keys.get(index));
                            qualityPopup.dismiss();
                            return;
                        } else {
                            // While playing, the choice is stored under DEVICE_QUALITY_ with the
                            // account id and device id. The translated label is shown and
                            // switchStreamQuality applies the change.
                            PreferenceStore.getInstance(DeviceDetailActivity.this, "DEVICE")
                                    .put(String.format("DEVICE_QUALITY_%1$s_%2$s", AccountManager.getInstance().getAccountId(), camera.deviceId),
                                            videoMap.get(keys.get(index)));
                            String selectedName = getResources().getString(R.string.play_quality_sd);
                            if (camera != null) {
                                String key = keys.get(index);
                                if (!TextUtils.isEmpty(key)) {
                                    if (TextUtils.equals("sd", key.toLowerCase())) {
                                        selectedName = getResources().getString(R.string.play_quality_sd);
                                    } else if (TextUtils.equals("hd", key.toLowerCase())) {
                                        selectedName = getResources().getString(R.string.play_quality_hd);
                                    } else if (TextUtils.equals("fhd", key.toLowerCase())) {
                                        selectedName = getResources().getString(R.string.play_quality_fhd);
                                    } else if (TextUtils.equals("2k", key.toLowerCase())) {
                                        selectedName = "2k";
                                    }
                                }
                            }
                            qualityText.setText(selectedName);
                            liveConfig.streamIndex = (int) videoMap.get(keys.get(index));
                            switchStreamQuality();
                            qualityPopup.dismiss();
                        }

                    }
                });
            }
        }

        // The popup is as wide as its anchor and not focusable yet; focus is set around the show
        // call below.
        qualityPopup = new PopupWindow(contentView,
                anchorView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        qualityPopup.setBackgroundDrawable(new BitmapDrawable());
        qualityPopup.setOutsideTouchable(true);
        // Dismissing re-arms the 5 s auto-hide, which the tap that opened the popup had cleared
        // through scheduleAutoHide(false).
        qualityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
            }
        });
        // A lift whose point lies outside the content's global visible rect dismisses the popup.
        // Every touch is consumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Rect rect = new Rect();
                    contentView.getGlobalVisibleRect(rect);
                    if (event.getAction() == MotionEvent.ACTION_UP && !rect.contains((int) event.getX(), (int) event.getY())) {
                        qualityPopup.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // In landscape the popup is shown while not focusable and gets the immersive flags on its
        // content view, and only then becomes focusable through update(). Portrait shows it
        // focusable at once.
        if (!qualityPopup.isShowing()) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                qualityPopup.setFocusable(false);
                qualityPopup.update();
                // The y offset lifts the popup above its anchor: -(anchor height + 10 dp) x
                // (qualities - 1) - anchor height. With a 100 px anchor, 10 dp as 30 px and 3
                // qualities, that gives -(130 x 2) - 100 = -360 px.
                qualityPopup.showAsDropDown(anchorView, 0, -(anchorView.getMeasuredHeight() + DisplayUtils.dpToPx(this, 10)) * (videoMap.size() - 1) - anchorView.getMeasuredHeight());
                setImmersiveMode(qualityPopup.getContentView());
                qualityPopup.setFocusable(true);
                qualityPopup.update();
            } else {
                qualityPopup.setFocusable(true);
                qualityPopup.showAsDropDown(anchorView, 0, -(anchorView.getMeasuredHeight() + DisplayUtils.dpToPx(this, 10)) * (videoMap.size() - 1) - anchorView.getMeasuredHeight());
            }
        }
    }

    // Closes the channel and shows the failed state once this device has reported more than three errors.
    private void onRepeatedError(String id) {
        if (isDestroyed()) {
            return;
        }
        if (deviceId.equals(id)) {
            // Post-increment compares the count before adding one. Calls that see 0, 1, 2 and 3
            // pass, and the fifth call (seeing 4) closes the session. The reset to 0 happens only
            // in live mode, so in replay the count keeps rising.
            if(pendingAction++ > 3) {
                if (viewMode == 0 && !isDestroyed()) {
                    pendingAction = 0;
                    MainApplication.getInstance().getSessionManager().disconnect(id, true);
                    switchViewStateAsync(3);
                    stopTalkIfTalking();
                    stopVideoRecord(false,false);
                }
            }
        }
    }

    /**
     * Speed menu with 1X, 2X and 4X rows; the row for the current rate is hidden. Choosing the
     * rate already shown on speedText does nothing and leaves the popup open. The y offset uses a
     * fixed factor of 2 for the two visible rows, in the same formula as the quality menu.
     */
    private void showSpeedPopup(View anchorView)
    {
        final View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_speed_vertical, null);

        // hide the option for the current rate
        if ((int)videoView.getRate() == 1)
        {
            popupView.findViewById(R.id.ll_speed_1).setVisibility(View.GONE);
        }
        else if ((int)videoView.getRate() == 2)
        {
            popupView.findViewById(R.id.ll_speed_2).setVisibility(View.GONE);
        }
        else if ((int)videoView.getRate() == 4)
        {
            popupView.findViewById(R.id.ll_speed_4).setVisibility(View.GONE);
        }

        speedPopup = new PopupWindow(popupView, anchorView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        speedPopup.setBackgroundDrawable(new BitmapDrawable());
        speedPopup.setOutsideTouchable(true);

        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
            }
        });

        popupView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    Rect r = new Rect();
                    popupView.getGlobalVisibleRect(r);
                    if (event.getAction() == MotionEvent.ACTION_UP && (!r.contains((int) event.getX(), (int) event.getY())))
                    {
                        {
                            speedPopup.dismiss();
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                return true;
            }
        });

        popupView.findViewById(R.id.ll_speed_1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String currentText = speedText.getText().toString();
                if (!TextUtils.equals(currentText, "1X"))
                {
                    speedPopup.dismiss();
                    setPlaybackRate(1.0f);
                }
            }
        });

        popupView.findViewById(R.id.ll_speed_2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String currentText = speedText.getText().toString();
                if (!TextUtils.equals(currentText, "2X"))
                {
                    speedPopup.dismiss();
                    setPlaybackRate(2.0f);
                }
            }
        });

        popupView.findViewById(R.id.ll_speed_4).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String currentText = speedText.getText().toString();
                if (!TextUtils.equals(currentText, "4X"))
                {
                    speedPopup.dismiss();
                    setPlaybackRate(4.0f);
                }
            }
        });

        if (!speedPopup.isShowing())
        {
            {
                if(orientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                {
                    //popup with immersive mode
                    speedPopup.setFocusable(false);
                    speedPopup.update();
                    speedPopup.showAsDropDown(anchorView, 0,
                            -(anchorView.getMeasuredHeight() + DisplayUtils.dpToPx(this, 10)) * 2- anchorView.getMeasuredHeight());
                    setImmersiveMode(speedPopup.getContentView());
                    speedPopup.setFocusable(true);
                    speedPopup.update();
                }
                else
                {
                    //default popup
                    speedPopup.setFocusable(true);
                    speedPopup.showAsDropDown(anchorView, 0,
                            -(anchorView.getMeasuredHeight() + DisplayUtils.dpToPx(this, 10)) * 2- anchorView.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * Builds the light-mode popup. liveConfig.lightMode holds the current mode here, as 0, 1
     * or 2. The chosen mode is written back to it and sent through setWhiteLight.
     */
    private void showLightModePopup(View anchorView)
    {
        final View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_quality_vertical, null);

        // Reuses the quality layout and the qualityPopup field. Only the first three rows get
        // labels; rows 4 and 5 keep the layout's own visibility.
        final List<LinearLayout> qualityLayouts = new ArrayList<>();
        final List<TextView> qualityTexts = new ArrayList<>();

        qualityLayouts.add((LinearLayout) popupView.findViewById(R.id.quality_1));
        qualityLayouts.add((LinearLayout) popupView.findViewById(R.id.quality_2));
        qualityLayouts.add((LinearLayout) popupView.findViewById(R.id.quality_3));
        qualityLayouts.add((LinearLayout) popupView.findViewById(R.id.quality_4));
        qualityLayouts.add((LinearLayout) popupView.findViewById(R.id.quality_5));

        qualityTexts.add((TextView) popupView.findViewById(R.id.tv_quality_1));
        qualityTexts.add((TextView) popupView.findViewById(R.id.tv_quality_2));
        qualityTexts.add((TextView) popupView.findViewById(R.id.tv_quality_3));
        qualityTexts.add((TextView) popupView.findViewById(R.id.tv_quality_4));
        qualityTexts.add((TextView) popupView.findViewById(R.id.tv_quality_5));

        if (camera.capability == null)
        {
            return;
        }

        // The translated labels are the map keys, in close, open, auto order, so row 0 is mode 0,
        // row 1 is mode 1 and row 2 is mode 2.
        final LinkedHashMap<String, Integer> modes = new LinkedHashMap<>();
        modes.put(getResources().getString(R.string.play_lightmode_close), 0);
        modes.put(getResources().getString(R.string.play_lightmode_open), 1);
        modes.put(getResources().getString(R.string.play_lightmode_auto), 2);

        final List<String> labels = new ArrayList<>(modes.keySet());
        for (int i = 0; i < labels.size(); i++)
        {
            if (liveConfig.lightMode == modes.get(labels.get(i)).intValue())
            {
                qualityLayouts.get(i).setVisibility(View.GONE);
            }
            else
            {
                qualityLayouts.get(i).setVisibility(View.VISIBLE);

                String currentText = labels.get(i);
                qualityTexts.get(i).setText(currentText);

                final int index = i;
                qualityLayouts.get(i).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Picking the current mode only closes the popup. Otherwise the label and
                        // liveConfig.lightMode change before the request is sent.
                        if ((liveConfig.lightMode == modes.get(labels.get(index)).intValue()))
                        {
                            qualityPopup.dismiss();
                            return;
                        }
                        String currentText = labels.get(index);
                        lightModeText.setText(currentText);
                        liveConfig.lightMode = modes.get(labels.get(index));
                        qualityPopup.dismiss();
                        setWhiteLight(liveConfig.lightMode);
                    }
                });
            }
        }

        qualityPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        qualityPopup.setBackgroundDrawable(new BitmapDrawable());
        qualityPopup.setOutsideTouchable(true);

        qualityPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
            }
        });

        popupView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    Rect r = new Rect();
                    popupView.getGlobalVisibleRect(r);
                    if (event.getAction() == MotionEvent.ACTION_UP && (!r.contains((int) event.getX(), (int) event.getY())))
                    {
                        {
                            qualityPopup.dismiss();
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                return true;
            }
        });

        if (!qualityPopup.isShowing())
        {
            {
                if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                {
                    //popup with immersive mode
                    qualityPopup.setFocusable(false);
                    qualityPopup.update();
                    // Same offset formula as the quality menu; with three modes the factor is 2.
                    qualityPopup.showAsDropDown(anchorView, 0,
                            -(anchorView.getMeasuredHeight() + DisplayUtils.dpToPx(this, 10)) * (modes.size() - 1) - anchorView.getMeasuredHeight());
                    setImmersiveMode(qualityPopup.getContentView());
                    qualityPopup.setFocusable(true);
                    qualityPopup.update();
                }
                else
                {
                    //default popup
                    qualityPopup.setFocusable(true);
                    qualityPopup.showAsDropDown(anchorView, 0,
                            -(anchorView.getMeasuredHeight() + DisplayUtils.dpToPx(this, 10)) * (modes.size() - 1) - anchorView.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * Plays a shrinking copy of a saved picture over the video. The ImageView is added to
     * videoContainer, taking the visible rect's right edge as width and its height as height. It
     * then scales from full size to 0 around its top-left corner over 700 ms.
     */
    private void showSnapshotAnimation(String path)
    {
        final ImageView snapshotView = new ImageView(this);
        snapshotView.setImageBitmap(BitmapFactory.decodeFile(path));
        Rect bounds = new Rect();
        videoContainer.getGlobalVisibleRect(bounds);
        DragLayout.DragLayoutParams params = new DragLayout.DragLayoutParams(bounds.right, bounds.bottom - bounds.top);
        videoContainer.addView(snapshotView, params);
        AnimationSet animationSet = new AnimationSet(true);
        //define scale animation
        animationSet.addAnimation(new ScaleAnimation(1, 0, 1, 0, 0, 0));
        //define interpolation
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animationSet.setDuration(700);
        animationSet.setFillBefore(true);
        animationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Removal is posted rather than done inside the end callback, which runs while the
                // container is drawing its children.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        videoContainer.removeView(snapshotView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        snapshotView.startAnimation(animationSet);
    }

    /**
     * Schedules the next device-info poll 5 s later. A destroyed screen drops it. A paused one
     * only sets pollDeferred, and onResume then sends message 20 after 5 s.
     */
    private void queueDeviceInfoRetry(Message retry) {
        if (isDestroyed()) {
            return;
        }
        if (pollPaused) {
            pollDeferred = true;
            return;
        }
        deviceInfoHandler.sendMessageDelayed(retry, 5000L);
    }

    /**
     * Runs on a background thread started in onDestroy.
     */
    private void releaseDeviceSession()
    {
        LocalRelayHelper.INSTANCE.deinitIfUnused(deviceId);
    }

    /**
     * Captures the current frame at the video's own size into the view-angle directory and uploads
     * it as the cam-viewangle image. Older files there are deleted first. The upload goes ahead
     * only when exactly one file is in the directory after the capture. It sends ViewAngle.jpg
     * from that directory after BitmapUtil.prepareSnapshot runs for the device, and success
     * refreshes the preset list in controlView.
     */
    private void takeSnapshotAndUpload() {
        //delete all irrelevant snapshot files
        File snapshotDir = new File(MainApplication.storageManager.getViewAngleDirectory(liveConfig.deviceId));
        if (!snapshotDir.exists()) {
            snapshotDir.mkdirs();
        }
        if (snapshotDir.length() > 0) {
            File[] files = snapshotDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

        //take screenshot
        boolean snapshotTaken = videoView.getCustomMedia()
                .takeSnapShot(MainApplication.storageManager.getViewAngleDirectory(liveConfig.deviceId),videoView.getmVideoWidth(), videoView.getmVideoHeight());

        if (snapshotTaken) {
            //upload view angle
            File[] files = snapshotDir.listFiles();
            // Any other file count after the capture skips the upload without a message.
            if (files.length == 1) {
                try {
                    BitmapUtil.prepareSnapshot(liveConfig.deviceId);
                    loadingManager.show("SNAP_VIEW_UPLOAD_WAIT", this);
                    //upload view angle file
                    cameraApi.uploadImage(deviceId,
                            MainApplication.storageManager.getViewAngleDirectory(liveConfig.deviceId) + "ViewAngle.jpg",
                            "cam-viewangle",
                            new ResultCallback<Object>() {

                                @Override
                                public void onFail(final int errCode, final String errMsg) {
                                    //dismiss loading process
                                    loadingManager.dismiss("SNAP_VIEW_UPLOAD_WAIT", 0);
                                    // Every upload failure shows the timeout message, whatever the
                                    // error code.
                                    ToastUtils.showSnackbar(getRootView(), R.string.http_time_out);
                                }

                                @Override
                                public void onSuccess(Object t) {
                                    //dismiss loading process
                                    loadingManager.dismiss("SNAP_VIEW_UPLOAD_WAIT", 0);
                                    //upload view angle success
                                    controlView.refreshPosition();
                                    ToastUtils.showSnackbar(getRootView(), R.string.play_position_save_success);
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.d(logTag, "screenshot failure");
        }
    }

    /**
     * The 700 ms variant, used by the mute, speed and recording taps.
     */
    private boolean isOperationThrottled() {
        return isOperationThrottledWithin(false, 700);
    }

    /**
     * Saves a 1920 x 1080 frame into the account's image directory and animates the newest file
     * there. It also returns true after showing the not-playing tip; only a failed capture returns
     * false.
     */
    private boolean takeScreenshot()
    {
        File snapshotDir = new File(MainApplication.storageManager.getImageDirectory(AccountHelper.getInstance().getAccountId()));
        if (!snapshotDir.exists())
        {
            snapshotDir.mkdirs();
        }
        if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING)
        {
            ToastUtils.showSnackbar(getRootView(), R.string.play_first_tips);
            return true;
        }
        boolean snapshotTaken = videoView.getCustomMedia()
                .takeSnapShot(MainApplication.storageManager.getImageDirectory(AccountHelper.getInstance().getAccountId()), 1920, 1080);
        if (snapshotTaken)
        {
            Logger.d(logTag, "screenshot success");
            showSnapshotAnimation(findLatestFile(MainApplication.storageManager.getImageDirectory(AccountHelper.getInstance().getAccountId())));
        } else
        {
            Logger.d(logTag, "screenshot failure");
            return false;
        }

        return true;
    }

    /**
     * Gate for user actions. When the player is not playing, the action is always blocked with a
     * tip, even with forceExecute. Otherwise a call within intervalMillis of the last accepted
     * action is blocked, and an accepted one stamps lastActionTime; forceExecute skips both. For
     * example, a snapshot at 0 ms (2000 ms window) followed by a recording tap at 500 ms (700 ms
     * window) is refused, since 500 < 700.
     */
    private boolean isOperationThrottledWithin(boolean forceExecute, int intervalMillis)
    {
        if (!videoView.isPlaying())
        {
            ToastUtils.showSnackbar(getRootView(), R.string.play_msg_not_play);
            return true;
        }
        if (!forceExecute && (System.currentTimeMillis() - lastActionTime < intervalMillis))
        {
            ToastUtils.showSnackbar(getRootView(), R.string.play_msg_operation_frequent);
            return true;
        }
        if (!forceExecute)
        {
            lastActionTime = System.currentTimeMillis();
        }
        return false;
    }

    /**
     * Switches the player to liveConfig.streamIndex, then starts audioStarter 500 ms later;
     * audioStarter retries until the stream can play audio.
     */
    private void resumePlayback() {
        videoView.switchStream(liveConfig.streamIndex);
        resumeHandler.postDelayed(audioStarter, 500);
    }

    /**
     * Starts or stops talking, but only when a media object exists, onlineStatus is 2 and the
     * player is playing; otherwise the tap is ignored without a tip. The icons and isTalking
     * change at once, while the media calls run on new threads, off the UI thread. Starting sets
     * SetRealTimeTalkFlag(0) first.
     */
    private void toggleTalk()
    {
        if(null == videoView.getCustomMedia())
        {
            return;
        }

        if (camera.onlineStatus != 2 )
        {
            return;
        }
        if (videoView.getPlayerState() != CustomMedia.STATE_PLAYING)
        {
            return;
        }
        if (isTalking)
        {
            speakHintLayout.setVisibility(View.GONE);
            ivTouchArea.setImageResource(R.mipmap.ic_microphone_dark);
            fullscreenSpeakImage.setImageResource(R.mipmap.ic_microphone_dark);
            isTalking = false;
            new Thread(() -> stopTalk()).start();
        }
        else
        {
            speakHintLayout.setVisibility(View.VISIBLE);
            videoView.getCustomMedia().SetRealTimeTalkFlag(0);
            ivTouchArea.setImageResource(R.mipmap.ic_microphone_color);
            fullscreenSpeakImage.setImageResource(R.mipmap.ic_microphone_color);
            isTalking = true;
            new Thread(() -> startTalk()).start();
        }
    }

    /**
     * Deletes every group touching the chosen range in one request, from the first match to the
     * last. A group matches when it ends at or after lastPlayTime and starts at or before
     * lastRefreshTime. Because the list is sorted, groupB is the earliest match and groupE the
     * latest. A range spanning two days is refused.
     */
    private void deleteGroupsInRange()
    {
        if (groupInfoList != null && groupInfoList.size() > 0)
        {
            long tsStart, tsEnd;
            boolean start = false;
            GroupListBean.GroupInfo groupB = null;
            GroupListBean.GroupInfo groupE = null;
            for (GroupListBean.GroupInfo groupInfo : groupInfoList)
            {
                tsStart = groupInfo.tsStart;
                tsEnd = groupInfo.tsEnd;
                // With groups 10:00-10:05, 10:10-10:20 and 11:00-11:30 and a range of 10:03-10:15,
                // groupB is the first group and groupE the second.
                if (tsEnd >= lastPlayTime && tsStart <= lastRefreshTime)
                {
                    if (!start)
                    {
                        start = true;
                        groupB = groupInfo;
                    }
                    groupE = groupInfo;
                }
            }
            if(groupB != null)
            {
                if(!TimeUtils.isSameDay(groupB.tsStart, groupE.tsEnd))
                {
                    ToastUtils.showSnackbar(getRootView(), R.string.play_delete_too_long);
                    return;
                }
                // The loading dialog gets a 250 s timeout for this request.
                loadingManager.showWithTimeout("LOADING", this, 250 * 1000);
                String url = camera.getCloudStorUrl();
                // The TF path reaches the camera through the loopback address and the media's
                // local TF port and passes highQuality from the LAN probe. The cloud path uses the
                // camera's cloud storage URL.
                if (apiDevice instanceof CloudRecordApi)
                {
                    String ubuntu_ip = "127.0.0.1:" + ((VlcMedia)videoView.getCustomMedia()).getLocalTFPort();
                    ((CloudRecordApi) apiDevice).removeGroupRangeForCamera(ubuntu_ip,
                            deviceId, camera.accessKey, camera.getTimeConfig().getTzName(),
                            camera.getTimeConfig().getTzValue(), groupB, groupE, highQuality,
                            new ResultCallback<Object>() {
                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    loadingManager.dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showSnackbar(getRootView(), errMsg);
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    loadingManager.dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showSnackbar(getRootView(), R.string.common_success);

                                    List<android.util.Pair<Long, Long>> recordList = new ArrayList<>();
                                    for (GroupListBean.GroupInfo groupInfo : groupInfoList)
                                    {
                                        // The axis is rebuilt from groupInfoList without the
                                        // groups that straddle either end of the range or lie
                                        // strictly inside it; groupInfoList itself is left as it
                                        // was. Playback then stops and the screen returns to the
                                        // no-group state.
                                        if (!((groupInfo.tsStart < lastPlayTime && groupInfo.tsEnd > lastPlayTime) ||
                                                (groupInfo.tsStart < lastRefreshTime && groupInfo.tsEnd > lastRefreshTime) ||
                                                (groupInfo.tsStart > lastPlayTime && groupInfo.tsEnd < lastRefreshTime)))
                                        {
                                            recordList.add(new android.util.Pair<>(groupInfo.tsStart / 1000, groupInfo.tsEnd / 1000));
                                        }
                                    }
                                    replayTimeAxis.setRecordList(recordList);

                                    if (videoView != null && videoView.isPlaybackActive())
                                    {
                                        videoView.stopPlayback();
                                    }

                                    ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
                                    ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
                                    autoResume = true;
                                    playUrl= null;
                                    initialLoaded = true;
                                    coverImage.setVisibility(View.VISIBLE);
                                    coverImage.setImageResource(R.mipmap.ic_device_default);

                                }
                            });
                }
                else
                {
                    apiDevice.removeGroupRange(url,
                            deviceId, camera.accessKey, camera.getTimeConfig().getTzName(),
                            camera.getTimeConfig().getTzValue(), groupB, groupE,
                            new ResultCallback<Object>() {
                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    loadingManager.dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showSnackbar(getRootView(), errMsg);
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    loadingManager.dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showSnackbar(getRootView(), R.string.common_success);

                                    List<android.util.Pair<Long, Long>> recordList = new ArrayList<>();
                                    for (GroupListBean.GroupInfo groupInfo : groupInfoList)
                                    {
                                        if (!((groupInfo.tsStart < lastPlayTime && groupInfo.tsEnd > lastPlayTime) ||
                                                (groupInfo.tsStart < lastRefreshTime && groupInfo.tsEnd > lastRefreshTime) ||
                                                (groupInfo.tsStart > lastPlayTime && groupInfo.tsEnd < lastRefreshTime)))
                                        {
                                            recordList.add(new android.util.Pair<>(groupInfo.tsStart / 1000, groupInfo.tsEnd / 1000));
                                        }
                                    }
                                    replayTimeAxis.setRecordList(recordList);

                                    if (videoView != null && videoView.isPlaybackActive())
                                    {
                                        videoView.stopPlayback();
                                    }

                                    ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
                                    ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
                                    autoResume = true;
                                    playUrl= null;
                                    initialLoaded = true;
                                    coverImage.setVisibility(View.VISIBLE);
                                    coverImage.setImageResource(R.mipmap.ic_device_default);

                                }
                            });
                }
            } else {
                ToastUtils.showSnackbar(getRootView(), R.string.play_group_video_no_video_aera);
            }
        } else {
            ToastUtils.showSnackbar(getRootView(), R.string.play_group_video_no_video_aera);
        }
    }

    /**
     * Posts streamWatcher once. Because isSnapping stays true afterwards, later calls do nothing.
     */
    private void scheduleTransition() {
        if (!isSnapping) {
            isSnapping = true;
            handler.postDelayed(streamWatcher, 500);
        }
    }

    /**
     * Deletes the whole loaded day in one request, from the first group's start to the last
     * group's end, which relies on loadRecordList's ascending sort. Success clears the axis and
     * returns to the no-group state. Failure shows the message and returns to replay Play mode.
     */
    private void deleteDayGroups() {
        if(groupInfoList != null && groupInfoList.size() > 0){
            GroupListBean.GroupInfo begin = groupInfoList.get(0);
            GroupListBean.GroupInfo end = groupInfoList.get(groupInfoList.size() - 1);
            if(begin != null && end != null){
                LoadingDialog.getInstance().showWithTimeout("LOADING", this, 1000*250);
                String url = camera.getCloudStorUrl();
                // The TF path uses the loopback address with the local TF port and passes
                // highQuality from the LAN probe.
                if(apiDevice instanceof CloudRecordApi) {
                    url = "127.0.0.1:" + ((VlcMedia)videoView.getCustomMedia()).getLocalTFPort();
                    ((CloudRecordApi) apiDevice).removeGroupRangeForCamera(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzName(), camera.getTimeConfig().getTzValue(), begin, end, highQuality,
                            new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object object) {
                                    LoadingDialog.getInstance().dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showSnackbar(getRootView(), R.string.common_success);
                                    replayTimeAxis.setRecordList(null);
                                    if (videoView != null && videoView.isPlaying()) {
                                        videoView.stopPlay();
                                    }
                                    ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
                                    ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
                                    autoResume = true;
                                    playUrl = null;
                                    initialLoaded = true;
                                    coverImage.setVisibility(View.VISIBLE);
                                    coverImage.setImageResource(R.mipmap.ic_device_default);
                                }

                                @Override
                                public void onFail(int errorCode, String message) {
                                    LoadingDialog.getInstance().dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showSnackbar(getRootView(), message);
                                }
                            });
                }else {
                    apiDevice.removeGroupRange(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzName(), camera.getTimeConfig().getTzValue(), begin, end,
                            new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object object) {
                                    LoadingDialog.getInstance().dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showSnackbar(getRootView(), R.string.common_success);
                                    replayTimeAxis.setRecordList(null);
                                    if (videoView != null && videoView.isPlaying()) {
                                        videoView.stopPlay();
                                    }
                                    ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
                                    ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
                                    autoResume = true;
                                    playUrl = null;
                                    initialLoaded = true;
                                    coverImage.setVisibility(View.VISIBLE);
                                    coverImage.setImageResource(R.mipmap.ic_device_default);
                                }

                                @Override
                                public void onFail(int errorCode, String message) {
                                    LoadingDialog.getInstance().dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showSnackbar(getRootView(), message);
                                }
                            });
                }
            }
        }else {
            ToastUtils.showSnackbar(getRootView(), R.string.play_group_video_no_video_aera);
        }
    }

    /**
     * Runs on the thread started in prepareAndPlay. msg is the play URL or null and goes to
     * showHint; the stream switch and audio start then run on the UI thread.
     */
    private void showMessage(final String msg) {
        videoView.showHint(msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resumePlayback();
            }
        });
    }

    /**
     * Spins the refresh icon; refreshOnlineStatus clears the animation in both of its callbacks.
     */
    private void startRotateAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // 设置线性插值器，保持匀速旋转
        anim.setInterpolator(new LinearInterpolator());
        view.startAnimation(anim);
    }

    /**
     * Queues a download of the groups in the chosen range; -1 in either bound means the range was
     * over 10 minutes, and the download is refused. The file name is the first selected start
     * followed by the last selected end, with the digits run together, so 1000 and 9000 give
     * 10009000. A TF source passes mode 1 and the local port; cloud passes 0 and 0.
     */
    private void downloadGroupVideos() {
        if(lastPlayTime == -1 || lastRefreshTime == -1){
            ToastUtils.showSnackbar(getRootView(), R.string.play_download_too_long);
            return;
        }
        if(groupInfoList != null && groupInfoList.size() > 0) {
            List<GroupListBean.GroupInfo> selectList = new ArrayList<>();
            StringBuilder fileName = new StringBuilder();
            for (GroupListBean.GroupInfo groupInfo : groupInfoList) {
                // 只保留跨越起点、跨越终点或落在区间内的分组
                if(!(groupInfo.tsStart < lastPlayTime && groupInfo.tsEnd > lastPlayTime) &&
                        !(groupInfo.tsStart < lastRefreshTime && groupInfo.tsEnd > lastRefreshTime) &&
                        !(groupInfo.tsStart > lastPlayTime && groupInfo.tsEnd < lastRefreshTime)
                ){
                    continue;
                }
                // Groups without a device id get this screen's id before they are queued.
                if(TextUtils.isEmpty(groupInfo.did)){
                    groupInfo.did = deviceId;
                }
                selectList.add(groupInfo);
            }
            if(selectList.size() == 0){
                ToastUtils.showSnackbar(getRootView(), R.string.play_group_video_no_video_aera);
            }else {
                // Replay Play mode is restored after queuing, and also when nothing was selected.
                fileName.append(selectList.get(0).tsStart);
                fileName.append(selectList.get(selectList.size() - 1).tsEnd);
                if(apiDevice instanceof CloudRecordApi){
                    DownloadManager.getInstance().addTask(selectList, fileName.toString(), 1, ((VlcMedia)videoView.getCustomMedia()).getLocalTFPort());
                }else {
                    DownloadManager.getInstance().addTask(selectList, fileName.toString(), 0, 0);
                }
            }
            switchViewMode(1, 1);
        }else {
            ToastUtils.showSnackbar(getRootView(), R.string.play_group_video_no_video_aera);
        }
    }

    //停止录像
    private void stopVideoRecord(boolean cancel, boolean isSave) {
        if (!recordTimeLayout.isShown()) {
            return;
        }
        deviceSerial = takeSnapshot();
        ivVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_dark));
        controlIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_dark));
        if(recordTimer != null){
            recordTimer.cancel();
            recordTimer.purge();
        }
        recordSeconds = 0;
        Logger.d(logTag, "takeVideoRecord stop");
        recordTimeText.setText("00:00");
        recordTimeLayout.setVisibility(View.GONE);
        if(cancel){
            if(videoView.getCustomMedia() != null && videoView.getCustomMedia().isRecording()) {
                videoView.getCustomMedia().stopRecord();
                if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !TextUtils.isEmpty(deviceSerial)) {
                    if (isSave) {
                        showSnapshotAnimation(deviceSerial);
                    }
                    File file = new File(deviceSerial);
                    file.delete();
                }
            }
        }else {
            videoView.getCustomMedia().stopRecord();
        }
    }

    /**
     * Returns to portrait. It clears the immersive flags, fullscreen and keep-screen-on, and
     * restores the 48 dp top margin. It shows the middle and bottom frames again, shows the
     * overlays again and re-arms the 5 s hide.
     */
    @SuppressLint({"SourceLockedOrientationActivity"})
    private void exitFullScreen() {
        exitImmersiveMode();
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getContentView().getLayoutParams();
        params.topMargin = DisplayUtils.dpToPx(this, 48);
        cloudPanel.setVisibility(View.VISIBLE);
        // bottomLayout starts INVISIBLE, so it keeps its space. It becomes visible only for a
        // non-shared camera or after more than one error, and then only if the bar is enabled or
        // the cloud storage or delete layout is visible.
        bottomLayout.setVisibility(View.INVISIBLE);
        if(!camera.isShare() || errorCount > 1){
            if(barEnabled || downloadLayout.getVisibility() == View.VISIBLE || deleteLayout.getVisibility() == View.VISIBLE){
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        videoContainer.setVisibility(View.VISIBLE);
        keepAliveHandler.removeCallbacksAndMessages(null);
        fadeInControls(false);
        keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
        fullScreenIconLeft.setImageResource(R.mipmap.ic_full_screen_white);
        fullScreenIconRight.setImageResource(R.mipmap.ic_full_screen_white);
        bottomControlsFrame.setVisibility(View.VISIBLE);
        bottomContentFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the cover and resets focusIndex, so the next state 0 from updateOverlayState can
     * schedule a hide again.
     */
    private void hideCover() {
        coverImage.setVisibility(View.GONE);
        focusIndex = 0;
    }

    /**
     * Adds the replay time since startTime to replayDurationMs and zeroes startTime. With
     * startTime 1000 and now 61000, 60000 ms are added. A second call before the next
     * onLoadComplet adds nothing, which matters because onEnd reaches this method twice.
     */
    private void accumulatePlayTime() {
        if(viewMode == 1){
            if(startTime > 0){
                lastEventTime = System.currentTimeMillis();
                replayDurationMs += lastEventTime - startTime;
                startTime = 0;
                Logger.i(logTag, "durationTime: "+ replayDurationMs);
            }
        }
    }

    private void updateTfcardStatus() {
        playMode = 3;
        // Replacing apiDevice with a CloudRecordApi sends later calls in deleteDayGroups,
        // loadCloudDates and downloadGroupVideos down their local-port branch. Setting playMode to
        // 3 also makes updateCloudPlanView a no-op, because that method only acts when playMode is
        // 2.
        apiDevice = new CloudRecordApi(this);
        // Status 1, 4, 5 and 6 each show their own TF hint (not inserted, deleting, formatting,
        // file system not supported). Status 2 probes the LAN first. Any other status, or an
        // absent camera or tfcardConfig, shows the unusual hint.
        if(camera != null && camera.tfcardConfig != null){
            switch (camera.tfcardConfig.status) {
                case 1:
                    cloudPanel.setVisibility(View.GONE);
                    tfEmptyLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_not_inserted);
                    tfNotLanLayout.setVisibility(View.GONE);
                    cloudEmptyLayout.setVisibility(View.GONE);
                    cloudNotJoinLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    // The probe answers only while the screen is still in TF replay. A reachable
                    // camera shows the timeline; an unreachable one leaves the decision to the
                    // camera's remote-TF support.
                    probeLanAccess((res) -> {
                        if(res) {
                            updateStoragePanels(true);
                        }else {
                            updateStoragePanels(false);
                        }
                    });
                    break;
                case 4:
                    cloudPanel.setVisibility(View.GONE);
                    tfEmptyLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_deleting);
                    tfNotLanLayout.setVisibility(View.GONE);
                    cloudEmptyLayout.setVisibility(View.GONE);
                    cloudNotJoinLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    cloudPanel.setVisibility(View.GONE);
                    tfEmptyLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_formating);
                    tfNotLanLayout.setVisibility(View.GONE);
                    cloudEmptyLayout.setVisibility(View.GONE);
                    cloudNotJoinLayout.setVisibility(View.GONE);
                    break;
                case 6:
                    cloudPanel.setVisibility(View.GONE);
                    tfEmptyLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_file_system_not_supported);
                    tfNotLanLayout.setVisibility(View.GONE);
                    cloudEmptyLayout.setVisibility(View.GONE);
                    cloudNotJoinLayout.setVisibility(View.GONE);
                    break;
                default:
                    cloudPanel.setVisibility(View.GONE);
                    tfEmptyLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_unusual);
                    tfNotLanLayout.setVisibility(View.GONE);
                    cloudEmptyLayout.setVisibility(View.GONE);
                    cloudNotJoinLayout.setVisibility(View.GONE);
                    break;
            }
        }else {
            cloudPanel.setVisibility(View.GONE);
            tfEmptyLayout.setVisibility(View.VISIBLE);
            hintText.setText(R.string.play_TFCard_unusual);
            tfNotLanLayout.setVisibility(View.GONE);
            cloudEmptyLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to landscape fullscreen with immersive system UI and keep-screen-on. It drops the
     * top margin and hides the bottom bar and the middle and bottom frames. It then shows the
     * overlays again with a 5 s hide.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void enterFullScreen() {
        setImmersiveMode(getWindow().getDecorView());
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getContentView().getLayoutParams();
        params.topMargin = 0;
        cloudPanel.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        videoContainer.setVisibility(View.VISIBLE);
        keepAliveHandler.removeCallbacksAndMessages(null);
        fadeInControls(false);
        keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
        fullScreenIconLeft.setImageResource(R.mipmap.ic_small_screen_white);
        fullScreenIconRight.setImageResource(R.mipmap.ic_small_screen_white);
        bottomControlsFrame.setVisibility(View.GONE);
        bottomContentFrame.setVisibility(View.GONE);
    }

    //信号状态变化 更新封面和浮层
    private void updateOverlayState(int state) {
        // State 0, sent when playback shows, hides the cover 600 ms later; focusIndex allows only
        // one pending hide until hideCover runs. States 0 and 2 hide the retry timeline. State 3,
        // sent on connection failure, shows the timeline and drops the cover. Other states change
        // nothing.
        if (state == 0) {
            if (focusIndex == 0) {
                uiHandler.postDelayed(() -> hideCover(), 600);
                focusIndex++;
            }
            layoutTimeline.setVisibility(View.GONE);
        } else if(state == 2) {
            layoutTimeline.setVisibility(View.GONE);
            updateStatusPanel(false, null);
        }else if(state == 3){
            coverImage.setVisibility(View.GONE);
            layoutTimeline.setVisibility(View.VISIBLE);
            updateStatusPanel(false, null);
        }
    }

    private void updateDurationText() {
        if(replayDurationMs > 0){
            // replayDurationMs holds milliseconds and is divided by 1000 here. For example,
            // 150000 becomes 150.0. Nothing is logged while the total is 0, and the total is not
            // reset by this method.
            String text = EventTracker.durationBucket((float) (replayDurationMs * 1.0 / 1000));
            EventTracker.getInstance(this)
                    .logClickEvent(EventTracker.cloudReplayDurationTime, text);
        }
    }

    /**
     * Loads the recording dates, then today's groups. The loading dialog is shown only if it is
     * not already up, and loadRecordList's callbacks or this method's failure branch close it. The
     * TF path reaches the camera through the loopback address and the local TF port.
     */
    private void loadCloudDates() {
        if (!loadingManager.contains("LOADING") || !loadingManager.getDialog("LOADING").isShowing()) {
            loadingManager.showWithTimeout("LOADING", this, 1000*250);
        }
        String url = camera.getCloudStorUrl();
        if(apiDevice instanceof CloudRecordApi){
            url = "127.0.0.1:" + ((VlcMedia)videoView.getCustomMedia()).getLocalTFPort();
            ((CloudRecordApi)apiDevice).queryAlarmDatesForCamera(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), highQuality, new ResultCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> dateList) {
                    cloudDateList = dateList;
                    Collections.sort(cloudDateList, (first, second) -> first.compareTo(second));
                    Calendar instance = Calendar.getInstance();
                    // Setting a time zone does not move the instant, so loadRecordList receives
                    // the current time and works out the day bounds in the camera's zone itself.
                    instance.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
                    loadRecordList(instance.getTimeInMillis());
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    loadingManager.dismiss("LOADING", 0);
                }
            });
        }else {
            apiDevice.queryAlarmDates(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), new ResultCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> dateList) {
                    cloudDateList = dateList;
                    Collections.sort(cloudDateList, (first, second) -> first.compareTo(second));
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
                    loadRecordList(instance.getTimeInMillis());
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    loadingManager.dismiss("LOADING", 0);
                }
            });
        }
    }

    /**
     * Logs the live viewing time, bucketed by EventTracker, and zeroes startTime so the same
     * session is not logged twice. It is called when a tab leaves live for replay and in onPause.
     */
    private void updateElapsedTime() {
        if (startTime <= 0) {
            return;
        }
        lastEventTime = System.currentTimeMillis();
        String duration = EventTracker.durationBucket(EventTracker.secondsBetween(startTime, lastEventTime));
        startTime = 0;
        EventTracker.getInstance(this)
                .logClickEvent(EventTracker.playingDurationTime, duration);
    }

    //根据开始时间查找group
    private GroupListBean.GroupInfo findGroupByStart(long start) {
        // Linear search for the group whose tsStart equals start exactly, in milliseconds. Returns
        // the first match, or null when the list is empty or nothing matches.
        if(groupInfoList == null || groupInfoList.size() == 0){
            return null;
        }
        for (int i = 0; i < groupInfoList.size(); i++) {
            if(groupInfoList.get(i).tsStart == start){
                return groupInfoList.get(i);
            }
        }
        return null;
    }

    /**
     * Applies a status from loadRecordDates, but only while still in cloud replay (viewMode 1,
     * playMode 2), so an answer that arrives after a switch to live or TF is dropped. Status 0
     * shows the timeline and reloads today, 1 shows the empty panel, and 2 shows the not-joined
     * panel.
     */
    private void updateCloudPlanView(int layoutPosition) {
        if(viewMode == 1 && playMode == 2){
           if(layoutPosition == 0){
               cloudPanel.setVisibility(View.VISIBLE);
               tfEmptyLayout.setVisibility(View.GONE);
               tfNotLanLayout.setVisibility(View.GONE);
               cloudEmptyLayout.setVisibility(View.GONE);
               cloudNotJoinLayout.setVisibility(View.GONE);
               coverImage.setVisibility(View.VISIBLE);
               coverImage.setImageResource(R.mipmap.ic_device_default);
               layoutTimeline.setVisibility(View.GONE);
               updateStatusPanel(false,null);
               ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
               ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
               autoPlay = true;
               autoResume = true;
               Calendar calendar = Calendar.getInstance();
               calendar.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
               selectedYear = calendar.get(Calendar.YEAR);
               selectedMonth = calendar.get(Calendar.MONTH);
               selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
               groupInfoList.clear();
               setPlaybackRate(1f);
               replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(calendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));
               dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(System.currentTimeMillis())));
               loadCloudDates();
           }else if(layoutPosition == 1){
               cloudPanel.setVisibility(View.GONE);
               tfEmptyLayout.setVisibility(View.GONE);
               tfNotLanLayout.setVisibility(View.GONE);
               cloudEmptyLayout.setVisibility(View.VISIBLE);
               cloudNotJoinLayout.setVisibility(View.GONE);
               actionButton2.setVisibility(View.GONE);
               boolean isNewUser = (Boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), Boolean.FALSE);
               // The wording is chosen in this order: a price policy first, then the new-user
               // flag, then the expired wording. The tags set here decide the isFree extra of the
               // learn-more tap; the subsidy branch leaves earlier tags in place.
               if (hasSubsidy) {
                   cloudNoteTitle.setText(R.string.cloud_add_subsidy_list);
                   cloudDetailText.setText(String.format(getString(R.string.cloud_subsidy_detail), subsidyPercent + "%"));
                   actionButton.setText(R.string.cloud_storage_re_subscribe);
                   cloudImage.setImageResource(R.mipmap.ic_cloud_strage_25_off);
               }else if(isNewUser){
                   cloudNoteTitle.setText(R.string.cloud_storage_experience);
                   actionButton.setText(R.string.cloud_storage_start_free);
                   learnMoreText.setTag(true);
                   actionButton.setTag(true);
                   cloudImage.setImageResource(R.mipmap.ic_cloud_storage_recommend);
                   cloudDetailText.setText(R.string.cloud_storage_empty);
               }else {
                   cloudNoteTitle.setText(R.string.cloud_storage_plan_expired);
                   actionButton.setText(R.string.cloud_storage_re_subscribe);
                   cloudImage.setImageResource(R.mipmap.ic_cloud_storage_recommend);
                   cloudDetailText.setText(R.string.cloud_storage_empty);
                   learnMoreText.setTag(false);
                   actionButton.setTag(false);
               }
               actionButton.setBackgroundResource(R.drawable.shape_blue_fill);
               learnMoreText.setText(R.string.cloud_storage_learn_more);
           }else if(layoutPosition == 2){
               cloudPanel.setVisibility(View.GONE);
               tfEmptyLayout.setVisibility(View.GONE);
               tfNotLanLayout.setVisibility(View.GONE);
               cloudEmptyLayout.setVisibility(View.GONE);
               cloudNotJoinLayout.setVisibility(View.VISIBLE);
           }
        }
    }

    /**
     * Starts live play through the session manager, but only when deviceId is set and the freshly
     * read camera has onlineStatus 2. Before linking it shows the connecting hint, resets the
     * onConnecting counter and the poor-network flag, and starts streamWatcher. The outcome
     * arrives in onConnectSuccess, onConnectFail or onConnecting.
     */
    private void startPlay() {
        if (!TextUtils.isEmpty(deviceId)) {
            camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        }

        if (!TextUtils.isEmpty(deviceId) && null != camera && 2 == camera.onlineStatus) {
            updateStatusPanel(true, getResources().getString(R.string.play_establishing_channel));
            pendingAction = 0;
            isConnected = false;
            scheduleTransition();

            Logger.d("Play___Test", "=======getPlayUrl=========");

            MainApplication.getInstance().getSessionManager().initLink(deviceId, this);
        }
    }

    /**
     * Returns replay to today. It sets Play sub-mode, the default cover and the play icons, sets
     * autoPlay and autoResume, and takes the date from the camera's zone. It empties the group
     * list, sets 1X speed and puts the axis at the start of today. It then calls loadCloudDates,
     * which picks today's latest group.
     */
    private void resetToDefault() {
        switchViewMode(1, 1);
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageResource(R.mipmap.ic_device_default);
        layoutTimeline.setVisibility(View.GONE);
        updateStatusPanel(false, null);
        ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
        ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
        autoPlay = true;
        autoResume = true;
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone(camera.getTimeConfig().getTzName());

        calendar.setTimeZone(tz);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        //初始化
        groupInfoList.clear();
        setPlaybackRate(1f);
        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(calendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));//时间轴 设置当前帧为mid
        dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(System.currentTimeMillis())));

        loadCloudDates();

    }

    /**
     * Sends the light mode; camera.lightMode changes only on success. The label and
     * liveConfig.lightMode were already changed by the popup before this call.
     */
    private void setWhiteLight(int state) {
        loadingManager.show("whiteLightCtl", this);
        cameraApi.setLightMode(deviceId, state, new ResultCallback<Object>() {
            @Override
            public void onFail(int ex, String error) {
                loadingManager.dismiss("whiteLightCtl", 0);
            }

            @Override
            public void onSuccess(Object extra) {
                loadingManager.dismiss("whiteLightCtl", 0);
                camera.lightMode = String.valueOf(state);
            }
        });
    }

    /**
     * Returns the file whose name sorts last, ignoring case. Returns null for an empty directory
     * or for a path that is not a directory, because listFiles gives null then. Callers treat that
     * file as the newest capture.
     */
    private String findLatestFile(String filePath) {
        File[] photos = new File(filePath).listFiles();
        if (photos == null || photos.length == 0) {
            return null;
        }
        List<File> photoList = new ArrayList<File>(Arrays.asList(photos));

        Collections.sort(photoList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o2.getName().compareToIgnoreCase(o1.getName());
            }
        });
        File lastPhoto = photoList.get(0);
        return lastPhoto.getAbsolutePath();
    }

    private void updateViewMode(boolean mode) {
        // The cloud panel is shown and the screen reset when mode is true or the camera supports
        // remote TF. Otherwise only tfNotLanLayout is shown.
        if (mode) {
            cloudPanel.setVisibility(View.VISIBLE);
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.GONE);
            cloudEmptyLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
            resetToDefault();
        } else {
            if (camera.isSupportRemoteTf()) {
                cloudPanel.setVisibility(View.VISIBLE);
                tfEmptyLayout.setVisibility(View.GONE);
                tfNotLanLayout.setVisibility(View.GONE);
                cloudEmptyLayout.setVisibility(View.GONE);
                cloudNotJoinLayout.setVisibility(View.GONE);
                resetToDefault();
            } else {
                cloudPanel.setVisibility(View.GONE);
                tfEmptyLayout.setVisibility(View.GONE);
                tfNotLanLayout.setVisibility(View.VISIBLE);
                cloudEmptyLayout.setVisibility(View.GONE);
                cloudNotJoinLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the orders for plan types 1 and 2 (for a shared camera, under the owner's uid),
     * closes the loading dialog and turns the date list into a status for the callback. A failed
     * request reports 0.
     */
    private void loadCloudOrders(List<String> cloudDates, IntCallback callback) {
        List<Integer> planTypes = new ArrayList<>();
        planTypes.add(1);
        planTypes.add(2);
        MainApplication.getInstance().getCloudController().queryOrders(this.camera.isShare() ? camera.masterUid : null, planTypes, 1, false, new CloudCallbacks.CloudOrderCallback() {
            @Override
            public void onSuccess(CloudStorageOrderBean bean) {
                loadingManager.dismiss("LOADING", 0);
                cloudOrders = bean.orders;
                if (cloudOrders != null) {
                    try {
                        // keeps the longest cycle of the orders that include this device
                        loop:
                        for (CloudStorageOrderBean.CloudStorageOrder cloudStorageOrder : cloudOrders) {
                            if (cloudStorageOrder.devices != null && cloudStorageOrder.devices.size() > 0) {
                                for (CloudStorageDeviceBean cloudStorageDeviceBean : cloudStorageOrder.devices) {
                                    if (TextUtils.equals(cloudStorageDeviceBean.did, deviceId)) {
                                        // Compares the current value with the cycleDays of the
                                        // first order that lists this device; the labeled break
                                        // stops at that order. With currentGroupIndex 5 and
                                        // cycleDays "30" the result is 30. A non-numeric cycleDays
                                        // throws, the exception is caught, and the value stays as
                                        // it was.
                                        currentGroupIndex = currentGroupIndex > Integer.valueOf(cloudStorageOrder.cycleDays) ? currentGroupIndex : Integer.valueOf(cloudStorageOrder.cycleDays);
                                        break loop;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // With no dates, a shared camera gets 0. An owned camera gets 1 without the
                // account's cloud flag, 0 when its plan is in service, and 2 otherwise. Any dates
                // at all give 0, and the list becomes cloudDateList.
                if (cloudDates == null || cloudDates.size() == 0) {
                    if (camera.isShare()) {//分享设备
                        callback.onResult(0);
                    } else {//非分享设备
                        boolean hasCloud = (Boolean) PreferenceStore.getInstance(DeviceDetailActivity.this, "ACCOUNT"
                        ).get("ACCOUNT_HAS_CLOUD_" + AccountManager.getInstance().getUserId(), Boolean.FALSE);
                        if (!hasCloud) {
                            callback.onResult(1);
                        } else {
                            if (camera.isCloudInService()) {//订阅未过期
                                callback.onResult(0);
                            } else {
                                callback.onResult(2);
                            }
                        }
                    }
                } else {
                    cloudDateList = cloudDates;
                    callback.onResult(0);
                }

            }

            @Override
            public void onFail(int ex, String error) {
                loadingManager.dismiss("LOADING", 0);
                callback.onResult(0);
            }
        });
    }

    /**
     * Second step after the date query: it fetches the plans to learn whether a price policy
     * applies, then the orders. hasSubsidy and subsidyPercent change only when plans come back
     * non-empty; otherwise they keep earlier values.
     */
    private void onCloudDatesLoaded(List<String> cloudDates, IntCallback callback) {
        MainApplication.getInstance().getCloudController().getPlans(1, false, new CloudCallbacks.CloudPlanCallback() {
            @Override
            public void onSuccess(CloudStoragePlanBean bean) {
                // Orders are requested once the plan request finishes, whether it succeeds or
                // fails.
                loadCloudOrders(cloudDates, callback);
                if (bean.plans != null && bean.plans.size() > 0) {
                    hasSubsidy = bean.pricePolicy != null;
                    if (hasSubsidy) {
                        subsidyPercent = bean.pricePolicy.discountPercentage;
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loadCloudOrders(cloudDates, callback);
            }
        });
    }

    /**
     * Closes the solve dialog when its close button is tapped.
     */
    private void dismissPrimaryDialog(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Loads the groups of the day containing nowMidTime. With autoPlay false the request is
     * skipped when a loaded group already starts on that day. With autoPlay true the list is
     * cleared and the day is always loaded. Fetched groups are appended, sorted by start and given
     * to the axis as pairs in seconds. An empty day centres the axis on the day start with the
     * default cover.
     */
    private void loadRecordList(long nowMidTime) {
        setPlaybackRate(1f);
        if (autoPlay) {
            groupInfoList.clear();
        } else {

            for (GroupListBean.GroupInfo groupInfo : groupInfoList) {
                boolean v = TimeUtils.isSameDay(groupInfo.tsStart, nowMidTime);
                if (v) {
                    loadingManager.dismiss("LOADING", 0);
                    return;
                }
            }

        }
        // Shows the loading dialog with a 250 s timeout unless one is already up; each callback
        // below dismisses it.
        if (!loadingManager.contains("LOADING") || !loadingManager.getDialog("LOADING").isShowing()) {
            loadingManager.showWithTimeout("LOADING", DeviceDetailActivity.this, 250000);
        }
        String uid = camera.getCloudStorUrl();
        if (apiDevice instanceof CloudRecordApi) {
            String url = "127.0.0.1:" + ((VlcMedia) videoView.getCustomMedia()).getLocalTFPort();
            ((CloudRecordApi) apiDevice).queryRecordGroupsForCamera(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()), TimeUtils.getDayEnd(nowMidTime, camera.getTimeConfig().getTzName()), highQuality, new ResultCallback<GroupListBean>() {
                @Override
                public void onSuccess(GroupListBean data) {
                    loadingManager.dismiss("LOADING", 0);
                    // The enlarge animation starts once per screen. enlargeAnimationPending is never set
                    // back to true in this class.
                    if (enlargeAnimationPending) {
                        loadingAnimation.setVisibility(View.VISIBLE);
                        loadingAnimation.setAnimation("enlarge.json");
                        if (!loadingAnimation.isAnimating()) {
                            loadingAnimation.playAnimation();
                        }
                        enlargeAnimationPending = false;
                    }
                    if (data != null && data.groups != null && data.groups.size() > 0) {
                        groupInfoList.addAll(data.groups);
                        Collections.sort(groupInfoList, new Comparator<GroupListBean.GroupInfo>() {
                            @Override
                            public int compare(GroupListBean.GroupInfo o1, GroupListBean.GroupInfo o2) {
                                if (o1.tsStart > o2.tsStart) {
                                    return 1;
                                } else if (o1.tsStart < o2.tsStart) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        List<Pair<Long, Long>> list = new ArrayList<>();
                        for (int i = 0; i < groupInfoList.size(); i++) {
                            list.add(new Pair<>(groupInfoList.get(i).tsStart / 1000, groupInfoList.get(i).tsEnd / 1000));
                            // Only the last index after sorting, which is the latest group of the
                            // day, is taken for autoPlay. The axis is centred on its start, its
                            // URL goes into playUrl, and its key frame becomes the cover and the
                            // blur background.
                            if (autoPlay && i == groupInfoList.size() - 1) {// 第一次
                                autoPlay = false;
                                replayTimeAxis.setMidTimeStamp(data.groups.get(i).tsStart);//时间轴 设置当前帧为mid
                                lastActionTime = data.groups.get(i).tsStart / 1000;
                                lastMidTime = data.groups.get(i).tsStart;
                                playUrl = data.groups.get(i).m3u8Url;
                                initialLoaded = true;
                                coverImage.setVisibility(View.VISIBLE);
                                coverImage.loadImage(DeviceDetailActivity.this, data.groups.get(i).intraPicture);
                                if (videoView != null)
                                    videoView.setBlurFromUrl(data.groups.get(i).intraPicture);
                            }
                        }
                        replayTimeAxis.setRecordList(list);
                    } else {
                        if (autoPlay) {
                            autoPlay = false;
                            playUrl = null;
                            initialLoaded = true;
                            replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()));//时间轴 设置当前帧为mid
                            coverImage.setVisibility(View.VISIBLE);
                            coverImage.setImageResource(R.mipmap.ic_device_default);
                        }
                        coverImage.setImageResource(R.mipmap.ic_device_default);
                        List<Pair<Long, Long>> list = new ArrayList<>();
                        replayTimeAxis.setRecordList(list);

                    }
                }

                @Override
                public void onFail(int ex, String error) {
                    loadingManager.dismiss("LOADING", 0);
                    if (enlargeAnimationPending) {
                        loadingAnimation.setVisibility(View.VISIBLE);
                        loadingAnimation.setAnimation("enlarge.json");
                        if (!loadingAnimation.isAnimating()) {
                            loadingAnimation.playAnimation();
                        }
                        enlargeAnimationPending = false;
                    }
                    if (autoPlay) {
                        autoPlay = false;
                        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()));//时间轴 设置当前帧为mid
                    }
                }
            });
        } else {
            apiDevice.queryRecordGroups(uid,
                    deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()), TimeUtils.getDayEnd(nowMidTime, camera.getTimeConfig().getTzName()), new ResultCallback<GroupListBean>() {
                        @Override
                        public void onSuccess(GroupListBean data) {
                            loadingManager.dismiss("LOADING", 0);
                            if (enlargeAnimationPending) {
                                loadingAnimation.setVisibility(View.VISIBLE);
                                loadingAnimation.setAnimation("enlarge.json");
                                if (!loadingAnimation.isAnimating()) {
                                    loadingAnimation.playAnimation();
                                }
                                enlargeAnimationPending = false;
                            }
                            if (data != null && data.groups != null && data.groups.size() > 0) {
                                groupInfoList.addAll(data.groups);
                                Collections.sort(groupInfoList, new Comparator<GroupListBean.GroupInfo>() {
                                    @Override
                                    public int compare(GroupListBean.GroupInfo o1, GroupListBean.GroupInfo o2) {
                                        if (o1.tsStart > o2.tsStart) {
                                            return 1;
                                        } else if (o1.tsStart < o2.tsStart) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                List<Pair<Long, Long>> list = new ArrayList<>();
                                for (int i = 0; i < groupInfoList.size(); i++) {
                                    list.add(new Pair<>(groupInfoList.get(i).tsStart / 1000, groupInfoList.get(i).tsEnd / 1000));
                                    if (autoPlay && i == groupInfoList.size() - 1) {// 第一次
                                        autoPlay = false;
                                        replayTimeAxis.setMidTimeStamp(data.groups.get(i).tsStart);//时间轴 设置当前帧为mid
                                        lastActionTime = data.groups.get(i).tsStart / 1000;
                                        lastMidTime = data.groups.get(i).tsStart;
                                        playUrl = data.groups.get(i).m3u8Url;
                                        initialLoaded = true;
                                        coverImage.setVisibility(View.VISIBLE);
                                        coverImage.loadImage(DeviceDetailActivity.this, data.groups.get(i).intraPicture);
                                        if (videoView != null)
                                            videoView.setBlurFromUrl(data.groups.get(i).intraPicture);
                                    }
                                }
                                replayTimeAxis.setRecordList(list);
                            } else {
                                if (autoPlay) {
                                    autoPlay = false;
                                    playUrl = null;
                                    initialLoaded = true;
                                    replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()));//时间轴 设置当前帧为mid
                                    coverImage.setVisibility(View.VISIBLE);
                                    coverImage.setImageResource(R.mipmap.ic_device_default);
                                }
                            }
                        }

                        @Override
                        public void onFail(int ex, String error) {
                            loadingManager.dismiss("LOADING", 0);
                            if (enlargeAnimationPending) {
                                loadingAnimation.setVisibility(View.VISIBLE);
                                loadingAnimation.setAnimation("enlarge.json");
                                if (!loadingAnimation.isAnimating()) {
                                    loadingAnimation.playAnimation();
                                }
                                enlargeAnimationPending = false;
                            }
                            if (autoPlay) {
                                autoPlay = false;
                                replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()));//时间轴 设置当前帧为mid
                            }
                        }
                    });
        }
    }

    /**
     * Saves a 1920 x 1080 frame into the view-angle directory and returns the path of the newest
     * file there, or an empty string when the capture fails. stopVideoRecord keeps the result in
     * deviceSerial.
     */
    private String takeSnapshot() {
        String filePath = MainApplication.storageManager.getViewAngleDirectory(liveConfig.deviceId);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (videoView.getCustomMedia().takeSnapShot(MainApplication.storageManager.getViewAngleDirectory(
                liveConfig.deviceId), 1920, 1080)) {
            return findLatestFile(MainApplication.storageManager.getViewAngleDirectory(
                    liveConfig.deviceId));
        } else {
            return "";
        }
    }

    private void dismissSecondaryDialog(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
    }

    /**
     * Connects through LiveStreamConnector, which reports the chosen way and URL. Results are
     * ignored once the screen has left live mode. connectWay 2 rewrites the URL to the local rtsp
     * endpoint of the VlcMedia; other ways play the URL as given. When every way fails, the screen
     * shows the failed state and stops talk and recording.
     */
    private void startPlay(final String deviceId) {
        new LiveStreamConnector(this, liveConfig, new LiveStreamConnector.ConnectCallback() {
            @Override
            public void onStreamReady(int connectWay, String url) {
                if (viewMode != 0) {
                    return;
                }
                retryCount = connectWay;
                videoView.reset();
                StringBuilder playUrl = new StringBuilder();
                if (connectWay == 2) {
                    // split("live") cuts the URL at every occurrence of live, and the text between
                    // the first and the second occurrence is kept. For prefix/live/ch0 the parts
                    // are prefix/ and /ch0, so the result is rtsp, the loopback address and the
                    // media port, followed by /live/ch0.
                    String[] parts = url.split("live");
                    String params = parts[1];
                    playUrl.append("rtsp://").append("127.0.0.1:")
                            .append(((VlcMedia) videoView.getCustomMedia()).getPort()).append("/live")
                            .append(params);
                } else {
                    playUrl.append(url);
                }
                Logger.i("CameraChannelHelper", "-----Play--old--deviceId:" + deviceId
                        + "\tmethod:" + connectWay + "\turl:" + playUrl);
                prepareAndPlay(playUrl.toString());
            }

            @Override
            public void onAllFailed() {
                if (viewMode != 0 || isDestroyed()) {
                    return;
                }
                Logger.i("CameraChannelHelper", "-----PlayFail--old--deviceId:" + deviceId);
                switchViewStateAsync(3);
                stopTalkIfTalking();
                stopVideoRecord(false, false);
            }
        }).connect();
    }

    /**
     * Mutes live audio while a finger is down and unmutes 1 s after the lift, unless the user
     * chose mute. Both actions clear the overlay queue, and the lift re-arms the 5 s hide.
     */
    private boolean onPtzTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            VideoView4to3 video = videoView;
            if (video != null && video.getCustomMedia() != null) {
                videoView.getCustomMedia().setMute(true);
            }
            scheduleAutoHide(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            scheduleAutoHide(false);
            keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
            new Handler().postDelayed(() -> unmuteAudio(), 1000L);
        }
        return true;
    }

    private void stopTalk() {
        videoView.getCustomMedia().stopTalk();
    }

    /**
     * Turns hibernation off. On success it clears the cached enable flag and posts HibernateEvent
     * with state 1, which onDeviceOnOff in this screen answers by polling device info after 2 s.
     */
    private void disableHibernate() {

        loadingManager.show("Wait", this);
        DeviceApi deviceApi = new DeviceApi(this);
        deviceApi.setHibernate(camera.deviceId, 0, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                loadingManager.dismiss("Wait", 0);
                camera.hibernateConfig.enable = 0;
                EventBus.getDefault().post(new HibernateEvent(deviceId, 1));
            }

            @Override
            public void onFail(int status, String msg) {
                loadingManager.dismiss("Wait", 0);
            }
        });
    }

    /**
     * Sticky immersive fullscreen: the status and navigation bars are hidden, layout extends under
     * them, and the bars come back only briefly after a swipe. It is applied to the window and to
     * landscape popups.
     */
    private void setImmersiveMode(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void startTalk() {

        videoView.getCustomMedia().startTalk();
    }

    /**
     * Fades out the overlays for the current mode, but only in landscape; portrait returns at
     * once. Live hides liveContainer, the top bar, the fullscreen bar and the direction pad.
     * Replay hides controlLayout and both top bars.
     */
    private void hideViews(boolean hasAnimation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200L);
        List<View> views = new ArrayList<>();
        if (viewMode == 0) {
            views.add(liveContainer);
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                views.add(liveTopLayout);
                views.add(liveFullscreenLayout);
                views.add(directionLayout);
            }
        } else if (viewMode == 1) {
            views.add(controlLayout);
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                views.add(layoutTopBarReplay);
                views.add(liveTopLayout);
            }
        }

        if (hasAnimation) {
            animation.start();
        }
        for (View view : views) {
            view.setAnimation(animation);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the bottom tabs and their first panel, or does nothing when barEnabled is false. A
     * shared camera gets Console (with PTZ) and Alerts, plus Replay when the owner's camera is
     * marked in preferences as having cloud video. An owned camera gets Console and View (with
     * PTZ), Alerts and Replay. Calling it again clears and rebuilds the tabs.
     */
    private void setupBottomNav() {
        if (!barEnabled) {
            return;
        }
        if (camera.isShare()) {
            // Counts the tabs as they are added; fewer than two hides fl_btn_layout_3 further
            // down.
            errorCount = 0;
            bottomNavigationBar.setMode(1);
            bottomNavigationBar.setBackgroundStyle(1);
            bottomNavigationBar.clearAll();
            if (camera.hasPtz()) {
                errorCount += 1;
                bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.ic_console_color_, getString(R.string.play_tab_Console)).setInactiveIconResource(R.mipmap.ic_console_mid));
            }

            errorCount += 1;
            bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.ic_inbox_color, getString(R.string.alert_nav)).setInactiveIconResource(R.mipmap.ic_inbox_mid));
            boolean isShowCloudPlayback = (Boolean) PreferenceStore.getInstance(this, "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, Boolean.FALSE);
            if (isShowCloudPlayback) {
                errorCount += 1;
                bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.ic_replay_color, getString(R.string.play_tab_Replay)).setInactiveIconResource(R.mipmap.ic_replay_mid));
                hasReplay = true;
            }
            bottomNavigationBar.setActiveColor(R.color.colorPrimary).setFirstSelectedPosition(0).initialise();

            bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int index) {
                    Logger.d(logTag, "onTabSelected  :" + index);
                    bottomViewLayout.removeAllViews();
                    View view = null;
                    // Shared camera indexes: with PTZ, 0 Console, 1 Alerts, 2 Replay; without PTZ,
                    // 0 Alerts, 1 Replay. When Replay was not added, its index never arrives.
                    if (camera.hasPtz()) {
                        if (index == 0) {
                            switchViewMode(0, 2);
                            view = new PtzPanel(DeviceDetailActivity.this, camera.isSupportFocus(), camera.isSupportZoom(), ptzTouchListener, directionListener).build();
                        } else if (index == 1) {
                            switchViewMode(0, 2);
                            view = alarmListPanel.createView();
                            alarmListPanel.refreshDates();
                        } else if (index == 2) {
                            // Leaving live logs the viewing time before replay starts.
                            updateElapsedTime();
                            switchViewMode(1, 1);
                        }
                    } else {
                        if (index == 0) {
                            switchViewMode(0, 2);
                            view = alarmListPanel.createView();
                            alarmListPanel.refreshDates();
                        } else if (index == 1) {
                            updateElapsedTime();
                            switchViewMode(1, 1);
                        }
                    }
                    ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (view != null) {
                        bottomViewLayout.addView(view, vl);
                    }
                }

                @Override
                public void onTabUnselected(int index) {

                }

                @Override
                public void onTabReselected(int index) {

                }
            });
            // The first panel matches tab 0: the PTZ panel, or a new AlarmListPanel that is
            // separate from the alarmListPanel field.
            if (camera.hasPtz()) {
                View ptzView = new PtzPanel(DeviceDetailActivity.this, camera.isSupportFocus(), camera.isSupportZoom(), ptzTouchListener, directionListener).build();
                ViewGroup.LayoutParams pt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bottomViewLayout.removeAllViews();
                bottomViewLayout.addView(ptzView, pt);

            } else {
                AlarmListPanel panel = new AlarmListPanel(this, camera.deviceId);
                View alarmView = panel.createView();
                panel.refreshDates();
                ViewGroup.LayoutParams pt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bottomViewLayout.removeAllViews();
                bottomViewLayout.addView(alarmView, pt);
            }
            if (errorCount < 2) {
                fl_btn_layout_3.setVisibility(View.GONE);
            }

        } else {
            bottomNavigationBar.setMode(1);
            bottomNavigationBar.setBackgroundStyle(1);
            bottomNavigationBar.clearAll();
            if (camera.hasPtz()) {
                bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.ic_console_color_, getString(R.string.play_tab_Console)).setInactiveIconResource(R.mipmap.ic_console_mid))
                        .addItem(new BottomNavigationItem(R.mipmap.ic_viewangle_color, getString(R.string.play_tab_View)).setInactiveIconResource(R.mipmap.ic_viewangle_mid));
            }

            bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.ic_inbox_color, getString(R.string.alert_nav)).setInactiveIconResource(R.mipmap.ic_inbox_mid))
                    .addItem(new BottomNavigationItem(R.mipmap.ic_replay_color, getString(R.string.play_tab_Replay)).setInactiveIconResource(R.mipmap.ic_replay_mid))
                    .setActiveColor(R.color.colorPrimary).setFirstSelectedPosition(0).initialise();

            bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int index) {
                    Logger.d(logTag, "onTabSelected  :" + index);
                    bottomViewLayout.removeAllViews();
                    View view = null;
                    // Owned camera indexes: with PTZ, 0 Console, 1 View angles (controlView), 2
                    // Alerts, 3 Replay; without PTZ, 0 Alerts, 1 Replay. Live tabs call
                    // switchViewMode(0, 2); the sub-mode is only read for replay.
                    if (camera.hasPtz()) {
                        if (index == 0) {
                            switchViewMode(0, 2);
                            view = new PtzPanel(DeviceDetailActivity.this, camera.isSupportFocus(), camera.isSupportZoom(), ptzTouchListener, directionListener).build();
                        } else if (index == 1) {
                            switchViewMode(0, 2);
                            view = controlView.createView();
                        } else if (index == 2) {
                            switchViewMode(0, 2);
                            view = alarmListPanel.createView();
                            alarmListPanel.refreshDates();
                        } else if (index == 3) {
                            updateElapsedTime();
                            switchViewMode(1, 1);
                        }
                    } else {
                        if (index == 0) {
                            switchViewMode(0, 2);
                            view = alarmListPanel.createView();
                            alarmListPanel.refreshDates();
                        } else if (index == 1) {
                            updateElapsedTime();
                            switchViewMode(1, 1);
                        }
                    }
                    ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (view != null) {
                        bottomViewLayout.addView(view, vl);
                    }
                }

                @Override
                public void onTabUnselected(int index) {

                }

                @Override
                public void onTabReselected(int index) {

                }
            });

            if (camera.hasPtz()) {
                View ptzView = new PtzPanel(DeviceDetailActivity.this, camera.isSupportFocus(), camera.isSupportZoom(), ptzTouchListener, directionListener).build();
                ViewGroup.LayoutParams pt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bottomViewLayout.removeAllViews();
                bottomViewLayout.addView(ptzView, pt);
                // When the screen was opened straight into replay, the Replay tab (3 with PTZ, 1
                // without) is selected without calling the listener, so replay is not loaded a
                // second time.
                if (viewMode == 1)
                    bottomNavigationBar.selectTab(3, false);

            } else {
                AlarmListPanel panel = new AlarmListPanel(this, camera.deviceId);
                View alarmView = panel.createView();
                panel.refreshDates();
                ViewGroup.LayoutParams pt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bottomViewLayout.removeAllViews();
                bottomViewLayout.addView(alarmView, pt);
                if (viewMode == 1)
                    bottomNavigationBar.selectTab(1, false);
            }
        }

    }

    private void updateLayoutVisibility(boolean isCloudPanel) {
        if (isCloudPanel) {
            cloudPanel.setVisibility(View.VISIBLE);
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.GONE);
            cloudEmptyLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
            resetToDefault();
        } else if (camera.isSupportRemoteTf()) {
            cloudPanel.setVisibility(View.VISIBLE);
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.GONE);
            cloudEmptyLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
            resetToDefault();
        } else {
            cloudPanel.setVisibility(View.GONE);
            tfEmptyLayout.setVisibility(View.GONE);
            tfNotLanLayout.setVisibility(View.VISIBLE);
            cloudEmptyLayout.setVisibility(View.GONE);
            cloudNotJoinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes what the screen shows for the current camera. It creates alarmListPanel once,
     * creates controlView once view angles are known, and sets the axis time zone. Live view sets
     * the title, quality and light labels, then chooses covers by onlineStatus: 2 is connecting, 8
     * is the hibernation cover, and anything else shows the offline layouts. Replay resets playUrl
     * and loads TF status or cloud dates by flavor.
     */
    private void refreshPlayerState() {
        if (alarmListPanel == null) {
            alarmListPanel = new AlarmListPanel(this, camera.deviceId);
        }
        if (camera != null && camera.getTimeConfig() != null) {
            replayTimeAxis.setTimeZone(camera.getTimeConfig().getTzName());
        }
        if (camera != null && camera.getViewAnglesConfig() != null && controlView == null) {
            controlView = new CameraControlView(this, deviceId, camera.getViewAnglesConfig().viewAngles, liveConfig, viewAngleListener, controlListener);
        }

        if (viewMode == 0) {
            playUrl = null;
            initialLoaded = true;

            if (camera != null) {
                titleText.setText(DeviceInfoDictionary.getNameByDevice(camera));
            }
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
                // An unknown or empty light mode shows the auto label.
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
            int s = camera.onlineStatus;
            if (2 == s) {
                updateStatusPanel(true, getResources().getString(R.string.play_establishing_channel));
                // The firmware-update dot is set only for owned cameras; for shared ones it keeps
                // its current visibility.
                if (!camera.isShare()) {
                    if (camera.hasFwNewVersion()) {
                        overlayView.setVisibility(View.VISIBLE);
                    } else {
                        overlayView.setVisibility(View.GONE);
                    }
                }
                // The cover is hidden while a stream plays. Otherwise it shows the cached
                // realtime_picture.jpg, which also feeds the blur background, or the default
                // picture.
                if (videoView != null && videoView.isPlaying()) {
                    coverImage.setVisibility(View.GONE);
                } else {
                    coverImage.setVisibility(View.VISIBLE);
                    File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                    if (file.exists()) {
                        Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                        coverImage.setImageBitmap(bitmap);
                        if (videoView != null) {
                            videoView.setBlurBgFromUri(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                        }
                    } else {
                        coverImage.setImageResource(R.mipmap.ic_device_default);
                    }
                }
                offlineLayout.setVisibility(View.GONE);
                liveModeLayout.setVisibility(View.GONE);
                hibernateCoverLayout.setVisibility(View.GONE);

                // The speaker icons follow the mute choice only when the camera has a mic (mic 1).
                if (liveConfig.capability.mic == 1) {
                    if (liveConfig.forceRelay) {
                        middleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                    } else {
                        middleVoiceButton.setImageResource(R.drawable.volume_on_state);
                        fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                        replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                        replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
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
                File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                if (file.exists()) {
                    Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                    coverImage.setImageBitmap(bitmap);
                    if (videoView != null) {
                        videoView.setBlurBgFromUri(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                    }
                } else {
                    coverImage.setImageResource(R.mipmap.ic_device_default);
                }
                offlineLayout.setVisibility(View.GONE);
                // Status 8: a shared camera gets liveModeLayout and an owned one the hibernation
                // cover with its button, and any playing stream is paused.
                if (camera.isShare()) {
                    hibernateCoverLayout.setVisibility(View.GONE);
                    liveModeLayout.setVisibility(View.VISIBLE);
                } else {
                    hibernateCoverLayout.setVisibility(View.VISIBLE);
                    liveModeLayout.setVisibility(View.GONE);
                }

                if (liveConfig.capability.mic == 1) {
                    if (liveConfig.forceRelay) {
                        middleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                    } else {
                        middleVoiceButton.setImageResource(R.drawable.volume_on_state);
                        fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                        replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                        replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                    }
                }
                if (videoView != null && videoView.isPlaying()) {
                    pauseVideo();
                }
            } else {
                // Any other status shows both offline layouts and hides the hibernation cover.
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
                loadRecordDates(status -> updateCloudPlanView(status));
            }
        }
    }

    /**
     * Enables the talk images only when the camera has a speaker, and the mute buttons only when
     * it has a mic; disabled buttons show light icons.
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
                    middleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_light);
                    fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_light);
                    middleVoiceButton.setEnabled(false);
                    fullscreenVoiceButton.setEnabled(false);
                } else {
                    middleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                    fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                    middleVoiceButton.setEnabled(true);
                    fullscreenVoiceButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Logs the network type as NET_2G, NET_3G, NET_4G or NET_WIFI, or NET_NO for anything else.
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
     * Makes the player match the mode, after stopping audio. Live picks PrivateMedia for
     * private-live cameras and VlcMedia otherwise, and builds a new media only when none exists or
     * the type differs. Replay always needs VlcMedia. This screen is registered again as the
     * change listener each time.
     */
    private void initPlayerView() {
        stopAudio();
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
        videoView.setOnChangeListener(this);
    }

    /**
     * Stops the player and adds the replay time to the running total.
     */
    private void stopPlayback() {
        if (videoView != null) {
            videoView.stop();
        }
        accumulatePlayTime();
    }

    /**
     * Sets up the replay source tabs. When isHomeguardLiveFlavor is false, a cloud tab comes
     * first; when it is true, no cloud tab is added and apiDevice becomes a CloudRecordApi. An
     * owned camera that shows a TF tab adds it, and the listener is attached only when two tabs
     * exist. The delete frame is hidden for shared cameras.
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
            if (modeTabs.getTabCount() > 1) {
                modeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        playUrl = null;
                        initialLoaded = true;
                        // Tab 0 goes back to cloud storage (playMode 2) and asks for its status;
                        // tab 1 shows the TF status. Either way, any playing replay stops.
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
                                        tfEmptyLayout.setVisibility(View.GONE);
                                        tfNotLanLayout.setVisibility(View.GONE);
                                        cloudEmptyLayout.setVisibility(View.GONE);
                                        cloudNotJoinLayout.setVisibility(View.GONE);

                                        switchViewMode(1, 1);

                                        coverImage.setVisibility(View.VISIBLE);
                                        coverImage.setImageResource(R.mipmap.ic_device_default);
                                        layoutTimeline.setVisibility(View.GONE);
                                        updateStatusPanel(false, null);

                                        ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
                                        ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
                                        autoPlay = true;
                                        autoResume = true;

                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
                                        selectedYear = calendar.get(Calendar.YEAR);
                                        selectedMonth = calendar.get(Calendar.MONTH);
                                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                                        groupInfoList.clear();
                                        setPlaybackRate(1.0f);
                                        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(calendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));

                                        dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(System.currentTimeMillis())));
                                        loadCloudDates();

                                    } else if (status == 1) {
                                        cloudPanel.setVisibility(View.GONE);
                                        tfEmptyLayout.setVisibility(View.GONE);
                                        tfNotLanLayout.setVisibility(View.GONE);
                                        cloudEmptyLayout.setVisibility(View.VISIBLE);
                                        cloudNotJoinLayout.setVisibility(View.GONE);
                                        actionButton2.setVisibility(View.GONE);

                                        boolean isNewUser = (Boolean) PreferenceStore.getInstance(DeviceDetailActivity.this, "ACCOUNT")
                                                .get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), false);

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
                                        tfEmptyLayout.setVisibility(View.GONE);
                                        tfNotLanLayout.setVisibility(View.GONE);
                                        cloudEmptyLayout.setVisibility(View.GONE);
                                        cloudNotJoinLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else if (tab.getPosition() == 1) {
                            updateTfcardStatus();
                        }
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
        if (camera != null && camera.isShare()) {
            deleteFrame.setVisibility(View.GONE);
        } else {
            deleteFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the preparing hint, then runs showMessage on a new thread with callTag, which is a
     * replay URL, a live URL, or null for private-live sessions. It does nothing without media or
     * after the screen is destroyed.
     */
    private void prepareAndPlay(final String callTag) {
        if (videoView.getCustomMedia() == null || isDestroyed()) {
            return;
        }
        updateStatusPanel(true, getResources().getString(R.string.play_preraring));
        new Thread(() -> showMessage(callTag)).start();
    }

    /**
     * Builds liveConfig from the camera and the stored preferences. All steps sit in one try
     * block, so an exception prints its trace and leaves liveConfig partly filled.
     */
    private void loadDeviceConfig() {
        try {
            liveConfig = new LiveConfig(this);

            // View-angle URLs go into eight slots only when the camera lists exactly eight angles.
            // Angle n goes to slot n-1, so angle 3 lands at index 2, and angle 0 goes to index 0.
            String[] urls = new String[8];
            if (camera.getViewAnglesConfig() != null && camera.getViewAnglesConfig().viewAngles.size() == 8) {
                for (ViewAnglesBean.ViewAngle viewAngle : camera.getViewAnglesConfig().viewAngles) {
                    urls[viewAngle.viewAngle > 0 ? viewAngle.viewAngle - 1 : viewAngle.viewAngle] = viewAngle.url;
                }
            }
            liveConfig.urls = urls;
            // The following assignments copy camera values into liveConfig as they are.
            // LiveStreamConnector and CameraControlView receive liveConfig and read them from
            // there.
            liveConfig.policy = camera.livePolicy;
            liveConfig.deviceId = camera.deviceId;
            liveConfig.channel = camera.pictureConfig.brightness;
            liveConfig.sessionId = camera.nightMode;
            liveConfig.name = camera.networkConfig.wlanMac;
            liveConfig.streamType = camera.networkConfig.wanIp;
            liveConfig.autoPlay = (camera.capability.autoTrack != 0);
            liveConfig.accountId = camera.audioConfig.speakerVolume;
            liveConfig.password = camera.networkConfig.ethMac;
            liveConfig.quality = camera.onlineStatus;
            liveConfig.lanAddress = camera.networkConfig.localDirectProbeUrl;
            liveConfig.streamUrl = camera.networkConfig.localIp;
            liveConfig.connectionType = camera.remoteAddr;
            liveConfig.capability = camera.capability;

            try {
                // A null or non-numeric lightMode makes parseInt throw, which sets lightMode to
                // 0.
                liveConfig.lightMode = Integer.parseInt(camera.lightMode);
            } catch (Exception e) {
                liveConfig.lightMode = 0;
            }

            //获取清晰度
            int value = 1;
            // The default stream is the largest value in the camera's quality map, with a minimum
            // of 1, so {sd 1, hd 2, fhd 3} gives 3. A value stored under DEVICE_QUALITY_ with the
            // user id and device id takes precedence.
            for (int i : camera.capability.getVideoQualities().values()) {
                if (i > value) {
                    value = i;
                }
            }
            liveConfig.streamIndex = (int) PreferenceStore.getInstance(this, "DEVICE")
                    .get(String.format("DEVICE_QUALITY_%1$s_%2$s", AccountManager.getInstance().getUserId(), camera.deviceId), value);
            // The mute choice is stored under DEVICE_MUTE_ and defaults to false, which means
            // sound on.
            liveConfig.forceRelay = (boolean) PreferenceStore.getInstance(this, "DEVICE")
                    .get(String.format("DEVICE_MUTE_%1$s_%2$s", AccountManager.getInstance().getUserId(), camera.deviceId), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes play at liveConfig.streamIndex; the play button uses it when nothing is playing.
     * refreshPlayerState runs first when liveConfig is null.
     */
    private void applyVideoQuality() {
        if (videoView == null || isDestroyed()) {
            return;
        }

        if (liveConfig == null) {
            refreshPlayerState();
        }
        videoView.setQuality(liveConfig.streamIndex);
    }

    /**
     * First step of the cloud status chain. It shows the loading dialog, makes apiDevice a
     * CloudStorageApi again after a TF visit and queries the dates. onCloudDatesLoaded and
     * loadCloudOrders then work out the status.
     */
    private void loadRecordDates(IntCallback callback) {
        loadingManager.show("LOADING", this);
        String cloudStorUrl = this.camera.getCloudStorUrl();
        if (!(this.apiDevice instanceof CloudStorageApi)) {
            this.apiDevice = new CloudStorageApi(this);
        }
        this.apiDevice.queryAlarmDates(cloudStorUrl, this.deviceId, this.camera.accessKey, this.camera.getTimeConfig().getTzValue(), new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                if (list != null && list.size() > 0) {
                    Collections.sort(list, (s1, s2) -> s1.compareTo(s2));
                    // Days since the earliest date, with a minimum of 1: an earliest date three
                    // days back gives 3, and a date of today gives 1.
                    currentGroupIndex = (int) TimeUtils.daysSince(list.get(0));
                    if (currentGroupIndex == 0) {
                        currentGroupIndex = 1;
                    }
                }
                onCloudDatesLoaded(list, callback);
            }

            @Override
            public void onFail(int code, String msg) {
                onCloudDatesLoaded(null, callback);
            }
        });
    }

    private void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Checks whether the camera answers on the LAN within 3000 ms. highQuality records the answer
     * and is passed to the local CloudRecordApi calls. The callback runs only while the screen is
     * still in TF replay.
     */
    private void probeLanAccess(BoolCallback callback) {
        loadingManager.show("judgeInLan", this);
        cameraApi.probeLan(liveConfig.lanAddress, liveConfig.deviceId, 3000L, new ResultCallback<LanProbeBean>() {
            @Override
            public void onSuccess(LanProbeBean lanProbeBean) {
                loadingManager.dismiss("judgeInLan", 0);
                if (viewMode == 1 && playMode == 3) {
                    highQuality = true;
                    callback.onResult(true);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loadingManager.dismiss("judgeInLan", 0);
                if (viewMode == 1 && playMode == 3) {
                    highQuality = false;
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Stores a picked date, sets the label to that date at midnight and loads it. autoPlay true
     * makes loadRecordList reload the day and pick its latest group.
     */
    private void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        calendar.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(calendar.getTimeInMillis())));
        autoPlay = true;
        loadRecordList(calendar.getTimeInMillis());
    }

    /**
     * Unmutes unless the user chose mute; it runs 1 s after talking stops.
     */
    private void unmuteIfAllowed() {
        if (!liveConfig.forceRelay && videoView != null && videoView.getCustomMedia() != null) {
            videoView.getCustomMedia().setMute(false);
        }
    }

    private void seekVideo(int seconds) {
        // The PtzHandler's pan/tilt code goes out only when onlineStatus is 2 and the player
        // state is 3; any other combination ignores the request.
        if (camera.onlineStatus == 2) {
            if (videoView.getPlayerState() == CustomMedia.STATE_PLAYING) {
                videoView.getCustomMedia().ptzControl(seconds, true);
            }
        }
    }

    /**
     * Refreshes the cached realtime picture while playing. When more than two are stored, the
     * oldest is deleted, so at most three remain. A 1280 x 720 frame is taken, and after 100 ms
     * the cache is refreshed and DeviceIdEvent is posted. onDeviceRefresh in this screen uses that
     * event to reload the blur background.
     */
    private void captureSnapshot() {
        if (videoView.getCustomMedia() == null || videoView.getPlayerState() != CustomMedia.STATE_PLAYING) {
            return;
        }
        if (BitmapUtil.getSnapshotCount(this.liveConfig.deviceId) > 2) {
            BitmapUtil.deleteOldestSnapshot(this.liveConfig.deviceId);
        }
        videoView.getCustomMedia().takeSnapShot(MainApplication.storageManager.getRealTimePictureDirectory(this.liveConfig.deviceId), 1280, 720);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BitmapUtil.refreshSnapshot(this.liveConfig.deviceId);
        EventBus.getDefault().post(new DeviceIdEvent(this.deviceId));
    }

    /**
     * Starts or stops local recording. Returns false only when there is no media, and true
     * otherwise, including when the 700 ms throttle blocks the tap. Starting shows the clock and
     * ticks it once a second. Stopping shows the saved-video toast and calls stopVideoRecord with
     * cancel and save, which animates and then deletes the stop snapshot.
     */
    private boolean toggleRecording() {
        if (videoView.getCustomMedia() == null) {
            return false;
        }

        if (this.isOperationThrottled()) {
            return true;
        }

        File file = new File(MainApplication.storageManager.getVideoDirectory(AccountManager.getInstance().getUserId()));
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!videoView.getCustomMedia().isRecording()) {
            if (videoView.getCustomMedia().isRecording()) {
                return true;
            }

            videoView.getCustomMedia().startRecord(MainApplication.storageManager.getVideoDirectory(AccountManager.getInstance().getUserId()));
            Logger.log(logTag, "takeVideoRecord start");

            // Any earlier timer is cancelled and purged before a new one is created, so only one
            // clock ticks.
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
                    message.what = 1;
                    clockHandler.sendMessage(message);
                }
            };
            recordTimeLayout.setVisibility(View.VISIBLE);
            // The first tick comes after 1 s, so the clock reads 00:01 one second in.
            this.recordTimer.schedule(timerTask, 1000L, 1000L);
            ivVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_color));
            controlIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_color));
        } else {
            ToastUtils.show(getString(R.string.play_down_video_tip));
            stopVideoRecord(true, true);
            ivVideo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_dark));
            controlIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_dark));
        }

        return true;
    }

    private void stopAudio() {
        if (videoView != null && videoView.getCustomMedia() != null) {
            videoView.getCustomMedia().stopAudio();
        }
    }

    /**
     * Same test as unmuteIfAllowed; it runs 1 s after a direction touch ends.
     */
    private void unmuteAudio() {
        if (!liveConfig.forceRelay && videoView != null && videoView.getCustomMedia() != null) {
            videoView.getCustomMedia().setMute(false);
        }
    }

    /**
     * Reloads the device info. If the camera's refreshStatus is 1 or 2, the whole screen is
     * rebuilt, including the player and tabs, and live play restarts in live mode. Otherwise, or
     * on failure, the offline dialog appears. Replies that arrive after the screen is closing do
     * nothing.
     */
    private void refreshDeviceStatus() {
        loadingManager.show("LOADING", this);
        if (camera == null) {
            return;
        }
        cameraApi.getDevicesInfos(camera.getGatewayUrl(),
                Arrays.asList(new String[]{deviceId}), new ResultCallback<DevicesInfosBean>() {
            @Override
            public void onSuccess(DevicesInfosBean devicesInfosBean) {
                if (!isDestroyed() && !isFinishing()) {
                    loadingManager.dismiss("LOADING", 0);
                    if (camera.refreshStatus == 2 || camera.refreshStatus == 1) {
                        camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                        loadDeviceConfig();
                        initPlayerView();
                        setupBottomNav();
                        refreshPlayerState();
                        if (viewMode == 0) {
                            startPlay();
                        }
                        EventBus.getDefault().post(new DeviceIdEvent(deviceId));
                    } else {
                        showMoreDialog();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isDestroyed() && !isFinishing()) {
                    loadingManager.dismiss("LOADING", 0);
                    showMoreDialog();
                }
            }
        });
    }

    /**
     * Refresh button on the offline and hibernation layouts. It spins the view and keeps the
     * offline layout shown unless the status is 8. On success it reads the camera again and
     * restarts live play in live mode; either reply stops the spin.
     */
    private void refreshOnlineStatus(View view) {
        startRotateAnimation(view);
        if (camera == null) {
            return;
        }
        if (camera.onlineStatus != 8) {
            offlineLayout.setVisibility(View.VISIBLE);
        }
        cameraApi.getDevicesInfos(camera.getGatewayUrl(),
                Arrays.asList(new String[]{deviceId}), new ResultCallback<DevicesInfosBean>() {
            @Override
            public void onSuccess(DevicesInfosBean devicesInfosBean) {
                view.clearAnimation();
                camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                loadDeviceConfig();
                refreshPlayerState();
                if (viewMode == 0) {
                    startPlay();
                }
                EventBus.getDefault().post(new DeviceIdEvent(deviceId));
            }

            @Override
            public void onFail(int code, String msg) {
                view.clearAnimation();
            }
        });
    }

    /**
     * Same three statuses as updateCloudPlanView, without the timeline, progress and play-icon
     * resets; it acts only in cloud replay.
     */
    private void switchViewState(final int viewType) {
        if (this.viewMode != 1 || this.playMode != 2) {
            return;
        }

        if (viewType == 0) {
            this.cloudPanel.setVisibility(View.VISIBLE);
            this.tfEmptyLayout.setVisibility(View.GONE);
            this.tfNotLanLayout.setVisibility(View.GONE);
            this.cloudEmptyLayout.setVisibility(View.GONE);
            this.cloudNotJoinLayout.setVisibility(View.GONE);

            this.coverImage.setVisibility(View.VISIBLE);
            this.coverImage.setImageResource(R.mipmap.ic_device_default);

            autoPlay = true;
            autoResume = true;
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeZone(TimeZone.getTimeZone(this.camera.getTimeConfig().getTzName()));
            selectedYear = currentTime.get(Calendar.YEAR);
            selectedMonth = currentTime.get(Calendar.MONTH);
            selectedDay = currentTime.get(Calendar.DAY_OF_MONTH);
            this.groupInfoList.clear();

            setPlaybackRate(1.0F);
            this.replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(currentTime.getTimeInMillis(), this.camera.getTimeConfig().getTzName()));
            this.dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(System.currentTimeMillis())));
            loadCloudDates();
        } else if (viewType == 1) {
            this.cloudPanel.setVisibility(View.GONE);
            this.tfEmptyLayout.setVisibility(View.GONE);
            this.cloudEmptyLayout.setVisibility(View.VISIBLE);
            this.tfNotLanLayout.setVisibility(View.GONE);
            this.cloudNotJoinLayout.setVisibility(View.GONE);

            this.actionButton2.setVisibility(View.GONE);
            boolean newUser = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), false);
            if (this.hasSubsidy) {
                this.cloudNoteTitle.setText(R.string.cloud_add_subsidy_list);
                this.cloudDetailText.setText(String.format(getString(R.string.cloud_subsidy_detail), this.subsidyPercent + "%"));
                this.actionButton.setText(R.string.cloud_storage_re_subscribe);
                this.cloudImage.setImageResource(R.mipmap.ic_cloud_strage_25_off);
            } else if (newUser) {
                this.cloudNoteTitle.setText(R.string.cloud_storage_experience);
                this.actionButton.setText(R.string.cloud_storage_start_free);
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
            this.cloudPanel.setVisibility(View.GONE);
            this.tfEmptyLayout.setVisibility(View.GONE);
            this.cloudEmptyLayout.setVisibility(View.GONE);
            this.tfNotLanLayout.setVisibility(View.GONE);
            this.cloudNotJoinLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves updateOverlayState onto the UI thread, so player and network threads can call this
     * method.
     */
    private void switchViewStateAsync(final int viewType) {
        runOnUiThread(() -> updateOverlayState(viewType));
    }

    /**
     * 切换实时播放(0)与回放(1)视图，subMode 区分回放、下载与删除，
     * 同时更新离线/提示层并重建播放入口。
     */
    private void switchViewMode(int mode, int subMode) {
        // Live mode: the top and bottom bars switch to the live layout on every call. Everything
        // inside the viewMode check runs only when the screen comes from another mode.
        if (mode == 0) {
            titleText.setVisibility(View.VISIBLE);
            modeTabs.setVisibility(View.GONE);
            settingFrame.setVisibility(View.VISIBLE);
            helpFrame.setVisibility(View.GONE);
            middleActionLayout.setVisibility(View.VISIBLE);
            middleActionReplayLayout.setVisibility(View.GONE);
            bottomViewLayout.setVisibility(View.VISIBLE);
            bottomReplayLayout.setVisibility(View.GONE);
            bottomNavigationBar.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            if (viewMode != mode) {
                viewMode = mode;
                keepAliveHandler.removeCallbacksAndMessages(null);
                fadeInControls(false);
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
                cloudPanel.setVisibility(View.VISIBLE);
                tfEmptyLayout.setVisibility(View.GONE);
                tfNotLanLayout.setVisibility(View.GONE);
                cloudEmptyLayout.setVisibility(View.GONE);
                cloudNotJoinLayout.setVisibility(View.GONE);
                playUrl = null;
                initialLoaded = true;
                if (null != camera) {
                    titleText.setText(DeviceInfoDictionary.getNameByDevice(camera));
                }
                String qualityText = getResources().getString(R.string.play_quality_sd);
                if (null != camera) {
                    String streamQuality = camera.getCurrentQuality(liveConfig.streamIndex);
                    if (!TextUtils.isEmpty(streamQuality)) {
                        if (TextUtils.equals("sd", streamQuality.toLowerCase())) {
                            qualityText = getResources().getString(R.string.play_quality_sd);
                        } else if (TextUtils.equals("hd", streamQuality.toLowerCase())) {
                            qualityText = getResources().getString(R.string.play_quality_hd);
                        } else if (TextUtils.equals("fhd", streamQuality.toLowerCase())) {
                            qualityText = getResources().getString(R.string.play_quality_fhd);
                        } else if (TextUtils.equals("2k", streamQuality.toLowerCase())) {
                            qualityText = "2k";
                        }
                    }
                }
                this.qualityText.setText(qualityText);
                String lightModeText = getResources().getString(R.string.play_lightmode_close);
                if (null != camera) {
                    String lightMode = camera.lightMode;
                    if (!TextUtils.isEmpty(lightMode)) {
                        if (TextUtils.equals("0", lightMode.toLowerCase())) {
                            lightModeText = getResources().getString(R.string.play_lightmode_close);
                        } else if (TextUtils.equals("1", lightMode.toLowerCase())) {
                            lightModeText = getResources().getString(R.string.play_lightmode_open);
                        } else if (TextUtils.equals("2", lightMode.toLowerCase())) {
                            lightModeText = getResources().getString(R.string.play_lightmode_auto);
                        }
                    }
                }
                this.lightModeText.setText(lightModeText);
                // A refreshStatus other than 1 or 2 pauses any stream and shows the cached cover,
                // the offline layout and the refresh dialog.
                if (camera.refreshStatus != 2 && camera.refreshStatus != 1) {
                    if (videoView != null && videoView.isPlaying()) {
                        pauseVideo();
                    }
                    coverImage.setVisibility(View.VISIBLE);
                    File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                    if (file.exists()) {
                        Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                        coverImage.setImageBitmap(bitmap);
                        if (null != videoView) {
                            videoView.setBlurBgFromUri(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                        }
                    } else {
                        coverImage.setImageResource(R.mipmap.ic_device_default);
                    }
                    offlineLayout.setVisibility(View.VISIBLE);
                    showMoreDialog();
                    initPlayerView();
                } else {
                    // Status 1 or 4 pauses any stream and shows the offline layout over the cached
                    // cover.
                    if (1 == camera.onlineStatus || 4 == camera.onlineStatus) {
                        if (videoView != null && videoView.isPlaying()) {
                            pauseVideo();
                        }
                        coverImage.setVisibility(View.VISIBLE);
                        File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                        if (file.exists()) {
                            Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                            coverImage.setImageBitmap(bitmap);
                            if (null != videoView) {
                                videoView.setBlurBgFromUri(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                            }
                        } else {
                            coverImage.setImageResource(R.mipmap.ic_device_default);
                        }
                        offlineLayout.setVisibility(View.VISIBLE);
                        liveModeLayout.setVisibility(View.GONE);
                        hibernateCoverLayout.setVisibility(View.GONE);
                    } else if (2 == camera.onlineStatus) {
                        updateStatusPanel(true, getResources().getString(R.string.play_establishing_channel));
                        if (!camera.isShare()) {
                            if (camera.hasFwNewVersion()) {
                                overlayView.setVisibility(View.VISIBLE);
                            } else {
                                overlayView.setVisibility(View.GONE);
                            }
                        }
                        if (videoView != null && videoView.isPlaying()) {
                            coverImage.setVisibility(View.GONE);
                        } else {
                            coverImage.setVisibility(View.VISIBLE);
                            File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                            if (file.exists()) {
                                Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                                coverImage.setImageBitmap(bitmap);
                                if (null != videoView) {
                                    videoView.setBlurBgFromUri(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                                }
                            } else {
                                coverImage.setImageResource(R.mipmap.ic_device_default);
                            }
                        }
                        offlineLayout.setVisibility(View.GONE);
                        liveModeLayout.setVisibility(View.GONE);
                        hibernateCoverLayout.setVisibility(View.GONE);
                        if (liveConfig.capability.mic == 1) {
                            if (liveConfig.forceRelay) {
                                middleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                                fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                                replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                                replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                            } else {
                                middleVoiceButton.setImageResource(R.drawable.volume_on_state);
                                fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                                replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                                replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                            }
                        }
                        if (videoView != null && videoView.isPlaying()) {
                            stopPlayback();
                        }

                    } else if (8 == camera.onlineStatus) {
                        updateStatusPanel(false, "");
                        if (!camera.isShare()) {
                            if (camera.hasFwNewVersion()) {
                                overlayView.setVisibility(View.VISIBLE);
                            } else {
                                overlayView.setVisibility(View.GONE);
                            }
                        }
                        coverImage.setVisibility(View.VISIBLE);
                        File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
                        if (file.exists()) {
                            Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                            coverImage.setImageBitmap(bitmap);
                            if (null != videoView) {
                                videoView.setBlurBgFromUri(MainApplication.storageManager.getRealTimePictureDirectory(liveConfig.deviceId) + "realtime_picture.jpg");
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
                                middleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                                fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                                replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                                replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                            } else {
                                middleVoiceButton.setImageResource(R.drawable.volume_on_state);
                                fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                                replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                                replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                            }
                        }
                        if (videoView != null && videoView.isPlaying()) {
                            pauseVideo();
                        }
                    }
                    // The player is rebuilt for live here; only status 2 goes on to start the
                    // link.
                    initPlayerView();
                    if (2 == camera.onlineStatus) {
                        startPlay();
                    }
                }
            }
        } else if (mode == 1) {
            middleActionLayout.setVisibility(View.GONE);
            middleActionReplayLayout.setVisibility(View.VISIBLE);
            bottomViewLayout.setVisibility(View.GONE);
            bottomReplayLayout.setVisibility(View.VISIBLE);
            // Replay sub-modes: 1 is normal play with source tabs, 2 is download (recordingState
            // 0), and 3 is delete (recordingState 1). Modes 2 and 3 put the axis into range mode
            // and hide the tab bar.
            if (subMode == 1) {
                titleText.setVisibility(View.GONE);
                modeTabs.setVisibility(View.VISIBLE);
                settingFrame.setVisibility(View.GONE);
                if (!ApiConfig.isHomeguardLiveFlavor()) {
                    helpFrame.setVisibility(View.VISIBLE);
                } else {
                    helpFrame.setVisibility(View.GONE);
                }
                bottomNormalLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play);
                if (barEnabled) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomNavigationBar.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
            } else if (subMode == 2) {
                titleText.setVisibility(View.VISIBLE);
                modeTabs.setVisibility(View.GONE);
                settingFrame.setVisibility(View.GONE);
                if (!ApiConfig.isHomeguardLiveFlavor()) {
                    helpFrame.setVisibility(View.VISIBLE);
                } else {
                    helpFrame.setVisibility(View.GONE);
                }
                titleText.setText(R.string.play_title_download);
                bottomNormalLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.play_download_tip);
                replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad);
                recordingState = 0;
                bottomLayout.setVisibility(View.VISIBLE);
                bottomNavigationBar.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
            } else if (subMode == 3) {
                titleText.setVisibility(View.VISIBLE);
                modeTabs.setVisibility(View.GONE);
                settingFrame.setVisibility(View.GONE);
                if (!ApiConfig.isHomeguardLiveFlavor()) {
                    helpFrame.setVisibility(View.VISIBLE);
                } else {
                    helpFrame.setVisibility(View.GONE);
                }
                titleText.setText(R.string.play_title_delete);
                bottomNormalLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.play_delete_tip);
                replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad);
                recordingState = 1;
                bottomLayout.setVisibility(View.VISIBLE);
                bottomNavigationBar.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            }
            offlineLayout.setVisibility(View.GONE);
            liveModeLayout.setVisibility(View.GONE);
            hibernateCoverLayout.setVisibility(View.GONE);
            // Coming from live: a cover frame is cached, recording stops without the save
            // animation, and the stream stops. The player switches to VlcMedia, and then cloud or
            // TF status loads according to the selected tab and flavor.
            if (mode != viewMode) {
                viewMode = mode;
                keepAliveHandler.removeCallbacksAndMessages(null);
                fadeInControls(false);
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
                initialLoaded = true;
                playUrl = null;
                if (videoView.getCustomMedia() != null) {
                    captureSnapshot();
                    stopVideoRecord(true, false);
                    stopPlayback();
                }
                initPlayerView();
                if (modeTabs.getSelectedTabPosition() == 0 && !ApiConfig.isHomeguardLiveFlavor()) {
                    loadRecordDates(index -> updateCloudPlanView(index));
                } else if (modeTabs.getSelectedTabPosition() == 1 || ApiConfig.isHomeguardLiveFlavor()) {
                    playMode = 3;
                    if (camera == null || camera.tfcardConfig == null) {
                        cloudPanel.setVisibility(View.GONE);
                        tfEmptyLayout.setVisibility(View.VISIBLE);
                        hintText.setText(R.string.play_TFCard_unusual);
                        tfNotLanLayout.setVisibility(View.GONE);
                        cloudEmptyLayout.setVisibility(View.GONE);
                        cloudNotJoinLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Same TF status hints as updateTfcardStatus, but apiDevice is not replaced
                    // here.
                    switch (camera.tfcardConfig.status) {
                        case 1:
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_not_inserted);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                        case 2:
                            probeLanAccess(enabled -> updateStoragePanels(enabled));
                            break;
                        case 4:
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_deleting);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                        case 5:
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_formating);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                        case 6:
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_file_system_not_supported);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                        default:
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_unusual);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }

    }

    /**
     * A press-to-talk variant that leaves the auto-hide queue alone. The lift toggles talk back. A
     * throttled or permission-less press returns false, so its lift is not delivered.
     */
    private boolean handleTalkTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOperationThrottledWithin(false, 1000)) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                toggleTalk();
                return true;
            } else {
                checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        new PermissionBaseActivity.PermissionCallback() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied(boolean alwaysDenied) {
                                Toast.makeText(DeviceDetailActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                                if (alwaysDenied) {
                                    toAppDetailSetting();
                                    finish();
                                }
                            }
                        });
            }
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            toggleTalk();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Listens for screen on and off; onDestroy unregisters it.
     */
    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Applies a new streamIndex after stopping any recording. Private-live cameras switch in
     * place; other cameras pause and reconnect through startPlay.
     */
    private void switchStreamQuality() {
        stopVideoRecord(false, false);
        if (camera.capability.isSupportPrivateLive()) {
            videoView.getCustomMedia().changeQuality(liveConfig.streamIndex);
        } else {
            pauseVideo();
            startPlay();
        }
    }

    /**
     * Clearing all messages first also drops a pending delayed hide. Message 12 or 11 is then sent
     * at once, based on whether the checked view is visible. viewMode 0 checks alertContainer when
     * orientation is 0 and liveContainer otherwise. viewMode 1 checks liveFullscreenLayout when
     * orientation is 0 and controlLayout otherwise. Any other viewMode only clears messages.
     */
    public void toggleControlsVisibility() {
        keepAliveHandler.removeCallbacksAndMessages(null);
        // 12：显示控制栏，11：隐藏控制栏
        if (viewMode == 0) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (liveFullscreenLayout.getVisibility() != View.VISIBLE) {
                    keepAliveHandler.sendEmptyMessage(12);
                } else {
                    keepAliveHandler.sendEmptyMessage(11);
                }
            } else {
                if (liveContainer.getVisibility() != View.VISIBLE) {
                    keepAliveHandler.sendEmptyMessage(12);
                } else {
                    keepAliveHandler.sendEmptyMessage(11);
                }
            }
        } else if (viewMode == 1) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (layoutTopBarReplay.getVisibility() != View.VISIBLE) {
                    keepAliveHandler.sendEmptyMessage(12);
                } else {
                    keepAliveHandler.sendEmptyMessage(11);
                }
            } else {
                if (controlLayout.getVisibility() != View.VISIBLE) {
                    keepAliveHandler.sendEmptyMessage(12);
                } else {
                    keepAliveHandler.sendEmptyMessage(11);
                }
            }
        }
    }

    /**
     * Stops talking if it is active. The icons and hint reset, the media stops talk on this
     * thread, and audio unmutes 1 s later unless the user chose mute.
     */
    void stopTalkIfTalking() {
        if (isTalking) {
            ivTouchArea.setImageResource(R.mipmap.ic_microphone_dark);
            fullscreenSpeakImage.setImageResource(R.mipmap.ic_microphone_dark);
            speakHintLayout.setVisibility(View.GONE);
            isTalking = false;
            if (videoView != null && videoView.getCustomMedia() != null) {
                videoView.getCustomMedia().stopTalk();
            }
            speakHintLayout.setVisibility(View.GONE);
            new Handler().postDelayed(() -> unmuteIfAllowed(), 1000);
        }
    }

    /**
     * Taps on the video. A press cancels the pending hide and toggles the overlays; a lift or
     * cancel schedules the hide again in 5 s; a move does nothing.
     */
    @Override
    public void onVideoTouch(MotionEvent ev) {
        Logger.d(logTag, "test----event:" + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                keepAliveHandler.removeMessages(11);  //移除消息
                toggleControlsVisibility();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                keepAliveHandler.removeMessages(11);  //移除消息
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000);   //延迟发送消息
                break;
        }
    }

    /**
     * Binds the views by id. videoView.init runs before any other use of the video view, the scale
     * animation loops, and the aspect check is posted to run after the first layout.
     */
    @Override
    protected void initView() {
        backFrame = findViewById(R.id.fl_back);

        settingFrame = findViewById(R.id.fl_setting);

        helpFrame = findViewById(R.id.fl_help);

        overlayView = findViewById(R.id.view_dot);

        titleText = findViewById(R.id.tv_tittle);

        modeTabs = findViewById(R.id.tl_tittle);

        cloudEmptyLayout = findViewById(R.id.ll_cloud_empty);

        cloudNoteTitle = findViewById(R.id.tv_cloud_note_title);

        cloudDetailText = findViewById(R.id.tv_cloud_note_content);

        cloudImage = findViewById(R.id.iv_cloud_image);

        cloudNotJoinLayout = findViewById(R.id.ll_cloud_not_join);

        learnMoreText = findViewById(R.id.tv_cloud_introduction);

        actionButton = findViewById(R.id.btn_cloud_buy);

        actionButton2 = findViewById(R.id.btn_cloud_buy_direct);

        btnCloudJoin = findViewById(R.id.btn_cloud_join);

        tfEmptyLayout = findViewById(R.id.ll_tf_empty);

        hintText = findViewById(R.id.tv_tf_error);

        tfNotLanLayout = findViewById(R.id.ll_tf_not_lan);

        frameTfLanRefresh = findViewById(R.id.fl_lan_refresh);

        cloudPanel = findViewById(R.id.layout_content);

        videoContainer = findViewById(R.id.fl_content_top);

        videoView = findViewById(R.id.layout_video);
        videoView.init();

        coverImage = findViewById(R.id.iv_cover);

        liveTopLayout = findViewById(R.id.rl_live_top);

        backImageFull = findViewById(R.id.iv_back_full);

        adapterGroup = findViewById(R.id.rg_adapter);

        rbResize100 = findViewById(R.id.rb_100);

        rbResizeFull = findViewById(R.id.rb_full);

        liveContainer = findViewById(R.id.rl_live_portrait);

        controlLayout = findViewById(R.id.rl_replay_portrait);

        layoutTopBarReplay = findViewById(R.id.ll_replay_fullscreen);

        liveFullscreenLayout = findViewById(R.id.ll_live_fullscreen);

        qualityText = findViewById(R.id.tv_quality);

        lightModeText = findViewById(R.id.tv_white_light);

        fullScreenIconLeft = findViewById(R.id.iv_fullscreen);

        fullScreenIconRight = findViewById(R.id.iv_fullscreen_replay);

        speedText = findViewById(R.id.tv_speed);

        directionLayout = findViewById(R.id.cdl_fullscreen);

        recordTimeLayout = findViewById(R.id.rl_top_hint_record);

        speakHintLayout = findViewById(R.id.rl_top_hint_speak);

        recordTimeText = findViewById(R.id.tv_record_time);

        progressLayout = findViewById(R.id.ll_progress);

        progressHintText = findViewById(R.id.tv_progress_hint);

        ivPlayIconLandscape = findViewById(R.id.iv_play_landscape);

        layoutTimeline = findViewById(R.id.ll_replay);

        offlineLayout = findViewById(R.id.ll_offline);

        liveModeLayout = findViewById(R.id.ll_off);

        refreshFrame = findViewById(R.id.fl_refresh);

        refreshOffFrame = findViewById(R.id.fl_refresh_off);

        tvOfflineHelp = findViewById(R.id.tv_offline_help);

        bottomControlsFrame = findViewById(R.id.fl_content_middle);

        middleActionLayout = findViewById(R.id.ll_middle_action);

        middleVoiceButton = findViewById(R.id.iv_middle_voice);

        fullscreenVoiceButton = findViewById(R.id.iv_fullscreen_voice);

        ivTouchArea = findViewById(R.id.iv_middle_speak);

        fullscreenSpeakImage = findViewById(R.id.iv_fullscreen_speak);

        ivVideo = findViewById(R.id.iv_middle_video);

        controlIcon = findViewById(R.id.iv_fullscreen_video);

        ivSnapshot = findViewById(R.id.iv_middle_snapshot);

        ivFullScreenSnapshot = findViewById(R.id.iv_fullscreen_snapshot);

        layoutSelectDate = findViewById(R.id.ll_middle_date);

        replayMiddleVoiceButton = findViewById(R.id.iv_middle_voice_replay);

        replayFullscreenVoiceButton = findViewById(R.id.iv_fullscreen_voice_replay);

        ivPlayIconMain = findViewById(R.id.iv_middle_play);

        ivSnapshotReplay = findViewById(R.id.iv_middle_snapshot_replay);

        ivFullScreenSnapshotReplay = findViewById(R.id.iv_fullscreen_snapshot_replay);

        dateText = findViewById(R.id.tv_middle_date);

        middleActionReplayLayout = findViewById(R.id.ll_middle_action_replay);

        bottomContentFrame = findViewById(R.id.fl_content_bottom);

        bottomViewLayout = findViewById(R.id.ll_bottom_view);

        bottomNavigationBar = findViewById(R.id.bottom_bar);
        fl_btn_layout_3 = findViewById(R.id.fl_btn_layout_3);

        downloadLayout = findViewById(R.id.ll_download);

        deleteLayout = findViewById(R.id.ll_delete);

        btnDownload = findViewById(R.id.btn_download);

        btnDeleteToday = findViewById(R.id.btn_delete_day);

        btnDelete = findViewById(R.id.btn_delete);

        bottomReplayLayout = findViewById(R.id.ll_bottom_replay);

        replayTimeAxis = findViewById(R.id.replay_time);

        deleteFrame = findViewById(R.id.fl_delete);

        frameDownloadConfirm = findViewById(R.id.fl_download);

        emptyText = findViewById(R.id.tv_replay_bottom_hint);

        bottomNormalLayout = findViewById(R.id.rl_bottom_normal);

        bottomLayout = findViewById(R.id.layout_bottom);

        loadingAnimation = findViewById(R.id.lav_scale);
        loadingAnimation.loop(true);

        hibernateCoverLayout = findViewById(R.id.rl_cover_hibernate);

        btnHibernate = findViewById(R.id.btn_hibernate);

        btnSolve = findViewById(R.id.btn_solve);

        noWifiLayout = findViewById(R.id.ll_no_wifi);

        ivInternetClose = findViewById(R.id.iv_no_wifi_close);

        getRootView().post(() -> adjustAspectRatio());

    }

    /**
     * A result with request code 10 carries the picked day. Absent extras keep the current
     * selection and future dates are ignored. For any other date, playback stops before the new
     * day loads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10) {
            int year = data.getIntExtra("year", selectedYear);
            int month = data.getIntExtra("month", selectedMonth);
            int day = data.getIntExtra("day", selectedDay);
            if (TimeUtils.isFutureDate(year, month, day)) {
                return;
            }
            stopPlayback();
            setSelectedDate(year, month, day);
        }
    }

    /**
     * Back goes in this order: leave fullscreen first. In live mode, or in replay with the tab bar
     * shown, close the screen. In download or delete mode, return to replay Play mode.
     */
    @Override
    public void onBackPressed() {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            exitFullScreen();
            return;
        }
        if (viewMode == 0) {
            super.onBackPressed();
            return;
        }
        if (bottomNavigationBar.isShown()) {
            super.onBackPressed();
            return;
        }
        if (bottomLayout.isShown()) {
            deleteLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play);
            switchViewMode(1, 1);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Any buffering stops talk. The first buffering after startPlay shows the poor-network hint,
     * which is cleared 5 s later.
     */
    @Override
    public void onBufferChanged(float percent) {
        stopTalkIfTalking();
        if (!isConnected) {
            isConnected = true;
            updateStatusPanel(true, getString(R.string.play_poor_network_condition));
            new Handler().postDelayed(() -> resetPlayState(), 5000L);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    protected View setToolBar() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        return layoutInflater.inflate(R.layout.activity_device_detail_tittle, null);
    }

    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    /**
     * Every registered tap passes clickGuard first and is dropped when it comes too close to the
     * previous one.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (clickGuard.isFastClick()) {
            return;
        }
        clickGuard.markClick();
        int id = v.getId();

        switch (id) {
            case R.id.iv_fullscreen:
            case R.id.iv_fullscreen_replay:
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    enterFullScreen();
                } else {
                    exitFullScreen();
                }
                break;
            case R.id.iv_fullscreen_voice:
            case R.id.iv_fullscreen_voice_replay:
            case R.id.iv_middle_voice:
            case R.id.iv_middle_voice_replay:
                // In landscape, a tap on an overlay button restarts the 5 s hide.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    keepAliveHandler.removeCallbacksAndMessages(null);
                    keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
                }
                if (isOperationThrottled()) {
                    return;
                }
                // Mute toggles only for cameras with a mic, or in replay. The choice flips
                // forceRelay, updates all four icons, is stored under DEVICE_MUTE_ with the
                // account id, and is applied to the media.
                if (liveConfig.capability.mic == 1 || viewMode == 1) {
                    if (!liveConfig.forceRelay) {
                        middleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_off_dark);
                        liveConfig.forceRelay = true;
                        PreferenceStore.getInstance(this, "DEVICE").put(String.format("DEVICE_MUTE_%1$s_%2$s", AccountManager.getInstance().getAccountId(), camera.deviceId), Boolean.TRUE);
                        if (videoView != null && videoView.getCustomMedia() != null) {
                            videoView.getCustomMedia().setMute(true);
                        }
                    } else {
                        middleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                        fullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                        replayMiddleVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                        replayFullscreenVoiceButton.setImageResource(R.mipmap.ic_speaker_on_dark);
                        liveConfig.forceRelay = false;
                        PreferenceStore.getInstance(this, "DEVICE").put(String.format("DEVICE_MUTE_%1$s_%2$s", AccountManager.getInstance().getAccountId(), camera.deviceId), Boolean.FALSE);
                        if (videoView != null && videoView.getCustomMedia() != null) {
                            videoView.getCustomMedia().setMute(false);
                        }
                    }
                }

                break;
            case R.id.fl_lan_refresh:
                // Status 1, 4, 5 and 6 show their own hint; 2 probes LAN access; any other status,
                // or a null camera or tfcardConfig, shows the "unusual" hint. Every hint branch
                // hides the same four panels and shows tfEmptyLayout.
                if (camera != null && camera.tfcardConfig != null) {
                    switch (camera.tfcardConfig.status) {
                        case 1: // SD card not inserted
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_not_inserted);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                        case 2:
                            probeLanAccess(x -> updateStoragePanels(x));
                            break;
                        case 4: // deleting
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_deleting);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                        case 5: // formatting
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_formating);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                        case 6: // file system not supported
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_file_system_not_supported);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                        default:
                            cloudPanel.setVisibility(View.GONE);
                            tfEmptyLayout.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.play_TFCard_unusual);
                            tfNotLanLayout.setVisibility(View.GONE);
                            cloudEmptyLayout.setVisibility(View.GONE);
                            cloudNotJoinLayout.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    cloudPanel.setVisibility(View.GONE);
                    tfEmptyLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_unusual);
                    tfNotLanLayout.setVisibility(View.GONE);
                    cloudEmptyLayout.setVisibility(View.GONE);
                    cloudNotJoinLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.fl_refresh:
                refreshOnlineStatus(refreshFrame);
                break;
            case R.id.fl_refresh_off:
                refreshOnlineStatus(refreshOffFrame);
                break;

            // A throttled speed tap still restarts the hide in landscape. An accepted one opens
            // the menu and clears the hide until the menu closes.
            case R.id.tv_speed:
                if (isOperationThrottled()) {
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        keepAliveHandler.removeCallbacksAndMessages(null);
                        keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
                    }
                    return;
                }
                showSpeedPopup(speedText);
                scheduleAutoHide(false);
                break;
            case R.id.tv_white_light:
                showLightModePopup(v);
                scheduleAutoHide(false);
                break;
            case R.id.tv_quality:
                showQualityMenu(v);
                scheduleAutoHide(false);
                break;
            case R.id.iv_back_full:
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    exitFullScreen();
                }
                break;
            case R.id.iv_middle_snapshot:
            case R.id.iv_fullscreen_snapshot:
            case R.id.iv_middle_snapshot_replay:
            case R.id.iv_fullscreen_snapshot_replay:
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    keepAliveHandler.removeCallbacksAndMessages(null);
                    keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
                }
                // Snapshots share the 2000 ms throttle with view-angle saves; the capture runs 200
                // ms after the hint toast.
                if (isOperationThrottledWithin(false, 2000)) {
                    return;
                }
                ToastUtils.show(getString(R.string.play_down_photo_tip));
                uiHandler.postDelayed(pollTask, 200);
                break;
            case R.id.iv_fullscreen_video:
            case R.id.iv_middle_video:
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    keepAliveHandler.removeCallbacksAndMessages(null);
                    keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
                }
                toggleRecording();
                break;
            case R.id.iv_play_landscape:
            case R.id.iv_middle_play:
                // The first tap after a group change starts playUrl from the beginning; later taps
                // pause or resume through pauseVideo and applyVideoQuality.
                if (initialLoaded) {
                    initialLoaded = false;
                    if (TextUtils.isEmpty(playUrl)) {
                        ToastUtils.showSnackbar(getRootView(), R.string.play_no_video);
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
                // The settings page differs for shared and owned cameras; nothing opens without a
                // camera.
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
                // The date picker opens on the selected day at midnight. The last argument is 0
                // for cloud (playMode 2) and 1 for TF.
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                calendar.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                if (playMode == 2) {
                    CalendarActivity.start(this, camera.getTimeConfig().getTzName(), currentGroupIndex, cloudDateList != null ? new ArrayList<>(cloudDateList) : null, calendar, 0);
                } else {
                    CalendarActivity.start(this, camera.getTimeConfig().getTzName(), currentGroupIndex, cloudDateList != null ? new ArrayList<>(cloudDateList) : null, calendar, 1);
                }
                break;

            // The retry timeline shown after a failure restarts live play.
            case R.id.ll_replay:
                startPlay();
                break;

            case R.id.tv_offline_help:
                showOfflineDialog();
                break;
            // Opens the plan purchase page and counts the tap.
            case R.id.btn_cloud_buy:
                startActivity(new Intent(this, CloudPlanBuyActivity.class));
                EventTracker.getInstance(this).logClickEvent(EventTracker.cloudBuyStartNum, 1);
                break;
            case R.id.tv_cloud_introduction:
                // The view's tag holds a Boolean; a missing tag counts as not free.
                boolean isFree = Boolean.TRUE.equals(v.getTag());
                Intent intent = new Intent(this, CloudAboutActivity.class);
                intent.putExtra("isFree", isFree);
                startActivity(intent);
                break;
            case R.id.btn_hibernate:
                disableHibernate();
                break;
            case R.id.btn_solve:
                showSolveDialog();
                break;
            // Deletes the whole loaded day and counts the tap.
            case R.id.btn_delete_day:
                deleteDayGroups();
                EventTracker.getInstance(this).logClickEvent(EventTracker.cloudDeleteNum, 1);
                break;

            case R.id.btn_download:
            case R.id.btn_delete:
                if (v.getId() == R.id.btn_download) {
                    downloadGroupVideos();
                    EventTracker.getInstance(this).logClickEvent(EventTracker.cloudDownNum, 1);
                } else {
                    EventTracker.getInstance(this).logClickEvent(EventTracker.cloudDeleteNum, 1);
                    deleteGroupsInRange();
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

    /**
     * The video view and the cover are resized before super runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (videoView != null) {
            videoView.resetView();
        }
        if (coverImage != null) {
            coverImage.refreshSize();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when video output starts. It clears the overlay state, hides the progress panel in
     * replay, logs the network type and stamps startTime for duration logging.
     */
    @Override
    public void onLoadComplet() {
        Logger.d("p2p_debug", "------vout-----");
        switchViewStateAsync(0);
        if (viewMode == 1) {
            updateStatusPanel(false, null);
        }
        reportNetworkType();
        startTime = System.currentTimeMillis();
        Logger.i(logTag, "onLoadComplet :" + startTime);
    }

    /**
     * Stops talk, then hides the progress panel once the first buffer reaches 100 percent; below
     * that it shows the preparing hint.
     */
    @Override
    public void onFirstBufferChanged(float percent) {
        stopTalkIfTalking();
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

    /**
     * Ticks the axis once per whole second of replay time. lastError holds the last second seen:
     * 12345 ms gives 12, and a later 12900 ms is skipped as the same second. autoResume goes into
     * one tick and is then cleared.
     */
    @Override
    public void onTimeChange(long value) {
        if (viewMode == 1) {
            int currtime = (int) (value / 1000);
            if (lastError != currtime) {
                lastError = currtime;
                replayTimeAxis.tick(autoResume);
                autoResume = false;
            }
        }
    }

    /**
     * Replay reached its end. The play icons, autoResume and initialLoaded reset, so the next tap
     * starts the group again, and the speed returns to 1X.
     */
    @Override
    public void onEnd() {
        Logger.d(logTag, "onEnd");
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

    /**
     * Replay error: the same reset as onEnd, without touching autoResume or initialLoaded.
     */
    @Override
    public void onError() {
        Logger.d(logTag, "onError");
        if (viewMode != 0) {
            layoutTimeline.setVisibility(View.GONE);
            updateStatusPanel(false, null);
            ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
            ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
            stopPlayback();
            setPlaybackRate(1f);
        }
    }

    /**
     * A lost network stops playback in either mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChange(NetChangeEvent event) {
        if (event != null && event.state != null && event.state == NetworkInfo.State.DISCONNECTED) {
            if (videoView != null) {
                stopPlayback();
            }
        }
    }

    /**
     * Reloads alarms for type 1 once the panel's view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlarmRefreshEvent event) {
        if (event != null) {
            if (event.type == 1) {
                if (alarmListPanel != null && alarmListPanel.rootView != null) {
                    alarmListPanel.reloadAlarms();
                }
            }
        }
    }

    /**
     * Acts once per screen, since hasReplay is set before the preference check. The bar is rebuilt
     * only when the owner's camera now has cloud video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDeviceRefreshEvent(CameraCloudEvent event) {
        if (event != null && TextUtils.equals(deviceId, event.deviceId) && !hasReplay) {
            hasReplay = true;
            boolean hasCloudVideo2 = (boolean) PreferenceStore.getInstance(this, "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, Boolean.FALSE);
            if (hasCloudVideo2) {
                setupBottomNav();
            }
        }
    }

    /**
     * Reloads the blur background from this device's cached realtime picture.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRefresh(DeviceIdEvent event) {
        if (event != null && TextUtils.equals(deviceId, event.deviceId)) {
            videoView.setBlurBgFromUri(MainApplication.storageManager.getRealTimePictureDirectory(event.deviceId) + "realtime_picture.jpg");
        }
    }

    /**
     * Hibernation changed for this device. State 1 waits 2 s and then starts the device-info poll
     * with message 20; other states rebuild liveConfig and the screen. An id that is not in the
     * cache does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOnOff(HibernateEvent event) {
        if (!TextUtils.isEmpty(event.deviceId) && TextUtils.equals(deviceId, event.deviceId)) {
            camera = MainApplication.getInstance().getDeviceCache().get(event.deviceId);
            if (camera == null) {
                return;
            }
            if (event.state == 1) {
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.d("onTick", millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        Message message = new Message();
                        message.what = 20;
                        deviceInfoHandler.sendMessage(message);
                    }
                }.start();
            } else {
                loadDeviceConfig();
                refreshPlayerState();
            }
        }
    }

    /**
     * Session callbacks may arrive off the UI thread, so each one goes through runOnUiThread.
     */
    @Override
    public void onConnectSuccess(String deviceId, int type) {
        runOnUiThread(() -> onConnectType(type, deviceId));
    }

    @Override
    public void onConnectFail(String deviceId, int type) {
        runOnUiThread(() -> onPlayFailed(deviceId, type));
    }

    @Override
    public void onConnecting(String deviceId) {
        Logger.d(logTag, "onConnecting--deviceId:" + deviceId);
        runOnUiThread(() -> onRepeatedError(deviceId));
    }

    /**
     * Back in front. A deferred poll resumes, and the current mode's layout is applied again
     * without a mode change, so only visibility updates. The overlays show again with a 5 s hide
     * and the media is unmuted. Live then reconnects, while replay shows its stopped state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        downloadRequested = false;
        pollPaused = false;
        if (pollDeferred) {
            pollDeferred = false;
            deviceInfoHandler.sendEmptyMessageDelayed(20, 5000L);
        }
        switchViewMode(viewMode, 1);
        keepAliveHandler.removeCallbacksAndMessages(null);
        fadeInControls(false);
        keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
        if (videoView != null && videoView.getCustomMedia() != null) {
            videoView.getCustomMedia().setMute(false);
        }
        if (viewMode == 0) {
            startPlay();
        } else {
            layoutTimeline.setVisibility(View.GONE);
            updateStatusPanel(false, null);
            ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
            ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
        }
    }

    /**
     * Leaving the screen. downloadRequested keeps onVideoStop from resetting the speed. Live
     * caches a cover and stops talk and recording. Playback pauses, the audio start retry and
     * device polling stop, and pollPaused makes late retries wait for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        downloadRequested = true;
        updateElapsedTime();
        if (viewMode == 0) {
            captureSnapshot();
            stopTalkIfTalking();
            stopVideoRecord(true, false);
        }
        pauseVideo();
        resumeHandler.removeCallbacks(audioStarter);
        deviceInfoHandler.removeCallbacksAndMessages(null);
        pollPaused = true;

    }

    /**
     * Teardown. EventBus is unregistered first, so no events reach a closing screen. Then the
     * watcher, polling, playback, audio and talk stop, and the receiver is unregistered inside a
     * try. The session release runs on its own thread, and replay time is logged last.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(streamWatcher);
        deviceInfoHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        if (videoView != null) {
            videoView.release();
        }
        stopAudio();
        stopTalkIfTalking();
        ScreenUtils.setKeepScreenOn(this, false);
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(() -> releaseDeviceSession()).start();
        super.onDestroy();
        MainApplication.getInstance().removeActivity(this);
        updateDurationText();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Resets the speed label to 1X unless the stop came while the screen was paused.
     */
    @Override
    public void onVideoStop() {
        Logger.d(logTag, "onVideoStop");
        if (downloadRequested) {
            return;
        }
        setPlaybackRate(1f);
    }

    /**
     * Runs direction codes. Code 0 is sent on release, 8-11 are the four directions, and 1-4 are
     * the single follow-ups used on private-live cameras. The WeakReference lets a late message
     * find the activity gone and return.
     */
    private class PtzHandler extends Handler {
        private final WeakReference<DeviceDetailActivity> mActivity;

        public PtzHandler(DeviceDetailActivity activity) {
            mActivity = new WeakReference<DeviceDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceDetailActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                // With private live support, only the first message 0 seeks, because it clears
                // ptzMoving. Without that support, every message 0 seeks.
                case 0:
                    if (camera.capability.isSupportPrivateLive()) {
                        if (ptzMoving) {
                            ptzMoving = false;
                            seekVideo(0);
                        }
                    } else {
                        seekVideo(0);
                    }
                    break;
                case 1:
                    // Codes 1–4 act only while ptzMoving is still set, so they become no-ops once
                    // message 0 has run with private live support.
                    if (ptzMoving && camera.capability.isSupportPrivateLive()) {
                        seekVideo(1);
                    }
                    break;
                case 2:
                    if (ptzMoving && camera.capability.isSupportPrivateLive()) {
                        seekVideo(2);
                    }
                    break;
                case 3:
                    if (ptzMoving && camera.capability.isSupportPrivateLive()) {
                        seekVideo(3);
                    }
                    break;
                case 4:
                    if (ptzMoving && camera.capability.isSupportPrivateLive()) {
                        seekVideo(4);
                    }
                    break;
                // Each direction code is sent once. On private-live cameras one follow-up comes
                // 500 ms later: 8 to 1, 9 to 2, 10 to 3, 11 to 4. On other cameras, queued
                // direction codes are cleared and the same code is posted again every 500 ms until
                // a release clears the queue. Holding left for 1.6 s sends 8 at 0, 500, 1000 and
                // 1500 ms, then 0.
                case 8:
                    seekVideo(8);
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(1, 500);
                    } else {
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        sendEmptyMessageDelayed(8, 500);
                    }

                    break;
                case 9:
                    seekVideo(9);
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(2, 500);
                    } else {
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        sendEmptyMessageDelayed(9, 500);
                    }

                    break;
                case 10:
                    seekVideo(10);
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(3, 500);
                    } else {
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        sendEmptyMessageDelayed(10, 500);
                    }

                    break;
                case 11:
                    seekVideo(11);
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(4, 500);
                    } else {
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        removeCallbacksAndMessages(11);
                        sendEmptyMessageDelayed(11, 500);
                    }

                    break;
            }
        }
    }
}
