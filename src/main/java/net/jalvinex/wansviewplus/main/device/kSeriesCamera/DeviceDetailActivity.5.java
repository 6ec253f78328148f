package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.data.callback.CloudOrderCallback;
import net.jalvinex.wansviewplus.main.cloud.data.callback.CloudPlanCallback;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.support.core.api.CloudRecordApi;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.RecordApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageDeviceBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.Preferences;

/**
 * This screen drives live view, cloud or TF record lists, and snapshots for one device, which is
 * chosen by deviceId.
 */
@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity
        implements View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {
    protected final String logTag = getClass().getSimpleName();

    private FrameLayout containerLayout;
    private FrameLayout flSnapshot, bottomLayout3;
    private VideoView4to3 videoView;
    private ImageView16To9 coverImage;
    private ImageView iconView;
    private TextView hintText;
    private LinearLayout bottomBar3, cloudLayout, alarmLayout, cloudStorageLayout2, cloudPanel;
    private FrameLayout surfaceContainer;
    private TextView dateText;
    private ReplayTimeAxisView replayTimeAxis;
    private LinearLayout layoutTimeline;
    private LottieAnimationView loadingAnimation;

    /**
     * The dialogs are keyed by tag. A dismiss must use the same tag as its show.
     */
    protected LoadingDialog loadingManager = LoadingDialog.getInstance();

    private int selectedYear, selectedMonth, selectedDay;
    private Handler handler = new Handler();
    private boolean initialLoaded;
    private Camera camera;
    private DeviceApi cameraApi;
    private RecordApi apiDevice;
    private String deviceId, playUrl;
    private ImageView ivPlayIconMain, ivPlayIconLandscape;
    private TextView titleText;
    private List<String> cloudDateList;
    private List<GroupListBean.GroupInfo> groupInfoList;
    private long lastRefreshTime, lastMidTime;
    private int retryCount;
    private CustomDialog loadingDialog, confirmDialog;
    private List<CloudStorageOrderBean.CloudStorageOrder> cloudOrders = new ArrayList<>();
    private boolean autoPlay = true, autoPlay2 = true;
    private int currentGroupIndex = 0;
    private boolean hasSubsidy = false;
    private int subsidyPercent;
    private boolean highQuality = false;
    private LiveConfig audioController;
    int errorCount = 0;
    private Button actionButton2;

    private long lastActionTime = 0;
    private int pendingAction = 0;
    private boolean isConnected = false;
    public boolean autoResume = true;

    /**
     * Carries the result code from loadCloudOrders: 0, 1 or 2.
     */
    interface IntCallback {
        void onResult(int result);
    }

    private void startPlay() {
        if (!TextUtils.isEmpty(deviceId)) {
            camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        }

        // Playback starts only when the device is in the cache and its onlineStatus is 2.
        // Otherwise nothing changes.
        if (!TextUtils.isEmpty(deviceId) && null != camera && 2 == camera.onlineStatus) {
            updateStatusPanel(true, getResources().getString(R.string.play_establishing_channel));
            // The connection state is cleared before the transition is scheduled, so the new
            // attempt does not see the previous attempt's state.
            pendingAction = 0;
            isConnected = false;
            scheduleTransition();

            Logger.debug("Play___Test", "=======getPlayUrl=========");

            // The play URL comes back through this activity's callback methods, not as a return
            // value.
            MainApplication.getInstance().getSessionManager().requestPlayUrl(deviceId, this);
        }
    }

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
        // The selected date is taken in the camera's time zone. An unknown zone name makes
        // TimeZone fall back to GMT. This requires camera to be non-null.
        TimeZone tz = TimeZone.getTimeZone(camera.getTimeConfig().getTzName());

        calendar.setTimeZone(tz);
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0.
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        //初始化
        groupInfoList.clear();
        setPlaybackRate(1f);
        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(calendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));//时间轴 设置当前帧为mid
        dateText.setText(TimeUtils.formatDate(TimeUtils.toDate(System.currentTimeMillis())));

        loadCloudDates();

    }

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
                // The cached lightMode changes only after the device accepts the new state. On
                // failure the old value stays.
                camera.lightMode = String.valueOf(state);
            }
        });
    }

    private String findLatestFile(String filePath) {
        // listFiles returns null when the path is not a directory or cannot be read. Both that
        // case and an empty folder return null.
        File[] photos = new File(filePath).listFiles();
        if (photos == null || photos.length == 0) {
            return null;
        }
        List<File> photoList = new ArrayList<File>(Arrays.asList(photos));

        Collections.sort(photoList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Names are sorted in descending order, ignoring case. The first file is the
                // latest only if file names sort by time.
                return o2.getName().compareToIgnoreCase(o1.getName());
            }
        });
        File lastPhoto = photoList.get(0);
        return lastPhoto.getAbsolutePath();
    }

    private void updateViewMode(boolean mode) {
        // The cloud panel is shown and the screen reset when mode is true or the camera supports
        // remote TF. Otherwise only bottomBar3 is shown.
        if (mode) {
            cloudPanel.setVisibility(View.VISIBLE);
            cloudLayout.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            cloudStorageLayout2.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.GONE);
            resetToDefault();
        } else {
            if (camera.isSupportRemoteTf()) {
                cloudPanel.setVisibility(View.VISIBLE);
                cloudLayout.setVisibility(View.GONE);
                bottomBar3.setVisibility(View.GONE);
                cloudStorageLayout2.setVisibility(View.GONE);
                alarmLayout.setVisibility(View.GONE);
                resetToDefault();
            } else {
                cloudPanel.setVisibility(View.GONE);
                cloudLayout.setVisibility(View.GONE);
                bottomBar3.setVisibility(View.VISIBLE);
                cloudStorageLayout2.setVisibility(View.GONE);
                alarmLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches plan types 1 and 2. For a shared device the owner's uid is sent, and otherwise null.
     */
    private void loadCloudOrders(List<String> cloudDates, IntCallback callback) {
        List<Integer> planTypes = new ArrayList<>();
        planTypes.add(1);
        planTypes.add(2);
        MainApplication.getInstance().getCloudController().getOrders(this.camera.isShare() ? camera.masterUid : null, planTypes, 1, false, new CloudOrderCallback() {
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
                                        // Only the first order that lists this device is read,
                                        // because break loop leaves both loops. That order's
                                        // cycleDays is kept only if it exceeds the value left from
                                        // an earlier call. A non-numeric cycleDays throws inside
                                        // the try and leaves currentGroupIndex unchanged.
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

                // Result codes: 0 means go on, 1 means the account has no cloud flag stored, and 2
                // means the account has cloud but this device's subscription is not in service.
                // Shared devices and a non-empty date list always give 0, and so does a failed
                // order request.
                if (cloudDates == null || cloudDates.size() == 0) {
                    if (camera.isShare()) {//分享设备
                        callback.onResult(0);
                    } else {//非分享设备
                        boolean hasCloud = (Boolean) Preferences.of(DeviceDetailActivity.this, "ACCOUNT"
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

    private void loadCloudPlans(List<String> cloudDates, IntCallback callback) {
        MainApplication.getInstance().getCloudController().getPlans(1, false, new CloudPlanCallback() {
            @Override
            public void onSuccess(CloudStoragePlanBean bean) {
                // Orders are requested only after plans succeed. If plans fail, orders are never
                // fetched and the callback never runs.
                loadCloudOrders(cloudDates, callback);
                // The subsidy fields change only when at least one plan is returned. Otherwise
                // they keep their earlier values.
                if (bean.plans != null && bean.plans.size() > 0) {
                    hasSubsidy = bean.pricePolicy != null;
                    if (hasSubsidy) {
                        subsidyPercent = bean.pricePolicy.discountPercentage;
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }


    /**
     * Acts only for the close icon. Other views are ignored.
     */
    private void dismissPrimaryDialog(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void loadRecordList(long nowMidTime) {
        setPlaybackRate(1f);
        // On a first load the cached groups are dropped. On later loads, a cached group on the
        // same day as nowMidTime means that day is already loaded, so no request is sent.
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
        // The dialog is shown only if no "LOADING" dialog is already up, so overlapping loads
        // share one. The timeout is 250000 ms, or 250 s.
        if (!loadingManager.contains("LOADING") || !loadingManager.getDialog("LOADING").isShowing()) {
            loadingManager.showWithTimeout("LOADING", DeviceDetailActivity.this, 250000);
        }
        String uid = camera.getCloudStorUrl();
        if (apiDevice instanceof CloudRecordApi) {
            // The TF records are fetched through the player's local port on the loopback address.
            // This cast requires the current media to be a VlcMedia.
            String url = "127.0.0.1:" + ((VlcMedia) videoView.getCustomMedia()).getLocalTFPort();
            ((CloudRecordApi) apiDevice).getTfRecordGroups(url, deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()), TimeUtils.getDayEnd(nowMidTime, camera.getTimeConfig().getTzName()), highQuality, new ResultCallback<GroupListBean>() {
                @Override
                public void onSuccess(GroupListBean data) {
                    loadingManager.dismiss("LOADING", 0);
                    // The enlarge animation starts once per screen. autoPlay2 is never set back to
                    // true in this class.
                    if (autoPlay2) {
                        loadingAnimation.setVisibility(View.VISIBLE);
                        loadingAnimation.setAnimation("enlarge.json");
                        if (!loadingAnimation.isAnimating()) {
                            loadingAnimation.playAnimation();
                        }
                        autoPlay2 = false;
                    }
                    if (data != null && data.groups != null && data.groups.size() > 0) {
                        // New groups are appended to those already cached. Sorting by tsStart
                        // keeps the timeline in ascending order across several days.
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
                            // The axis takes seconds, so a tsStart of 1700000000123 ms becomes
                            // 1700000000.
                            list.add(new Pair<>(groupInfoList.get(i).tsStart / 1000, groupInfoList.get(i).tsEnd / 1000));
                            // Here autoPlay is true only when the list was cleared above. The list
                            // then holds only this response, so i is also a valid index into
                            // data.groups.
                            if (autoPlay && i == groupInfoList.size() - 1) {// 第一次
                                autoPlay = false;
                                replayTimeAxis.setMidTimeStamp(data.groups.get(i).tsStart);//时间轴 设置当前帧为mid
                                // lastActionTime is in seconds, while lastMidTime keeps
                                // milliseconds.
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
                        // With no records on a first load, playUrl is cleared, so there is nothing
                        // to play and the axis sits at the start of that day.
                        if (autoPlay) {
                            autoPlay = false;
                            playUrl = null;
                            initialLoaded = true;
                            replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()));//时间轴 设置当前帧为mid
                            coverImage.setVisibility(View.VISIBLE);
                            coverImage.setImageResource(R.mipmap.ic_device_default);
                        }
                        // In this branch an empty day always resets the cover and clears the axis,
                        // even after the first load.
                        coverImage.setImageResource(R.mipmap.ic_device_default);
                        List<Pair<Long, Long>> list = new ArrayList<>();
                        replayTimeAxis.setRecordList(list);

                    }
                }

                @Override
                public void onFail(int ex, String error) {
                    loadingManager.dismiss("LOADING", 0);
                    if (autoPlay2) {
                        loadingAnimation.setVisibility(View.VISIBLE);
                        loadingAnimation.setAnimation("enlarge.json");
                        if (!loadingAnimation.isAnimating()) {
                            loadingAnimation.playAnimation();
                        }
                        autoPlay2 = false;
                    }
                    // On failure the axis is only placed at day start on a first load. The cached
                    // groups are left untouched.
                    if (autoPlay) {
                        autoPlay = false;
                        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()));//时间轴 设置当前帧为mid
                    }
                }
            });
        } else {
            apiDevice.getRecordGroups(uid,
                    deviceId, camera.accessKey, camera.getTimeConfig().getTzValue(), TimeUtils.getDayStart(nowMidTime, camera.getTimeConfig().getTzName()), TimeUtils.getDayEnd(nowMidTime, camera.getTimeConfig().getTzName()), new ResultCallback<GroupListBean>() {
                        @Override
                        public void onSuccess(GroupListBean data) {
                            loadingManager.dismiss("LOADING", 0);
                            if (autoPlay2) {
                                loadingAnimation.setVisibility(View.VISIBLE);
                                loadingAnimation.setAnimation("enlarge.json");
                                if (!loadingAnimation.isAnimating()) {
                                    loadingAnimation.playAnimation();
                                }
                                autoPlay2 = false;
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
                                // Unlike the TF branch, an empty result after the first load
                                // leaves the cover and the axis as they were.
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
                            if (autoPlay2) {
                                loadingAnimation.setVisibility(View.VISIBLE);
                                loadingAnimation.setAnimation("enlarge.json");
                                if (!loadingAnimation.isAnimating()) {
                                    loadingAnimation.playAnimation();
                                }
                                autoPlay2 = false;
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
     * Saves a 1920x1080 frame into the device's snapshot folder. The folder is created first if
     * missing.
     */
    private String takeSnapshot() {
        String filePath = MainApplication.assetReader.getSnapshotPath(audioController.deviceId);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (videoView.getCustomMedia().takeSnapShot(MainApplication.assetReader.getSnapshotPath(
                audioController.deviceId), 1920, 1080)) {
            // Returns "" when the capture fails, but null when the folder is then found empty.
            return findLatestFile(MainApplication.assetReader.getSnapshotPath(
                    audioController.deviceId));
        } else {
            return "";
        }
    }

    /**
     * Acts only for the close icon. Other views are ignored.
     */
    private void dismissSecondaryDialog(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
    }

}
