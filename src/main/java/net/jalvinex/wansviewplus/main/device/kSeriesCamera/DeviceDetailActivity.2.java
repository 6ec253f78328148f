package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.core.event.DeviceOnlineEvent;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.PermissionBaseActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.request.PostRequest;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.CloudDirectionLayout;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog2;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener, VideoChangeLitener,
        LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {

    protected final String logTag = getClass().getSimpleName();

    protected LoadingDialog loadingManager = LoadingDialog.getInstance();

    private FrameLayout videoContainer;
    private FrameLayout containerLayout;
    private FrameLayout surfaceContainer;
    private VideoView4to3 videoView;
    private RelativeLayout liveContainer;
    private RelativeLayout headerLayout;
    private LinearLayout bottomToolbar;
    private ImageView iconView;
    private LiveConfig audioController;
    private TextView hintText;
    private TextView statusText;
    private RadioGroup adapterGroup;

    private List<CloudStorageOrderBean.CloudStorageOrder> cloudOrders = new ArrayList<>();

    private RelativeLayout controlLayout;
    private LinearLayout bottomBar3;


    private int playMode = 2;
    // 1 while portrait, 0 while landscape
    public int orientation = 1;
    private TextView qualityText;
    private TextView speedText;
    private LinearLayout cloudLayout;
    private LinearLayout alarmLayout;
    private LinearLayout cloudPanel;
    private LinearLayout layoutTimeline;
    private LinearLayout cloudStorageLayout2;


    private boolean hasSubsidy = false;
    private CustomDialog confirmDialog;
    private CloudDirectionLayout directionLayout;
    private LoadingDialog2 loadingDialog2;
    private int retryCount;
    private Camera camera;
    private CustomDialog loadingDialog;
    private PopupWindow qualityPopup;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    if (closableDialog != null && closableDialog.isShowing()) {
                        closableDialog.dismiss();
                    }
                    break;
            }
        }
    };
    private CustomDialog closableDialog;


    private long lastActionTime = 0;
    private long lastEventTime;
    long lastRecordTime;
    private int selectedDay;
    private int eventCount = 0;
    private int pendingAction = 0;
    private boolean firstLoad = true;
    public int selectedIndex = 0;
    public boolean showControls = true;

    private String deviceId;
    private int viewMode;
    private RelativeLayout bottomBar;
    private LinearLayout progressLayout;
    private LinearLayout failedLayout;
    private TextView progressHintText;

    private Runnable checkPlayStateRunnable = new Runnable() {
        @Override
        public void run() {
            checkPlayState();
        }
    };

    // Marks the live view as failed if it is still in play mode when this runs.
    Runnable playFailRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewMode == 0 && !isDestroyed()) {
                switchViewStateAsync(3);
                stopTalk5();
                stopVideoRecord(false, false);
            }
        }
    };

    // Message 20 polls the device info every 5 seconds until the device reports status "1" or "2".
    private Handler deviceInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 20 is handled; any other what value is ignored.
            if (message.what == 20) {
                Camera cachedCamera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                // If the device is no longer in the cache, no retry is queued and polling stops
                // for good.
                if (cachedCamera != null) {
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
                    // Captured at send time so the online event names the device this request was
                    // made for, even if deviceId changes before the reply.
                    String id = deviceId;
                    ((PostRequest) ((PostRequest) OkGo.post(cachedCamera.getGatewayUrl()
                            + DeviceApi.DEVICES_INFOS_PATH).tag(this))
                            .upJson(DeviceApi.buildRequestJson(body, null)))
                            .execute(new JsonCallback<ResponseBean<DevicesInfosBean>>() {
                        @Override
                        public void onError(Response<ResponseBean<DevicesInfosBean>> response) {
                            super.onError(response);
                            // retry.obj carries the id, but the handler builds its request from
                            // the deviceId field, not from obj.
                            Message retry = new Message();
                            retry.what = 20;
                            retry.obj = id;
                            deviceInfoHandler.sendMessageDelayed(retry, 5000L);
                        }

                        @Override
                        public void onSuccess(Response<ResponseBean<DevicesInfosBean>> response) {
                            ResponseBean bean = response.body();
                            if (bean.isSuccess()) {
                                Object result = bean.result;
                                if (result != null) {
                                    DevicesInfosBean infosBean = (DevicesInfosBean) result;
                                    List<DevicesInfosBean.DeviceInfoBean> infos = infosBean.infos;
                                    // A null result or an empty infos list queues no retry, so
                                    // polling ends without the device coming online.
                                    if (infos != null && infos.size() > 0) {
                                        // Statuses "1" and "2" take the same path: refresh the
                                        // cache, reload config and player state, start play only
                                        // in live mode (viewMode 0), then post DeviceOnlineEvent.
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
                                            // Any other status keeps polling every 5 s with no
                                            // retry limit.
                                            Message retry = new Message();
                                            retry.what = 20;
                                            retry.obj = id;
                                            deviceInfoHandler.sendMessageDelayed(retry, 5000L);
                                        }
                                    }
                                }
                            } else {
                                Message retry = new Message();
                                retry.what = 20;
                                retry.obj = id;
                                deviceInfoHandler.sendMessageDelayed(retry, 5000L);
                            }
                        }
                    });
                }
            }
        }
    };



    private boolean onTalkTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressing talk clears every pending keepAliveHandler message, including the message
            // 11 queued by scheduleAutoHide or by closing the quality popup.
            keepAliveHandler.removeCallbacksAndMessages(null);
            // Returns false so a throttled press is not consumed by this listener.
            if (isOperationThrottledWithin(false, 1000)) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionBaseActivity.PermissionCallback() {
                    @Override
                    public void onDenied(boolean neverAsk) {
                        Toast.makeText(DeviceDetailActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        if (neverAsk) {
                            // When the user chose never to be asked again, the app settings page
                            // opens and this screen closes.
                            toAppDetailSetting();
                            finish();
                        }
                    }

                    @Override
                    public void onGranted() {
                    }
                });
                // The first press after a permission request is dropped; onGranted does nothing,
                // so the user must press again to talk.
                return false;
            } else {
                return handleTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            return handleTouchEvent(event);
        }
        // Actions other than DOWN and UP, such as MOVE or CANCEL, fall through to the activity's
        // own touch handling.
        return super.onTouchEvent(event);
    }

    private void setPlaybackRate(float rate) {
        if (videoView != null) {
            videoView.setRate((float) rate);
        }
        // The label drops the fraction: 1.5 shows "1X" and 0.5 shows "0X". It is set even when
        // there is no videoView.
        speedText.setText((int) (rate) + "X");
    }

    private void adjustAspectRatio() {
        int width = getRootView().getMeasuredWidth();
        int height = getRootView().getMeasuredHeight();
        if (orientation == 1) {
            // Portrait only. A 1080 x 1920 root gives 1920 / 1080 = 1.777..., equal to 16 / 9.0,
            // so the group hides; 1080 x 2340 gives about 2.17 and the group shows.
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

    private void updateStatusPanel(boolean visible, String text) {
        if (visible) {
            failedLayout.setVisibility(View.GONE);
            if (progressLayout.getVisibility() != View.VISIBLE)
                progressLayout.setVisibility(View.VISIBLE);
            // The hint text is shown only in live mode; in other modes only the spinner area
            // shows.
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

    private void setLightStatusBar() {
        int mode = 0;
        // Below API 23 the mode stays 0, which clears all system UI flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mode = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(mode);
    }

    private void resetPlayState() {
        switchViewStateAsync(0);
        updateStatusPanel(false, null);
    }

    private void showOfflineDialog() {
        // Built once and reused; the isShowing check keeps a second call from stacking another
        // copy.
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

    private void fadeInControls(boolean isLoading) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        List<View> views = new ArrayList<>();
        // Every overlay is hidden first, so only the set picked below for the current viewMode and
        // orientation ends up visible.
        liveContainer.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);
        directionLayout.setVisibility(View.GONE);
        if (viewMode == 0) {
            views.add(liveContainer);
            if (orientation == 0) {
                views.add(bottomToolbar);
                views.add(bottomBar);
                // The direction pad appears only in landscape live mode and only for cameras that
                // report PTZ.
                if (camera != null && camera.hasPtz()) {
                    views.add(directionLayout);
                }
            }
        } else if (viewMode == 1) {
            views.add(controlLayout);
            if (orientation == 0) {
                views.add(bottomBar3);
                views.add(bottomBar);
            }
        }
        for (View view : views) {
            view.setAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
        // One AlphaAnimation is shared by every view in the list, so they fade together in 200 ms.
        if (isLoading) animation.start();
    }

    private void updateStoragePanels(boolean showTimeline) {
        if(showTimeline){
            cloudPanel.setVisibility(View.VISIBLE);
            cloudLayout.setVisibility(View.GONE);
            layoutTimeline.setVisibility(View.GONE);
            cloudStorageLayout2.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.GONE);
            resetToDefault();
        }else if (camera.isSupportRemoteTf()) {
            cloudPanel.setVisibility(View.VISIBLE);
            cloudLayout.setVisibility(View.GONE);
            layoutTimeline.setVisibility(View.GONE);
            cloudStorageLayout2.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.GONE);
            resetToDefault();
        } else {
            cloudPanel.setVisibility(View.GONE);
            cloudLayout.setVisibility(View.GONE);
            layoutTimeline.setVisibility(View.VISIBLE);
            cloudStorageLayout2.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.GONE);
        }
    }

    private void scheduleAutoHide(boolean immediate) {
        if (immediate) {
            // true queues message 11 after 5 s; false removes every pending message and callback
            // on keepAliveHandler, not just message 11.
            keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
        } else {
            keepAliveHandler.removeCallbacksAndMessages(null);
        }
    }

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

    private void onPlayFailed(String id, int error) {
        if (isDestroyed()) {
            return;
        }



        if (viewMode == 0 && !isDestroyed()) {
            Logger.log("CameraChannelHelper", "-----PlayFail--new--deviceId:" + id + "\t" + "resultCode:" + error);
            ToastUtils.show(getResources().getString(R.string.play_connected_failed) + "(" + error  + ")");
            switchViewStateAsync(3);
            stopTalk5();
            stopVideoRecord(false,false);
        }
    }

    private void showTip(String message) {
        // At most one tip per 1500 ms; tips inside that window are dropped, not queued.
        if (System.currentTimeMillis() - lastRecordTime > 1500) {
            ToastUtils.showOnView(getRootView(), message);
            lastRecordTime = System.currentTimeMillis();
        }
    }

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

    private void onConnectType(int type, String id) {
        // Reset before the destroyed check, so the error count in onRepeatedError restarts with
        // every connection callback.
        pendingAction = 0;
        if (isDestroyed()) {
            return;
        }
        if (viewMode == 0) {
            // Connect types 1 and 2 get 2 retries; every other type gets 0.
            retryCount = (type == 1 || type == 2) ? 2 : 0;
            this.videoView.resetPlayer();
            // The player is reset even when no id is given; with an empty id nothing is started.
            if (TextUtils.isEmpty(id)) return;
            camera = MainApplication.getInstance().getDeviceCache().get(id);
            // Only a cached camera whose capability supports private live goes through
            // prepareAndPlay; an uncached id or a missing capability falls back to startPlay(id).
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

    int errorCount = 0;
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
        // camera must be non-null here. With no capability or no quality map the method returns
        // before the popup exists, so nothing is shown.
        CapabilityBean capBean = camera.capability;
        if (capBean == null) return;
        LinkedHashMap videoMap = capBean.getVideoQualities();
        if (videoMap == null) return;
        final List<String> keys = new ArrayList<>(videoMap.keySet());
        // Map keys line up with the five fixed rows by index. More than five keys throws
        // IndexOutOfBoundsException; with fewer, the extra rows keep their layout visibility.
        for (int i = 0; i < keys.size(); i++) {
            // The row for the quality already in use is hidden. The map values are cast to int, so
            // each must be an Integer.
            if (audioController.quality == (int) videoMap.get(keys.get(i))) {
                qualityViews.get(i).setVisibility(View.GONE);
            } else {
                qualityViews.get(i).setVisibility(View.VISIBLE);
                // Keys other than sd, hd, fhd and 2k (any case) are labelled as SD.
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
                        if (audioController.quality == (int) videoMap.get(keys.get(index))) {
                            qualityPopup.dismiss();
                            return;
                        }
                        // While the player state is 1, a pick only closes the popup and the
                        // quality is not changed.
                        if (videoView.getPlayerState() == 1) {
                            qualityPopup.dismiss();
                            return;
                        }
                        if (videoView == null || !videoView.isPlaying()) {
                            // When not playing, the raw map key is shown and the choice is neither
                            // saved nor applied to a stream.
                            qualityText.setText(keys.get(index));
                            audioController.quality = (int) videoMap.get(keys.get(index));
                            qualityPopup.dismiss();
                            return;
                        } else {
                            // Saved per account and device: account "a1" and device "d9" give the
                            // key "DEVICE_QUALITY_a1_d9".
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
                            audioController.quality = (int) videoMap.get(keys.get(index));
                            // The controller's quality is updated before switchStreamQuality runs.
                            switchStreamQuality();
                            qualityPopup.dismiss();
                        }


                    }
                });
            }
        }

        qualityPopup = new PopupWindow(contentView,
                anchorView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The background drawable is set together with setOutsideTouchable so that a tap outside
        // the popup closes it.
        qualityPopup.setBackgroundDrawable(new BitmapDrawable());
        qualityPopup.setOutsideTouchable(true);
        qualityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup by any path re-queues message 11 after 5 s, the same delay
                // scheduleAutoHide(true) uses.
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000L);
            }
        });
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
        if (!qualityPopup.isShowing()) {
            // In landscape the popup is shown unfocusable first and setImmersiveMode is applied to
            // its content, and only then is it made focusable. This keeps it from taking focus
            // before the immersive flags are in place.
            if (orientation == 0) {
                qualityPopup.setFocusable(false);
                qualityPopup.update();
                // Moves the popup up by one anchor height plus one row per extra quality, each row
                // taken as anchor height + 10dp. Example: 40 px anchor, 10dp = 30 px, 3 qualities
                // gives -(70) * 2 - 40 = -180 px.
                qualityPopup.showAsDropDown(anchorView, 0, -(anchorView.getMeasuredHeight() + DisplayUtils.dp2px(this, 10)) * (videoMap.size() - 1) - anchorView.getMeasuredHeight());
                setImmersiveMode(qualityPopup.getContentView());
                qualityPopup.setFocusable(true);
                qualityPopup.update();
            } else {
                qualityPopup.setFocusable(true);
                qualityPopup.showAsDropDown(anchorView, 0, -(anchorView.getMeasuredHeight() + DisplayUtils.dp2px(this, 10)) * (videoMap.size() - 1) - anchorView.getMeasuredHeight());
            }
        }
    }

    // Closes the channel and shows the failed state once this device has reported more than three errors.
    private void onRepeatedError(String id) {
        if (isDestroyed()) {
            return;
        }
        // deviceId must be non-null. Errors reported for other devices are ignored.
        if (deviceId.equals(id)) {
            // The post-increment compares the old value, so starting from 0 the fifth matching
            // error is the first to trip this check.
            if(pendingAction++ > 3) {
                if (viewMode == 0 && !isDestroyed()) {
                    // Outside live mode the counter is not reset and stays above 3, so the next
                    // matching error in live mode trips at once.
                    pendingAction = 0;
                    // The session is closed before the view switches to the failed state.
                    MainApplication.getInstance().getSessionManager().closeSession(id,null);
                    switchViewStateAsync(3);
                    stopTalk5();
                    stopVideoRecord(false,false);
                }
            }
        }
    }

}
