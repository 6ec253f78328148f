package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.HibernateEvent;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.AlarmListPanel;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveStreamConnector;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.CameraControlView;
import net.jalvinex.wansviewplus.support.customview.camera.CloudDirectionLayout;
import net.jalvinex.wansviewplus.support.customview.camera.PtzPanel;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.Preferences;
import org.greenrobot.eventbus.EventBus;

/**
 * Deprecated activity that plays a camera's live stream and hosts bottom tabs for PTZ, view angle,
 * alerts and replay. viewMode 0 is live view and 1 is replay, judging by which tabs switch to each
 * mode below.
 */
@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements
        View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.j {

    private RelativeLayout rlPopup, rlVideo, rlBottom;
    private LinearLayout llNetErrorBottom, llBottom;
    private TextView tvNetErrorBottom;
    private LinearLayout bottomLayout2;
    private FrameLayout fl_btn_layout_3;
    private BottomNavigationBar bnb2_3;
    private long startTime;
    private int retryCount;
    private CloudDirectionLayout ptzDiectionLayout;
    private CameraControlView cameraControlView;
    private AlarmListPanel alarmListPanel;
    private ImageView ivReload;
    private FrameLayout flChannelContainer;
    private FrameLayout fl_temprate;
    private FrameLayout fl_bottom_layout_3;
    private View vBG;
    private TextView tvTitle;
    private CustomDialog mDialog;
    private LinearLayout llCloudList3;
    private CustomDialog cloudDialog;
    private LinearLayout flCloudStorage2;
    private TextView tvDurationView;
    private LinearLayout llAlarmList2;
    private LinearLayout llCloudListBottom;
    private LiveConfig liveConfig;
    private TextView tvAlertAll;
    private LinearLayout bn_bar_layout_3;
    private Camera camera;
    private Button btRecord;
    private String deviceUid;
    private Button btStorage;
    long lastRecordTime;
    private FrameLayout bottom_layout;
    private VideoView4to3 videoView;
    private int viewMode;

    protected final String logTag = this.getClass().getSimpleName();

    protected LoadingDialog loadingManager = LoadingDialog.getInstance();

    private List<CloudStorageOrderBean.CloudStorageOrder> cloudList = new ArrayList<>();

    /**
     * hideViews does nothing while this is 1. Some extra views are hidden only when it is 0.
     */
    public int orientation = 1;
    private boolean isNeneableBottom = true;
    private boolean hasReplay = false;

    int errorCount = 0;
    private long lastActionTime = 0L;
    private int focusIndex = 0;
    private int pendingAction = 0;


    /**
     * Each call starts a new connector. Its results are dropped once the activity has left live
     * mode (viewMode != 0), so a slow connect cannot restart live playback over replay.
     */
    private void startPlay(final String deviceId) {
        new LiveStreamConnector(this, liveConfig, new LiveStreamConnector.ConnectCallback() {
            @Override
            public void onStreamReady(int connectWay, String url) {
                if (viewMode != 0) {
                    return;
                }
                // Records which connect way succeeded.
                retryCount = connectWay;
                videoView.reset();
                StringBuilder playUrl = new StringBuilder();
                if (connectWay == 2) {
                    String[] parts = url.split("live");
                    String params = parts[1];
                    playUrl.append("rtsp://").append("127.0.0.1:")
                            .append(((VlcMedia) videoView.getCustomMedia()).getPort()).append("/live")
                            .append(params);
                } else {
                    playUrl.append(url);
                }
                Logger.info("CameraChannelHelper", "-----Play--old--deviceId:" + deviceId
                        + "\tmethod:" + connectWay + "\turl:" + playUrl);
                prepareAndPlay(playUrl.toString());
            }

            @Override
            public void onAllFailed() {
                // The callback can arrive after the activity is destroyed or the mode has changed.
                // In both cases the failure UI must not be touched.
                if (viewMode != 0 || isDestroyed()) {
                    return;
                }
                Logger.info("CameraChannelHelper", "-----PlayFail--old--deviceId:" + deviceId);
                switchViewStateAsync(3);
                // On total failure, any talk session and recording are stopped along with the
                // video.
                stopTalk5();
                stopVideoRecord(false, false);
            }
        }).connect();
    }

    /**
     * Returning true for every event keeps the gesture here. Android only delivers ACTION_UP to a
     * view that consumed ACTION_DOWN. On ACTION_DOWN, audio is muted while the camera moves.
     */
    private boolean onPtzTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            VideoView4to3 video = videoView;
            if (video != null && video.getCustomMedia() != null) {
                videoView.getCustomMedia().setMute(true);
            }
            resetControlTimer();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            resetControlTimer();
            // Message 11 is queued 5 s after release, and onPtzTouchFinished runs after 1 s. Both
            // are timed from ACTION_UP, not from ACTION_DOWN.
            mainHandler.sendEmptyMessageDelayed(11, 5000L);
            // new Handler() binds to the calling thread's looper. Touch events arrive on the main
            // thread, so the callback runs there.
            new Handler().postDelayed(() -> onPtzTouchFinished(), 1000L);
        }
        return true;
    }

    private void stopTalk2() {
        videoView.getCustomMedia().stopTalk();
    }

    /**
     * Sends hibernate value 0 to the server. The local config and the HibernateEvent change only
     * on success. On failure, only the loading dialog is dismissed and local state stays as it
     * was.
     */
    private void disableHibernate() {

        loadingManager.show("Wait", this);
        DeviceApi deviceApi = new DeviceApi(this);
        deviceApi.setHibernate(camera.deviceId, 0, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                loadingManager.dismiss("Wait", 0);
                camera.hibernateConfig.enable = 0;
                EventBus.c().m(new HibernateEvent(deviceUid, 1));
            }

            @Override
            public void onFail(int status, String msg) {
                loadingManager.dismiss("Wait", 0);
            }
        });
    }

    private void setImmersiveMode(View decorView) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, so older devices keep their
        // system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void startTalk4() {

        videoView.getCustomMedia().startTalk();
    }

    private void hideViews(boolean hasAnimation) {
        if (orientation == 1) {
            return;
        }
        // A 200 ms fade-out. The views are set GONE at once either way; hasAnimation only decides
        // whether the animation is started.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200L);
        List<View> views = new ArrayList<>();
        // The set of views hidden depends on the mode. Views outside this list keep their
        // visibility.
        if (viewMode == 0) {
            views.add(rlPopup);
            if (orientation == 0) {
                views.add(rlBottom);
                views.add(llNetErrorBottom);
                views.add(ptzDiectionLayout);
            }
        } else if (viewMode == 1) {
            views.add(rlVideo);
            if (orientation == 0) {
                views.add(llBottom);
                views.add(rlBottom);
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
     * Builds the bottom tabs. Every listener branch maps a tab index to a panel by the order in
     * which tabs are added here, so adding or removing a tab needs the matching index change in
     * the listener.
     */
    private void setupBottomNav() {
        if (!isNeneableBottom) {
            return;
        }
        // Shared cameras get a reduced tab set: console only with PTZ, alerts always, and replay
        // only when the account preference marks this camera as having cloud storage.
        if (camera.isShare()) {
            // errorCount counts the tabs added in this branch. It is reset so a repeated call does
            // not keep adding to it.
            errorCount = 0;
            bnb2_3.v(1);
            bnb2_3.t(1);
            bnb2_3.g();
            if (camera.hasPtz()) {
                errorCount += 1;
                bnb2_3.e(new BottomNavigationItem(R.mipmap.ic_console_color_, getString(R.string.play_tab_Console)).i(R.mipmap.ic_console_mid));
            }

            errorCount += 1;
            bnb2_3.e(new BottomNavigationItem(R.mipmap.ic_inbox_color, getString(R.string.alert_nav)).i(R.mipmap.ic_inbox_mid));
            // The key is per device. A missing entry defaults to false, so no replay tab is added.
            boolean isShowCloudPlayback = (Boolean) Preferences.PreferenceStore.forName(this, "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, Boolean.FALSE);
            if (isShowCloudPlayback) {
                errorCount += 1;
                bnb2_3.e(new BottomNavigationItem(R.mipmap.ic_replay_color, getString(R.string.play_tab_Replay)).i(R.mipmap.ic_replay_mid));
                hasReplay = true;
            }
            bnb2_3.r(R.color.colorPrimary).u(0).k();

            bnb2_3.w(new BottomNavigationBar.OnTabSelectedListener() {
                @Override
                public void l(int index) {
                    Logger.debug(logTag, "onTabSelected  :" + index);
                    // Only one panel is shown at a time. The replay tab adds none (view stays
                    // null), so the area is left empty in replay mode.
                    bottomLayout2.removeAllViews();
                    View view = null;
                    if (camera.hasPtz()) {
                        if (index == 0) {
                            switchViewMode(0, 2);
                            view = new PtzPanel(DeviceDetailActivity.this, camera.isSupportFocus(), camera.isSupportZoom(), ptzTouchListener, onDirectionListener).build();
                        } else if (index == 1) {
                            switchViewMode(0, 2);
                            view = alarmListPanel.createView();
                            alarmListPanel.refreshDates();
                        } else if (index == 2) {
                            // The elapsed time is updated before entering replay mode.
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
                        bottomLayout2.addView(view, vl);
                    }
                }

                @Override
                public void h(int index) {

                }

                @Override
                public void m(int index) {

                }
            });
            // The initial content matches the first tab: the PTZ panel with PTZ, otherwise alerts.
            if (camera.hasPtz()) {
                View ptzView = new PtzPanel(DeviceDetailActivity.this, camera.isSupportFocus(), camera.isSupportZoom(), ptzTouchListener, onDirectionListener).build();
                ViewGroup.LayoutParams pt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bottomLayout2.removeAllViews();
                bottomLayout2.addView(ptzView, pt);

            } else {
                // This alarm panel is a separate instance from the alarmListPanel field that the
                // tab listener uses.
                AlarmListPanel panel = new AlarmListPanel(this, camera.deviceId);
                View alarmView = panel.createView();
                panel.refreshDates();
                ViewGroup.LayoutParams pt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bottomLayout2.removeAllViews();
                bottomLayout2.addView(alarmView, pt);
            }
            // With fewer than two tabs (alerts only), the tab container is hidden.
            if (errorCount < 2) {
                fl_btn_layout_3.setVisibility(View.GONE);
            }

        } else {
            // Own cameras always get the alerts and replay tabs, plus console and view-angle tabs
            // when PTZ is present.
            bnb2_3.v(1);
            bnb2_3.t(1);
            bnb2_3.g();
            if (camera.hasPtz()) {
                bnb2_3.e(new BottomNavigationItem(R.mipmap.ic_console_color_, getString(R.string.play_tab_Console)).i(R.mipmap.ic_console_mid))
                        .e(new BottomNavigationItem(R.mipmap.ic_viewangle_color, getString(R.string.play_tab_View)).i(R.mipmap.ic_viewangle_mid));
            }

            bnb2_3.e(new BottomNavigationItem(R.mipmap.ic_inbox_color, getString(R.string.alert_nav)).i(R.mipmap.ic_inbox_mid))
                    .e(new BottomNavigationItem(R.mipmap.ic_replay_color, getString(R.string.play_tab_Replay)).i(R.mipmap.ic_replay_mid))
                    .r(R.color.colorPrimary).u(0).k();

            bnb2_3.w(new BottomNavigationBar.OnTabSelectedListener() {
                @Override
                public void l(int index) {
                    Logger.debug(logTag, "onTabSelected  :" + index);
                    bottomLayout2.removeAllViews();
                    View view = null;
                    if (camera.hasPtz()) {
                        if (index == 0) {
                            switchViewMode(0, 2);
                            view = new PtzPanel(DeviceDetailActivity.this, camera.isSupportFocus(), camera.isSupportZoom(), ptzTouchListener, onDirectionListener).build();
                        } else if (index == 1) {
                            switchViewMode(0, 2);
                            view = cameraControlView.createView();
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
                        bottomLayout2.addView(view, vl);
                    }
                }

                @Override
                public void h(int index) {

                }

                @Override
                public void m(int index) {

                }
            });

            if (camera.hasPtz()) {
                View ptzView = new PtzPanel(DeviceDetailActivity.this, camera.isSupportFocus(), camera.isSupportZoom(), ptzTouchListener, onDirectionListener).build();
                ViewGroup.LayoutParams pt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bottomLayout2.removeAllViews();
                bottomLayout2.addView(ptzView, pt);
                // 3 is the replay tab's index in the PTZ layout (console, view, alerts, replay).
                // The non-PTZ layout (alerts, replay) uses 1.
                if (viewMode == 1)
                    bnb2_3.o(3, false);

            } else {
                AlarmListPanel panel = new AlarmListPanel(this, camera.deviceId);
                View alarmView = panel.createView();
                panel.refreshDates();
                ViewGroup.LayoutParams pt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bottomLayout2.removeAllViews();
                bottomLayout2.addView(alarmView, pt);
                if (viewMode == 1)
                    bnb2_3.o(1, false);
            }
        }

    }

    /**
     * The cloud panel and remote-TF cameras get the same layout, and both call resetToDefault. Any
     * other case shows the tab bar and leaves the current state as it is.
     */
    private void updateLayoutVisibility(boolean isCloudPanel) {
        if (isCloudPanel) {
            llCloudList3.setVisibility(View.VISIBLE);
            llCloudListBottom.setVisibility(View.GONE);
            bn_bar_layout_3.setVisibility(View.GONE);
            flCloudStorage2.setVisibility(View.GONE);
            llAlarmList2.setVisibility(View.GONE);
            resetToDefault();
        } else if (camera.isSupportRemoteTf()) {
            llCloudList3.setVisibility(View.VISIBLE);
            llCloudListBottom.setVisibility(View.GONE);
            bn_bar_layout_3.setVisibility(View.GONE);
            flCloudStorage2.setVisibility(View.GONE);
            llAlarmList2.setVisibility(View.GONE);
            resetToDefault();
        } else {
            llCloudList3.setVisibility(View.GONE);
            llCloudListBottom.setVisibility(View.GONE);
            bn_bar_layout_3.setVisibility(View.VISIBLE);
            flCloudStorage2.setVisibility(View.GONE);
            llAlarmList2.setVisibility(View.GONE);
        }
    }

}
