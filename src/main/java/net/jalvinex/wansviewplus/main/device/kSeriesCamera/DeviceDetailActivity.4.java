package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.download.DownloadManager;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.core.api.CloudRecordApi;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.RecordApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.LogUtil;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

/**
 * 播放页面
 */
@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {
    
    private int viewMode;
    /**
     * Defaults to 2, which updateCloudPlanView requires. updateTfcardStatus changes it to 3.
     */
    private int playMode = 2;
    
    protected final String logTag = getClass().getSimpleName();

    protected LoadingDialog loadingManager = LoadingDialog.getInstance();

    public int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private String deviceId;
    private String deviceSerial;

    private boolean barEnabled = true;
    private RelativeLayout recordTimeLayout;
    private static int recordSeconds;
    private TextView recordTimeText;    //录制时间
    private Timer recordTimer;
    private LinearLayout bottomBar3;
    private LinearLayout cloudLayout;
    private LinearLayout alarmLayout;
    private RadioGroup adapterGroup;

    private List<GroupListBean.GroupInfo> groupInfoList;    //缓存视频信息

    private TextView hintText;
    private RecordApi apiDevice;
    private DeviceApi cameraApi;

    private CustomDialog customDialog;

    private FrameLayout bottomLayout2;

    private TextView titleText;

    private LinearLayout cloudStorageLayout;
    private LinearLayout deleteLayout;

    private FrameLayout surfaceContainer;
    private FrameLayout containerLayout;
    private FrameLayout overlayFrame;

    private Handler uiHandler = new Handler();

    private String playUrl;

    private boolean initialLoaded;

    private ImageView ivPlayIconMain;
    private ImageView ivPlayIconLandscape;
    private ImageView controlIcon;
    private ImageView ivSnapshot;

    private ImageView16To9 coverImage;          //视频封面

    private FrameLayout videoContainer;

    private TextView dateText;                  //播放日期

    private ImageView fullScreenIconLeft;
    private ImageView fullScreenIconRight;

    private FrameLayout bottomContentFrame;

    private FrameLayout bottomControlsFrame;

    /**
     * -1 in either this field or lastRefreshTime blocks downloadGroupVideos with the too-long
     * message.
     */
    private long lastPlayTime;
    private long lastRefreshTime;

    private List<String> cloudDateList;

    private int currentGroupIndex = 0;

    private boolean hasSubsidy = false;
    private boolean highQuality = false;

    private int subsidyPercent;

    private VideoView4to3 videoView;

    private ReplayTimeAxisView replayTimeAxis;

    private Camera camera;

    private Button actionButton;
    private Button actionButton2;
    private TextView learnMoreText;
    private TextView cloudNoteTitle;
    private TextView cloudDetailText;
    private ImageView cloudImage;

    private LinearLayout cloudStorageLayout2;

    private LinearLayout cloudPanel;
    private LinearLayout layoutTimeline;
    private View overlayView;

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            takeScreenshot();
        }
    };

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    int errorCount = 0;

    private List<CloudStorageOrderBean.CloudStorageOrder> cloudOrders = new ArrayList<>();
    private long startTime;
    private long lastEventTime;
    private long lastRefreshTime2;

    private int orientation2;

    private boolean autoPlay = true;
    private boolean autoPlay2 = true;
    private boolean downloadRequested = false;

    public boolean autoResume = true;
    /**
     * Used as a once-flag by updateOverlayState and reset by hideCover.
     */
    private int focusIndex = 0;

    private void playSelectedGroup() {
        if(groupInfoList != null && groupInfoList.size() > 0){
            // The first and last cached groups bound the whole queried range. Groups in between
            // are not passed individually.
            GroupListBean.GroupInfo begin = groupInfoList.get(0);
            GroupListBean.GroupInfo end = groupInfoList.get(groupInfoList.size() - 1);
            if(begin != null && end != null){
                LoadingDialog.getInstance().show("LOADING", this, 1000*250);
                String url = camera.getCloudStorUrl();
                if(apiDevice instanceof CloudRecordApi) {
                    // In this branch the cloud URL is replaced by the loopback address and the
                    // local port of the player's media. This requires the player's custom media to
                    // be a VlcMedia, or the cast throws.
                    url = "127.0.0.1:" + ((VlcMedia)videoView.getCustomMedia()).getLocalTFPort();
                    ((CloudRecordApi) apiDevice).queryRelativeRecordDaysForCamera(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzName(), camera.getTimeConfig().getTzValue(), begin, end, highQuality,
                            new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object object) {
                                    LoadingDialog.getInstance().dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showRes(getRootView(), R.string.common_success);
                                    replayTimeAxis.setRecordList(null);
                                    if (videoView != null && videoView.isPlaying()) {
                                        videoView.stopPlay();
                                    }
                                    ivPlayIconMain.setImageResource(R.mipmap.ic_play_dar);
                                    ivPlayIconLandscape.setImageResource(R.mipmap.ic_play_dar);
                                    // After a successful query, playback is fully reset: the
                                    // player is stopped, the URL is cleared, and the cover and
                                    // play icons are restored, so the next play starts fresh.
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
                                    ToastUtils.showText(getRootView(), message);
                                }
                            });
                }else {
                    apiDevice.queryRelativeRecordDays(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzName(), camera.getTimeConfig().getTzValue(), begin, end,
                            new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object object) {
                                    LoadingDialog.getInstance().dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showRes(getRootView(), R.string.common_success);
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
                                    ToastUtils.showText(getRootView(), message);
                                }
                            });
                }
            }
        }else {
            ToastUtils.showRes(getRootView(), R.string.play_group_video_no_video_aera);
        }
    }

    private void showMessage(final String msg) {
        // The hint is set on the calling thread. Only resumePlayback is posted to the UI thread.
        videoView.showHint(msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resumePlayback();
            }
        });
    }

    private void startRotateAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // 设置线性插值器，保持匀速旋转
        anim.setInterpolator(new LinearInterpolator());
        view.startAnimation(anim);
    }


    private void downloadGroupVideos() {
        // A value of -1 in either bound is treated as a range too long to download, and the method
        // stops before filtering.
        if(lastPlayTime == -1 || lastRefreshTime == -1){
            ToastUtils.showRes(getRootView(), R.string.play_download_too_long);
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
                if(TextUtils.isEmpty(groupInfo.did)){
                    // Groups without a device id are given this activity's deviceId. This changes
                    // the cached entry itself, not a copy.
                    groupInfo.did = deviceId;
                }
                selectList.add(groupInfo);
            }
            if(selectList.size() == 0){
                ToastUtils.showRes(getRootView(), R.string.play_group_video_no_video_aera);
            }else {
                fileName.append(selectList.get(0).tsStart);
                // Both timestamps are appended with no separator. For example, tsStart 1000 and
                // tsEnd 2000 give the name "10002000". The first and last entries follow
                // groupInfoList order, not the sorted order.
                fileName.append(selectList.get(selectList.size() - 1).tsEnd);
                // A CloudRecordApi passes mode 1 with the local port; otherwise mode 0 and port 0
                // are passed.
                if(apiDevice instanceof CloudRecordApi){
                    DownloadManager.getInstance().addTask(selectList, fileName.toString(), 1, ((VlcMedia)videoView.getCustomMedia()).getLocalTFPort());
                }else {
                    DownloadManager.getInstance().addTask(selectList, fileName.toString(), 0, 0);
                }
            }
            // Runs whether or not any group was selected, but only when the cache is non-empty.
            switchViewMode(1, 1);
        }else {
            ToastUtils.showRes(getRootView(), R.string.play_group_video_no_video_aera);
        }
    }

    //停止录像
    private void stopVideoRecord(boolean cancel, boolean isSave) {
        // The record time layout being shown is the only guard that recording is in progress. If
        // it is hidden, nothing is stopped or reset.
        if (!recordTimeLayout.isShown()) {
            return;
        }
        // The path returned by takeSnapshot is stored in deviceSerial. The branch below uses that
        // value as the recording file path.
        deviceSerial = takeSnapshot();
        ivSnapshot.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_dark));
        controlIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_record_dark));
        if(recordTimer != null){
            // purge removes the cancelled tasks from the timer's queue. The timer reference itself
            // is kept.
            recordTimer.cancel();
            recordTimer.purge();
        }
        // recordSeconds is static, so resetting it affects every instance of this activity.
        recordSeconds = 0;
        LogUtil.debug(logTag, "takeVideoRecord stop");
        recordTimeText.setText("00:00");
        recordTimeLayout.setVisibility(View.GONE);
        if(cancel){
            if(videoView.getCustomMedia() != null && videoView.getCustomMedia().isRecording()) {
                videoView.getCustomMedia().stopRecord();
                // The file is only handled in portrait with a non-empty path. With isSave set, the
                // snapshot animation is started first and the file is deleted right after in both
                // cases.
                if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !TextUtils.isEmpty(deviceSerial)) {
                    if (isSave) {
                        showSnapshotAnimation(deviceSerial);
                    }
                    File file = new File(deviceSerial);
                    file.delete();
                }
            }
        }else {
            videoView.getCustomMedia().isRecording();
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity"})
    private void exitFullScreen() {
        exitImmersiveMode();
        // orientation is updated before the request because other code, such as stopVideoRecord,
        // branches on this field rather than on the actual screen orientation.
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getContentView().getLayoutParams();
        // Restores the 48dp top margin that enterFullScreen sets to 0.
        params.topMargin = DisplayUtils.dp2px(this, 48);
        cloudPanel.setVisibility(View.VISIBLE);
        // bottomLayout2 starts INVISIBLE, so it keeps its space. It becomes visible only for a
        // non-shared camera or after more than one error, and then only if the bar is enabled or
        // the cloud storage or delete layout is visible.
        bottomLayout2.setVisibility(View.INVISIBLE);
        if(!camera.isShare() || errorCount > 1){
            if(barEnabled || cloudStorageLayout.getVisibility() == View.VISIBLE || deleteLayout.getVisibility() == View.VISIBLE){
                bottomLayout2.setVisibility(View.VISIBLE);
            }
        }
        videoContainer.setVisibility(View.VISIBLE);
        // Pending messages are dropped first, so only one delayed message 11 is queued after the
        // controls fade in. enterFullScreen uses the same sequence.
        keepAliveHandler.removeCallbacksAndMessages(null);
        fadeInControls(false);
        keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
        fullScreenIconLeft.setImageResource(R.mipmap.ic_full_screen_white);
        fullScreenIconRight.setImageResource(R.mipmap.ic_full_screen_white);
        bottomControlsFrame.setVisibility(View.VISIBLE);
        bottomContentFrame.setVisibility(View.VISIBLE);
    }

    private void hideCover() {
        coverImage.setVisibility(View.GONE);
        // Resetting focusIndex lets the next state 0 schedule the cover hide again.
        focusIndex = 0;
    }

    private void accumulatePlayTime() {
        if(viewMode == 1){
            if(startTime > 0){
                lastEventTime = System.currentTimeMillis();
                // Adds elapsed milliseconds since startTime. For example, startTime 10000 and now
                // 25000 add 15000. Zeroing startTime afterwards makes a second call add nothing
                // until startTime is set again.
                lastRefreshTime2 += lastEventTime - startTime;
                startTime = 0;
                LogUtil.info(logTag, "durationTime: "+ lastRefreshTime2);
            }
        }
    }

    private void updateTfcardStatus() {
        playMode = 3;
        // Replacing apiDevice with a CloudRecordApi sends later calls in playSelectedGroup,
        // loadCloudDates and downloadGroupVideos down their local-port branch. Setting playMode to
        // 3 also makes updateCloudPlanView a no-op, because that method only acts when playMode is
        // 2.
        apiDevice = new CloudRecordApi(this);
        if(camera != null && camera.tfcardConfig != null){
            switch (camera.tfcardConfig.status) {
                case 1:
                    cloudPanel.setVisibility(View.GONE);
                    cloudLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_not_inserted);
                    bottomBar3.setVisibility(View.GONE);
                    cloudStorageLayout2.setVisibility(View.GONE);
                    alarmLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    // Status 2 alone depends on a LAN probe, and its result chooses the layout.
                    // Every other status, as well as a missing camera or TF card config, hides the
                    // cloud panel and shows a hint text instead.
                    probeLanAccess((res) -> {
                        if(res) {
                            updateLayoutVisibility(true);
                        }else {
                            updateLayoutVisibility(false);
                        }
                    });
                    break;
                case 4:
                    cloudPanel.setVisibility(View.GONE);
                    cloudLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_deleting);
                    bottomBar3.setVisibility(View.GONE);
                    cloudStorageLayout2.setVisibility(View.GONE);
                    alarmLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    cloudPanel.setVisibility(View.GONE);
                    cloudLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.play_TFCard_formating);
                    bottomBar3.setVisibility(View.GONE);
                    cloudStorageLayout2.setVisibility(View.GONE);
                    alarmLayout.setVisibility(View.GONE);
                    break;
                case 6:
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
        }else {
            cloudPanel.setVisibility(View.GONE);
            cloudLayout.setVisibility(View.VISIBLE);
            hintText.setText(R.string.play_TFCard_unusual);
            bottomBar3.setVisibility(View.GONE);
            cloudStorageLayout2.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void enterFullScreen() {
        setImmersiveMode(getWindow().getDecorView());
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getContentView().getLayoutParams();
        params.topMargin = 0;
        cloudPanel.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.GONE);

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
        if (state == 0) {
            if (focusIndex == 0) {
                // focusIndex acts as a once-flag, so repeated state 0 callbacks queue only one
                // delayed hideCover. hideCover resets it to 0, so a later state 0 can schedule
                // another hide.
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
        if(lastRefreshTime2 > 0){
            // lastRefreshTime2 holds milliseconds and is divided by 10000 here. For example,
            // 150000 becomes 15.0. Nothing is logged while the total is 0, and the total is not
            // reset by this method.
            String text = EventTracker.formatDuration((float) (lastRefreshTime2 * 1.0 / 10000));
            EventTracker.getInstance(this)
                    .logClickEvent(EventTracker.cloudReplayDurationTime, text);
        }
    }

    private void loadCloudDates() {
        // The loader is shown only if none is registered under "LOADING" or it is not on screen,
        // so a refresh does not stack a second dialog. On success the dialog is left up here; only
        // the failure path dismisses it.
        if (!loadingManager.contains("LOADING") || !loadingManager.getDialog("LOADING").isShowing()) {
            loadingManager.show("LOADING", this, 1000*250);
        }
        String url = camera.getCloudStorUrl();
        if(apiDevice instanceof CloudRecordApi){
            url = "127.0.0.1:" + ((VlcMedia)videoView.getCustomMedia()).getLocalTFPort();
            ((CloudRecordApi)apiDevice).queryAlarmDatesForCamera(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), highQuality, new ResultCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> dateList) {
                    cloudDateList = dateList;
                    // The sort is lexicographic string order. It matches date order only when
                    // every entry uses the same zero-padded format. The list from the callback is
                    // sorted in place and kept as cloudDateList.
                    Collections.sort(cloudDateList, (first, second) -> first.compareTo(second));
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeZone(TimeZone.getTimeZone(camera.getTimeConfig().getTzName()));
                    // Setting a time zone does not change getTimeInMillis, so this passes the
                    // current instant. The camera zone only matters to code that reads calendar
                    // fields.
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

    private void updateElapsedTime() {
        lastEventTime = System.currentTimeMillis();
        String duration = EventTracker.formatDuration(EventTracker.calcDuration(startTime, lastEventTime));
        // startTime is zeroed after the duration is measured, so the same span is not logged
        // twice.
        startTime = 0;
        EventTracker.getInstance(this)
                .logClickEvent(EventTracker.playingDurationTime, duration);
    }

    //根据开始时间查找group
    private GroupListBean.GroupInfo findGroupByStart(long start) {
        // Returns the first group whose tsStart equals start exactly. Returns null for a null or
        // empty cache or when there is no match.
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

    private void updateCloudPlanView(int layoutPosition) {
        // Acts only when viewMode is 1 and playMode is 2. Layout positions other than 0, 1 and 2
        // change nothing.
        if(viewMode == 1 && playMode == 2){
           if(layoutPosition == 0){
               cloudPanel.setVisibility(View.VISIBLE);
               cloudLayout.setVisibility(View.GONE);
               bottomBar3.setVisibility(View.GONE);
               cloudStorageLayout2.setVisibility(View.GONE);
               alarmLayout.setVisibility(View.GONE);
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
               // Calendar.MONTH is zero-based, so selectedMonth ranges from 0 to 11.
               selectedMonth = calendar.get(Calendar.MONTH);
               selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
               // The cached groups are cleared in place before the dates are reloaded, so old
               // groups from another day are not reused.
               groupInfoList.clear();
               setPlaybackRate(1f);
               // The time axis is centred on the current time converted into the camera's time
               // zone.
               replayTimeAxis.setMidTimeStamp(TimeUtils.toZoneTime(calendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));
               dateText.setText(TimeUtils.formatDay(TimeUtils.toDate(System.currentTimeMillis())));
               loadCloudDates();
           }else if(layoutPosition == 1){
               cloudPanel.setVisibility(View.GONE);
               cloudLayout.setVisibility(View.GONE);
               bottomBar3.setVisibility(View.GONE);
               cloudStorageLayout2.setVisibility(View.VISIBLE);
               alarmLayout.setVisibility(View.GONE);
               actionButton2.setVisibility(View.GONE);
               // The new-user flag is stored per account, with the key formatted from the current
               // user id, and defaults to false.
               boolean isNewUser = (Boolean) PreferenceStore.getInstance(this, "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), Boolean.FALSE);
               // A subsidy takes precedence over the new-user offer. In the subsidy branch the
               // button and link tags are left as they were, while the other branches set them to
               // true or false.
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
               cloudLayout.setVisibility(View.GONE);
               bottomBar3.setVisibility(View.GONE);
               cloudStorageLayout2.setVisibility(View.GONE);
               alarmLayout.setVisibility(View.VISIBLE);
           }
        }
    }
    
}
