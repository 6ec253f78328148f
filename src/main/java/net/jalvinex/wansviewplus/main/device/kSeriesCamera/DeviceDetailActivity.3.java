package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.link.LocalRelayHelper;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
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
import net.jalvinex.wansviewplus.support.customview.camera.DragLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.camera.CameraControlView;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.BitmapUtil;

@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.j {

    interface IntCallback {
        void onResult(int value);
    }

    private LinearLayout bottomBar3;

    private FrameLayout videoContainer;

    private VideoView4to3 videoView;
    private LinearLayout cloudPanel;

    private ImageView ivPlayIconLandscape;

    private ImageView ivTouchArea;

    private ImageView fullscreenSpeakImage;

    private ImageView16To9 coverImage;

    private View overlayView;

    private RelativeLayout guideLayout;

    private CameraControlView controlView;

    private ReplayTimeAxisView replayTimeAxis;

    private TextView titleText;

    private FrameLayout containerLayout;

    private FrameLayout surfaceContainer;

    private FrameLayout bottomLayout3;

    private RadioGroup modeGroup;

    private PopupWindow ptzPopup;
    private PopupWindow qualityPopup;

    private ImageView ivPlayIconMain;


    private TextView speedText;

    private TextView lightModeText;


    private boolean autoPlay = true;
    private boolean isSnapping = false;
    private boolean audioHandler = false;
    private boolean highQuality = false;

    private boolean initialLoaded;
    private String deviceId;
    private Camera camera;
    private DeviceApi cameraApi;
    private RecordApi apiDevice;
    private LiveConfig audioController;
    private CustomDialog loadingDialog;
    private String playUrl;
    private int selectedYear, selectedMonth, selectedDay;
    private List<GroupListBean.GroupInfo> groupInfoList;

    protected final String logTag = this.getClass().getSimpleName();
    protected LoadingDialog loadingManager = LoadingDialog.getInstance();
    private long lastPlayTime;
    private long lastRefreshTime;
    private boolean hasSubsidy = false;

    private Handler resumeHandler = new Handler();
    private Handler handler = new Handler();


    private List<CloudStorageOrderBean.CloudStorageOrder> cloudOrders = new ArrayList<>();
    public int orientation = 1; //0 land, 1 port
    int pendingCount = 0;
    public boolean autoResume = true;

    private void showSpeedPopup(View mBtn_1TimeLand)
    {
        // The rate is cast to int before comparing, so a rate of 1.5 counts as 1 and hides the 1X
        // row. Any rate other than 1, 2 or 4 hides nothing.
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

        // The width is copied from the button's measured width. The button must already have been
        // laid out, or the popup is created zero pixels wide.
        ptzPopup = new PopupWindow(popupView, mBtn_1TimeLand.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Some Android versions only dismiss a PopupWindow on an outside touch when it has a
        // background drawable. That is why an empty BitmapDrawable is set.
        ptzPopup.setBackgroundDrawable(new BitmapDrawable());
        ptzPopup.setOutsideTouchable(true);

        ptzPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Every dismissal posts message 11 to keepAliveHandler after 5000 ms, whatever
                // caused it. Opening and closing the popup several times queues one such message
                // per close.
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
            }
        });

        // An ACTION_UP outside the popup's visible rectangle closes the popup. The listener always
        // returns true, so the touch is consumed either way.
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
                            ptzPopup.dismiss();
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


        // Each row acts only when speedText does not already show its rate. Tapping the current
        // rate leaves the popup open and the rate unchanged.
        popupView.findViewById(R.id.ll_speed_1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String currentText = speedText.getText().toString();
                if (!TextUtils.equals(currentText, "1X"))
                {
                    ptzPopup.dismiss();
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
                    ptzPopup.dismiss();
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
                    ptzPopup.dismiss();
                    setPlaybackRate(4.0f);
                }
            }
        });

        if (!ptzPopup.isShowing())
        {
            {
                if(orientation==0)
                {
                    //popup with immersive mode
                    ptzPopup.setFocusable(false);
                    ptzPopup.update();
                    // The vertical offset lifts the popup above the button by two rows of (button
                    // height + 10 dp), plus the button height. For example, with a 90 px button
                    // and 10 dp = 30 px, the offset is -(120 * 2) - 90 = -330 px. Two rows match
                    // the two options left after one is hidden.
                    ptzPopup.showAsDropDown(mBtn_1TimeLand, 0,
                            -(mBtn_1TimeLand.getMeasuredHeight() + DisplayUtils.dp2px(this, 10)) * 2- mBtn_1TimeLand.getMeasuredHeight());
                    setImmersiveMode(ptzPopup.getContentView());
                    ptzPopup.setFocusable(true);
                    ptzPopup.update();
                }
                else
                {
                    //default popup
                    ptzPopup.setFocusable(true);
                    ptzPopup.showAsDropDown(mBtn_1TimeLand, 0,
                            -(mBtn_1TimeLand.getMeasuredHeight() + DisplayUtils.dp2px(this, 10)) * 2- mBtn_1TimeLand.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * Builds the light-mode popup. audioController.retryCount holds the current mode here, as 0, 1
     * or 2. The chosen mode is written back to it and sent through setWhiteLight.
     */
    private void showQualityPopup(View mBtn_1TimeLand)
    {
        final View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_quality_vertical, null);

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

        // With no capability the method returns before any popup exists. qualityPopup then keeps
        // its previous instance, or null on the first call.
        if (camera.capability == null)
        {
            return;
        }

        // A LinkedHashMap keeps insertion order, so label i sits in row quality_(i+1). Rows 4 and
        // 5 are never configured. The three strings must differ, or two entries collapse into one
        // and the rows shift.
        final LinkedHashMap<String, Integer> modes = new LinkedHashMap<>();
        modes.put(getResources().getString(R.string.play_lightmode_close), 0);
        modes.put(getResources().getString(R.string.play_lightmode_open), 1);
        modes.put(getResources().getString(R.string.play_lightmode_auto), 2);

        final List<String> labels = new ArrayList<>(modes.keySet());
        for (int i = 0; i < labels.size(); i++)
        {
            // The row for the current mode is hidden, so only the other modes can be picked.
            if (audioController.retryCount == ((Integer) modes.get(labels.get(i))).intValue())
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
                        // The mode may have changed since the popup was built. A click on the mode
                        // that is now current just closes the popup.
                        if ((audioController.retryCount == ((Integer) modes.get(labels.get(index))).intValue()))
                        {
                            qualityPopup.dismiss();
                            return;
                        }
                        String currentText = labels.get(index);
                        lightModeText.setText(currentText);
                        // The label and the stored mode are updated before setWhiteLight runs, so
                        // the UI shows the new mode even while that call is still in progress.
                        audioController.retryCount = ((Integer) modes.get(labels.get(index)));
                        qualityPopup.dismiss();
                        setWhiteLight(audioController.retryCount);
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
                if(orientation == 0)
                {
                    //popup with immersive mode
                    qualityPopup.setFocusable(false);
                    qualityPopup.update();
                    // Same offset as the speed popup, with modes.size() - 1 = 2 rows, because one
                    // of the three modes is always hidden.
                    qualityPopup.showAsDropDown(mBtn_1TimeLand, 0,
                            -(mBtn_1TimeLand.getMeasuredHeight() + DisplayUtils.dp2px(this, 10)) * (modes.size() - 1) - mBtn_1TimeLand.getMeasuredHeight());
                    setImmersiveMode(qualityPopup.getContentView());
                    qualityPopup.setFocusable(true);
                    qualityPopup.update();
                }
                else
                {
                    //default popup
                    qualityPopup.setFocusable(true);
                    qualityPopup.showAsDropDown(mBtn_1TimeLand, 0,
                            -(mBtn_1TimeLand.getMeasuredHeight() + DisplayUtils.dp2px(this, 10)) * (modes.size() - 1) - mBtn_1TimeLand.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * Shows the saved picture over the video and shrinks it away as visual feedback for a
     * screenshot.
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
                // The removal is posted instead of done inside onAnimationEnd. Removing a view
                // from its parent during its own animation callback can fail while the parent is
                // still drawing.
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

    private long lastActionTime = 0;

    private void releaseDeviceSession()
    {
        LocalRelayHelper.instance.deinitIfUnused(deviceId);
    }

    /**
     * Clears the device directory first, so a successful snapshot leaves exactly one file there.
     * Only in that case is the view angle prepared and uploaded.
     */
    private void takeSnapshotAndUpload() {
        //delete all irrelevant snapshot files
        File snapshotDir = new File(MainApplication.assetReader.getDeviceDir(audioController.deviceId));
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
                .takeSnapShot(MainApplication.assetReader.getDeviceDir(audioController.deviceId),videoView.getmVideoWidth(), videoView.getmVideoHeight());

        if (snapshotTaken) {
            //upload view angle
            File[] files = snapshotDir.listFiles();
            if (files.length == 1) {
                try {
                    BitmapUtil.prepareViewAngle(audioController.deviceId);
                    // The loading tag must match the one used in both callbacks. Otherwise the
                    // dialog is never dismissed.
                    loadingManager.show("SNAP_VIEW_UPLOAD_WAIT", this);
                    //upload view angle file
                    cameraApi.uploadImage(deviceId,
                            MainApplication.assetReader.getDeviceDir(audioController.deviceId) + "ViewAngle.jpg",
                            "cam-viewangle",
                            new ResultCallback<Object>() {

                                @Override
                                public void onFail(final int errCode, final String errMsg) {
                                    //dismiss loading process
                                    loadingManager.dismiss("SNAP_VIEW_UPLOAD_WAIT", 0);
                                    // Every failure, whatever errCode says, is reported with the
                                    // time-out message.
                                    ToastUtils.showMessage(getRootView(), R.string.http_time_out);
                                }

                                @Override
                                public void onSuccess(Object t) {
                                    //dismiss loading process
                                    loadingManager.dismiss("SNAP_VIEW_UPLOAD_WAIT", 0);
                                    //upload view angle success
                                    controlView.refreshPosition();
                                    ToastUtils.showMessage(getRootView(), R.string.play_position_save_success);
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.debug(logTag, "screenshot failure");
        }
    }

    /**
     * Default guard for player actions: requires playback and allows at most one action per 700
     * ms.
     */
    private boolean isOperationThrottled() {
        return isOperationThrottledWithin(false, 700);
    }

    /**
     * Saves a screenshot into the account directory. The method returns false only when the
     * snapshot call itself fails. When the player is not in state 3, it shows a hint and still
     * returns true.
     */
    private boolean takeScreenshot()
    {
        File snapshotDir = new File(MainApplication.assetReader.getAccountDir(AccountHelper.getInstance().getAccountId()));
        if (!snapshotDir.exists())
        {
            snapshotDir.mkdirs();
        }
        if (videoView.getPlayerState() != 3)
        {
            ToastUtils.showMessage(getRootView(), R.string.play_first_tips);
            return true;
        }
        // This snapshot is always requested at 1920 x 1080. The view-angle snapshot uses the
        // decoded video size instead.
        boolean snapshotTaken = videoView.getCustomMedia()
                .takeSnapShot(MainApplication.assetReader.getAccountDir(AccountHelper.getInstance().getAccountId()), 1920, 1080);
        if (snapshotTaken)
        {
            Logger.debug(logTag, "screenshot success");
            // The animation shows whichever file is newest in the account directory, which is
            // taken to be the one just saved.
            showSnapshotAnimation(findLatestFile(MainApplication.assetReader.getAccountDir(AccountHelper.getInstance().getAccountId())));
        } else
        {
            Logger.debug(logTag, "screenshot failure");
            return false;
        }

        return true;
    }

    /**
     * Returns true when the action must be skipped, after a toast is shown. Playback is required
     * even when forceExecute is set. forceExecute only bypasses the interval.
     */
    private boolean isOperationThrottledWithin(boolean forceExecute, int intervalMillis)
    {
        if (!videoView.isPlaying())
        {
            ToastUtils.showMessage(getRootView(), R.string.play_msg_not_play);
            return true;
        }
        if (!forceExecute && (System.currentTimeMillis() - lastActionTime < intervalMillis))
        {
            ToastUtils.showMessage(getRootView(), R.string.play_msg_operation_frequent);
            return true;
        }
        // Only non-forced calls move lastActionTime. A forced action therefore never delays the
        // next normal one.
        if (!forceExecute)
        {
            lastActionTime = System.currentTimeMillis();
        }
        return false;
    }

    private void resumePlayback() {
        videoView.switchStream(audioController.streamIndex);
        // audioStarter runs 500 ms after the stream switch is requested, not after it completes.
        resumeHandler.postDelayed(audioStarter, 500);
    }

    /**
     * Toggles two-way talk. It does nothing unless the media exists, camera.onlineStatus is 2 and
     * the player is in state 3.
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
        if (videoView.getPlayerState() != 3)
        {
            return;
        }
        if (audioHandler)
        {
            guideLayout.setVisibility(View.GONE);
            ivTouchArea.setImageResource(R.mipmap.ic_microphone_dark);
            fullscreenSpeakImage.setImageResource(R.mipmap.ic_microphone_dark);
            audioHandler = false;
            // The icons and the audioHandler flag change at once on the UI thread. The stop and
            // start calls run on a new thread each time, so they keep the UI thread free.
            new Thread(() -> stopTalk2()).start();
        }
        else
        {
            guideLayout.setVisibility(View.VISIBLE);
            videoView.getCustomMedia().SetRealTimeTalkFlag(0);
            ivTouchArea.setImageResource(R.mipmap.ic_microphone_color);
            fullscreenSpeakImage.setImageResource(R.mipmap.ic_microphone_color);
            audioHandler = true;
            new Thread(() -> startTalk4()).start();
        }
    }

    /**
     * Removes the recorded groups that overlap the range from lastPlayTime to lastRefreshTime,
     * then redraws the time axis without them.
     */
    private void downloadGroupVideo()
    {
        if (groupInfoList != null && groupInfoList.size() > 0)
        {
            long tsStart, tsEnd;
            boolean start = false;
            GroupListBean.GroupInfo groupB = null;
            GroupListBean.GroupInfo groupE = null;
            // groupB is the first overlapping group and groupE the last, in list order. For groups
            // [0,10], [20,30] and [40,50] with a range of 5..25, they are [0,10] and [20,30].
            for (GroupListBean.GroupInfo groupInfo : groupInfoList)
            {
                tsStart = groupInfo.tsStart;
                tsEnd = groupInfo.tsEnd;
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
                // The range check spans groupB.tsStart to groupE.tsEnd, so a partly covered group
                // counts in full.
                if(!TimeUtils.isRangeAllowed(groupB.tsStart, groupE.tsEnd))
                {
                    ToastUtils.showMessage(getRootView(), R.string.play_delete_too_long);
                    return;
                }
                // 250 s timeout, because a request that spans many groups can run long.
                loadingManager.showWithTimeout("LOADING", this, 250 * 1000);
                String url = camera.getCloudStorUrl();
                if (apiDevice instanceof CloudRecordApi)
                {
                    // For cloud record APIs the request goes to the player's local TF port on the
                    // loopback address instead of the cloud storage URL.
                    String ubuntu_ip = "127.0.0.1:" + ((VlcMedia)videoView.getCustomMedia()).getLocalTFPort();
                    ((CloudRecordApi) apiDevice).deleteLocalRecords(ubuntu_ip,
                            deviceId, camera.accessKey, camera.getTimeConfig().getTzName(),
                            camera.getTimeConfig().getTzValue(), groupB, groupE, highQuality,
                            new ResultCallback<Object>() {
                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    loadingManager.dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showText(getRootView(), errMsg);
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    loadingManager.dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showMessage(getRootView(), R.string.common_success);

                                    List<android.util.Pair<Long, Long>> recordList = new ArrayList<>();
                                    for (GroupListBean.GroupInfo groupInfo : groupInfoList)
                                    {
                                        // A group is left off the axis when it straddles either
                                        // bound or lies strictly inside the range. Comparisons are
                                        // strict, so a group that starts or ends exactly on a
                                        // bound stays on the axis.
                                        if (!((groupInfo.tsStart < lastPlayTime && groupInfo.tsEnd > lastPlayTime) ||
                                                (groupInfo.tsStart < lastRefreshTime && groupInfo.tsEnd > lastRefreshTime) ||
                                                (groupInfo.tsStart > lastPlayTime && groupInfo.tsEnd < lastRefreshTime)))
                                        {
                                            // The group times are in milliseconds and the axis
                                            // takes seconds, so 90 000 ms becomes 90.
                                            recordList.add(new android.util.Pair<>(groupInfo.tsStart / 1000, groupInfo.tsEnd / 1000));
                                        }
                                    }
                                    replayTimeAxis.setRecordList(recordList);


                                    // After the deletion, playback stops and playUrl is cleared,
                                    // so the next play builds a fresh URL.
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
                    apiDevice.deleteRecords(url,
                            deviceId, camera.accessKey, camera.getTimeConfig().getTzName(),
                            camera.getTimeConfig().getTzValue(), groupB, groupE,
                            new ResultCallback<Object>() {
                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    loadingManager.dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showText(getRootView(), errMsg);
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    loadingManager.dismiss("LOADING", 0);
                                    switchViewMode(1, 1);
                                    ToastUtils.showMessage(getRootView(), R.string.common_success);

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
                ToastUtils.showMessage(getRootView(), R.string.play_group_video_no_video_aera);
            }
        } else {
            ToastUtils.showMessage(getRootView(), R.string.play_group_video_no_video_aera);
        }
    }

    /**
     * isSnapping makes repeated calls post streamWatcher only once. While the flag is set, further
     * calls do nothing.
     */
    private void scheduleTransition() {
        if (!isSnapping) {
            isSnapping = true;
            handler.postDelayed(streamWatcher, 500);
        }
    }
}
