/*
 * Drives one indexed tile of a multi-camera live view. createView inflates and wires the layout,
 * then setDevice binds a device id from the application's device cache, redraws the status layers,
 * builds a LiveConfig and asks the session manager to open a link. Link results come back through
 * onConnectSuccess and onConnectFail: private-live devices play directly, others go through
 * LiveStreamConnector, and the player is started after a 500 ms delay. Player callbacks drive the
 * progress and replay layers, automatic retries counted in retryCount, and, for device types 3 and
 * 4, a 61-second countdown that stops playback. createView must run before setDevice or any click,
 * and release or the delete button unbinds the device.
 */
package net.jalvinex.wansviewplus.main.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveStreamConnector;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.NetworkInfoBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.core.okgo.utils.HttpUtils;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;
import net.jalvinex.wansviewplus.support.customview.video.LandscapeVideoView;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.BitmapUtil;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class QuadLiveView implements View.OnClickListener, LinkInfo.MessageCallback, VideoChangeLitener {
    /**
     * Also prefixes the root view tag, so tile 1 is tagged "QuadLiveView1".
     */
    private final String tag = QuadLiveView.class.getSimpleName();
    private Activity activity;
    private LinearLayout addCameraLayout;
    private LinearLayout offlineLayout;
    private LinearLayout offLayout;
    private LinearLayout errorLayout;
    private FrameLayout contentLayout;
    private LandscapeVideoView videoView;
    private ImageView coverView;
    private LinearLayout progressLayout;
    private TextView progressText;
    private RelativeLayout actionLayout;
    private ImageView playButton;
    private ImageView deleteButton;
    private RelativeLayout detailLayout;
    private TextView nameText;
    private LinearLayout replayLayout;
    private LinearLayout timeOutLayout;
    private LinearLayout startPlayLayout;
    private TextView timeOutTipsView;
    private RelativeLayout batteryTimeItem;
    private TextView batteryTimeStopText;
    private TextView batteryTimeContinueText;

    private FrameLayout offlineRefreshButton;
    private FrameLayout offRefreshButton;
    private TextView offlineText;

    private FrameLayout errorRefreshButton;
    private ImageView errorRefreshIcon;
    private TextView errorText;

    private ActionListener listener;
    private ControlVisibilityListener visibilityListener;
    private DeviceApi apiClient;

    /**
     * Position of this tile; it is passed back through ActionListener, and only tile 0 reports
     * control visibility changes.
     */
    private int index;
    private String deviceId;
    private LiveConfig playConfig;
    private Camera camera;
    /**
     * onConnectResult stores 2 for link types 1 or 2 and 0 otherwise, while the legacy connector
     * stores its raw type.
     */
    private int connectType;
    /**
     * When non-empty, the start-play click replays this URL instead of opening a new link.
     */
    private String pendingUrl;

    /**
     * Created by createView; while a device is bound it carries the touch listener that toggles
     * the action layer.
     */
    public View rootView;

    /**
     * Shows the connection failure and the replay layer
     */
    private Handler errorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.isDestroyed()) {
                return;
            }

            // Every sender in this class uses sendEmptyMessage, so arg1 stays 0 and no toast
            // appears here; onPlayFail shows its own toast before sending.
            if (msg.arg1 != 0) {
                ToastUtils.show(activity.getResources().getString(R.string.play_connected_failed) + "(" + msg.arg1 + ")");
            }
            // Status 2 hides the spinner and shows the replay layer, and the button goes back to
            // the play icon.
            postProgressUi(2, null);
            playButton.setImageResource(R.mipmap.ic_play_white);
        }
    };
    /**
     * Hides the action layer
     */
    private Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any message hides the layer; refreshUi and the touch listener post it with a 5000 ms
            // delay and remove pending ones on each touch.
            hideActionLayer();
        }
    };

    public QuadLiveView(Activity activity, int index) {
        this.activity = activity;
        this.index = index;
        this.apiClient = new DeviceApi(activity);
    }

    private void hideActionLayer() {
        // Fades out over 200 ms and marks the layer GONE at once, so isShown() in the touch
        // listener already reports it hidden.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
        alphaAnimation.setDuration(200);
        actionLayout.setAnimation(alphaAnimation);
        alphaAnimation.start();
        actionLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the player and the live configuration of the camera
     */
    private void configurePlayer() {
        // Leaves playConfig as it was (null until a first successful call) unless the camera is
        // cached with capabilities and refreshStatus is 1 or 2, the statuses refreshUi treats as
        // loaded.
        if (camera == null || camera.capability == null || camera.refreshStatus != 1 && camera.refreshStatus != 2) {
            return;
        }

        // Multiple-camera devices pass their master along with this id; both paths pass the
        // private-live flag that later picks the play path.
        if (camera.isMultipleCamera()) {
            videoView.initPlayer(camera.master, deviceId, camera.capability.isSupportPrivateLive());
        } else {
            videoView.initPlayer(deviceId, null, camera.capability.isSupportPrivateLive());
        }
        // Makes this tile receive the player's stop, load, surface and buffer callbacks.
        videoView.setOnChangeListener(this);
        // The LiveConfig built here is handed to LiveStreamConnector, and its streamIndex is used
        // by every play call.
        playConfig = new LiveConfig(activity);
        playConfig.policy = camera.livePolicy;
        playConfig.deviceId = camera.deviceId;
        playConfig.name = camera.networkConfig.wlanMac;
        playConfig.streamType = camera.networkConfig.wanIp;
        playConfig.autoPlay = camera.capability.autoTrack == 0 ? false : true;
        playConfig.password = camera.networkConfig.ethMac;
        playConfig.quality = camera.onlineStatus;
        playConfig.lanAddress = camera.networkConfig.localDirectProbeUrl;
        playConfig.streamUrl = camera.networkConfig.localIp;
        playConfig.connectionType = camera.remoteAddr;
        playConfig.capability = camera.capability;
        try {
            // lowest supported video quality, at most 1
            int videQuality = 1;
            // Keeps the smallest value not above 1: qualities {2, 0} give 0, while {3, 4} leave 1.
            for (Integer videoQualitie : camera.capability.getVideoQualities().values()) {
                if (videoQualitie < videQuality) {
                    videQuality = videoQualitie;
                }
            }
            // Device types 3 and 4, the same types that get the battery countdown, use stream
            // index 5 regardless of qualities.
            playConfig.streamIndex = camera.deviceType == 3
                    || camera.deviceType == 4 ? 5 : videQuality;
        } catch (Exception e) {
            // On any exception while reading qualities, streamIndex keeps the value LiveConfig
            // gave it.
            e.printStackTrace();
        }


    }

    /**
     * Runs on the UI path from onConnectFail; a status code of -3 shows the failure text followed
     * by "(-3)", then errorHandler shows the replay layer.
     */
    private void onPlayFail(String deviceId, int statusCode) {
        if (activity.isDestroyed()) {
            return;
        }

        Logger.log(tag, "-----PlayFail--new--deviceId:" + deviceId + "\tresultCode:" + statusCode);
        ToastUtils.show(activity.getResources().getString(R.string.play_connected_failed) + "(" + statusCode + ")");

        errorHandler.sendEmptyMessage(1);
    }

    /**
     * Handles a successful connection
     *
     * @param type     connection type; 1 and 2 are stored as 2, others as 0
     * @param deviceId
     */
    private void onConnectResult(int type, String deviceId) {
        if (activity.isDestroyed()) {
            return;
        }

        // Trace: type 1 and type 2 both store 2, type 3 stores 0.
        connectType = (type == 1 || type == 2) ? 2 : 0;
        videoView.reset();
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        // Reloads the camera from the cache, so the path below follows the capabilities known now
        // rather than those seen at binding.
        camera = MainApplication.getInstance().getDeviceCache().get(deviceId);

        // A missing cache entry, missing capabilities or no private-live support sends the stream
        // through LiveStreamConnector with the playConfig from configurePlayer; otherwise playUrl
        // gets null on a player set up in private-live mode.
        if (camera == null || camera.capability == null
                || !camera.capability.isSupportPrivateLive()) {
            playWithLegacyChannel(deviceId);
        } else {
            Logger.log(tag, "-----Play--new--deviceId:" + deviceId + "\tconnectType:" + type);
            playUrl(null);
        }
    }

    /**
     * Plays through the legacy stream channel
     */
    private void playWithLegacyChannel(final String targetDeviceId) {
        // The connector reports either a ready stream with its type and URL, or that every attempt
        // failed.
        new LiveStreamConnector(activity, playConfig, new LiveStreamConnector.ConnectCallback() {
            @Override
            public void onStreamReady(int type, String streamUrl) {
                connectType = type;
                videoView.reset();
                StringBuilder sb = new StringBuilder();
                if (type == 2) {
                    String[] strs = streamUrl.split("live");
                    sb.append("rtsp://").append("127.0.0.1:").append(((VlcMedia) videoView.getCustomMedia()).getPort()).append("/live").append(strs[1]);
                } else {
                    sb.append(streamUrl);
                }
                Logger.log("CameraChannelHelper", "-----Play--old--deviceId:" + targetDeviceId + "\tmethod:" + type + "\turl:" + sb);
                playUrl(sb.toString());
            }

            @Override
            public void onAllFailed() {
                Logger.log("CameraChannelHelper", "-----PlayFail--old--deviceId:" + targetDeviceId);
                // Unlike onPlayFail, no toast is shown, only the replay layer.
                errorHandler.sendEmptyMessage(1);
            }
        }).connect();
    }

    /**
     * Status values other than 0, 1 and 2 change nothing; views are touched here, so callers go
     * through postProgressUi.
     */
    private void updateProgressUi(int status, String tips) {
        // status 0: hide progress, 1: show progress with tips, 2: show replay
        if (status == 0) {
            progressLayout.setVisibility(View.GONE);
            replayLayout.setVisibility(View.GONE);
        } else if (status == 1) {
            replayLayout.setVisibility(View.GONE);
            // Only switches visibility when needed, so repeated status-1 calls just update the tip
            // text.
            if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(tips)) {
                progressText.setVisibility(View.GONE);
            } else {
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(tips);
            }
        } else if (status == 2) {
            progressLayout.setVisibility(View.GONE);
            replayLayout.setVisibility(View.VISIBLE);
        }
    }

    private void establishChannel() {
        // Reached from scheduleRetry after an unexpected stop.
        postProgressUi(1, activity.getString(R.string.play_establishing_channel));
        // The next count is taken before requestPlay because requestPlay resets retryCount to 1;
        // writing it back afterwards keeps the increase, e.g. 1 becomes 2 and then 3 on the next
        // retry.
        int attempts = retryCount + 1;
        requestPlay();
        retryCount = attempts;
    }

    private void stopVideo() {
        if (videoView != null) {
            videoView.stop();
        }
    }

    private void playUrl(String url) {
        videoView.reset();
        // With no media in the player nothing is scheduled and the progress layer is left
        // unchanged.
        if (videoView.getCustomMedia() != null) {
            postProgressUi(1, activity.getResources().getString(R.string.play_preraring));
            final String playUrl = url;
            // The URL is captured for the runnable; after 500 ms it is set (null on the
            // private-live path) and playback starts at playConfig.streamIndex.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.setPlayUrl(playUrl);
                    videoView.play(playConfig.streamIndex);
                }
            }, 500);
        }
    }

    private void resumeVideo() {
        // Needs playConfig, so it does nothing until configurePlayer has succeeded for a bound
        // device.
        if (videoView != null && playConfig != null) {
            videoView.play(playConfig.streamIndex);
        }
    }

    private void postProgressUi(int status, String tips) {
        // Every progress change in this class goes through here, including those from connection
        // and player callbacks.
        HttpUtils.runOnUiThread(() -> {
            updateProgressUi(status, tips);
        });
    }

    private void refreshUi() {
        // no usable device: show the add camera layer
        if (TextUtils.isEmpty(deviceId) || camera == null || (camera.isShare() && !camera.isVaild())) {
            contentLayout.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.GONE);
            offLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            addCameraLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            // Removing the listener stops taps from toggling the hidden action layer.
            rootView.setOnTouchListener(null);
            if (visibilityListener != null && this.index == 0) {
                visibilityListener.onControlsVisibilityChanged(false);
            }
        } else {
            showActionLayer();
            // The action layer starts visible and hides itself after 5 s unless touched.
            hideHandler.sendEmptyMessageDelayed(1, 5000);
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A press cancels the pending auto-hide and toggles the layer.
                            hideHandler.removeCallbacksAndMessages(null);
                            if (actionLayout.isShown()) {
                                hideActionLayer();
                            } else {
                                showActionLayer();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing restarts the 5 s auto-hide.
                            hideHandler.removeCallbacksAndMessages(null);
                            hideHandler.sendEmptyMessageDelayed(1, 5000);
                            break;
                    }
                    // Returning true consumes the gesture, which is what lets this listener
                    // receive the ACTION_UP that reschedules the hide.
                    return true;
                }
            });
            // For loaded statuses 1 and 2, onlineStatus 2 shows the video content, 8 shows the off
            // layer and any other value the offline layer.
            if (camera.refreshStatus == 1 || camera.refreshStatus == 2) {
                nameText.setText(DeviceInfoDictionary.getNameByDevice(camera));
                if (camera.onlineStatus == 2) {
                    playButton.setImageResource(R.mipmap.ic_stop_white);
                    contentLayout.setVisibility(View.VISIBLE);
                    offlineLayout.setVisibility(View.GONE);
                    offLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    addCameraLayout.setVisibility(View.GONE);
                    if (visibilityListener != null && this.index == 0) {
                        visibilityListener.onControlsVisibilityChanged(true);
                    }
                    // The last snapshot covers the video until onLoadComplet hides it.
                    showCover(true);
                } else if (camera.onlineStatus == 8) {
                    playButton.setImageResource(R.mipmap.ic_play_white);
                    contentLayout.setVisibility(View.GONE);
                    offlineLayout.setVisibility(View.GONE);
                    offLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    addCameraLayout.setVisibility(View.GONE);

                    if (visibilityListener != null && this.index == 0) {
                        visibilityListener.onControlsVisibilityChanged(false);
                    }
                } else {
                    playButton.setImageResource(R.mipmap.ic_play_white);
                    contentLayout.setVisibility(View.GONE);
                    offlineLayout.setVisibility(View.VISIBLE);
                    offLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    addCameraLayout.setVisibility(View.GONE);

                    if (visibilityListener != null && this.index == 0) {
                        visibilityListener.onControlsVisibilityChanged(false);
                    }
                }
            } else {
                // Any other refreshStatus shows the error layer with its refresh button.
                playButton.setImageResource(R.mipmap.ic_play_white);
                contentLayout.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                offLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                addCameraLayout.setVisibility(View.GONE);

                if (visibilityListener != null && this.index == 0) {
                    visibilityListener.onControlsVisibilityChanged(false);
                }
            }

        }
    }

    /**
     * Starts at 1 and goes up by one per automatic retry; onVideoStop gives up when it exceeds 3,
     * and onLoadComplet or requestPlay puts it back to 1.
     */
    private int retryCount = 1;

    /**
     * Time of the last stop onVideoStop acted on, used to ignore repeated stops within one second.
     */
    private long lastStopTime = 0;

    @Override
    public void onVideoStop() {
        // Once the battery countdown has finished on types 3 and 4, the stop was caused by the
        // countdown and is not retried.
        if ((camera != null && (camera.deviceType == 3
                || camera.deviceType == 4) && batteryFinished)) {
            return;
        }
        // Private-live devices get no automatic retry here.
        if (camera != null && camera.capability != null && camera.capability.isSupportPrivateLive()) {
            return;
        }
        // Stops at t=0 and t=600 ms are handled once; a stop at t=1200 ms is handled again.
        if (System.currentTimeMillis() - lastStopTime > 1000) {
            lastStopTime = System.currentTimeMillis();
            // Trace: stops seen with retryCount 1, 2 and 3 each schedule a retry that raises it;
            // the stop seen with 4 shows the replay layer instead.
            if (retryCount <= 3) {
                postProgressUi(0, null);
                scheduleRetry();
            } else {
                errorHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onEnd() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onTimeChange(long time) {
    }

    @Override
    public void onLoadComplet() {
        // A successful load ends the retry sequence.
        retryCount = 1;
        showCover(false);
        postProgressUi(0, null);
        if (camera != null && (camera.deviceType == 3
                || camera.deviceType == 4)) {
            // Battery device types start or restart the play countdown each time a stream loads.
            startBatteryCountdown();
        }
    }

    @Override
    public void onSurfaceChange() {
        // Hides the video behind the last snapshot while the surface changes.
        showCover(true);
    }


    private void scheduleRetry() {
        // The no-argument Handler binds to the calling thread's Looper, so this needs onVideoStop
        // to arrive on a thread that has one.
        new Handler().postDelayed(() -> {
            establishChannel();
        }, 500);
    }

    /**
     * Shows the action layer
     */
    private void showActionLayer() {
        // Sets VISIBLE before starting the 200 ms fade-in so the animation is seen.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(200);
        actionLayout.setAnimation(alphaAnimation);
        actionLayout.setVisibility(View.VISIBLE);
        alphaAnimation.start();
    }

    /***
     * Shows or hides the last snapshot as cover
     * */
    private void showCover(boolean needShow) {
        if (needShow) {
            coverView.setVisibility(View.VISIBLE);
            // The file name is appended directly to the directory string, so that string must end
            // with a separator; takeSnapshot writes into the same directory.
            File pic = new File(MainApplication.storageManager.getRealTimePictureDirectory(deviceId) + "realtime_picture.jpg");
            if (pic.exists()) {
                // When no snapshot file exists the default device image is shown instead.
                Bitmap bitmap = BitmapUtil.decodeFile(pic.getPath(), false);
                coverView.setImageBitmap(bitmap);
            } else {
                coverView.setImageResource(R.mipmap.ic_device_default);
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /*** Shows or hides the battery countdown item **/
    private void showBatteryItem(boolean isShow) {
        // Hiding an already hidden item returns early so no fade-out runs on it.
        if (!isShow && batteryTimeItem.getVisibility() == View.GONE) {
            return;
        }
        AlphaAnimation alphaAnimation = isShow ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.start();
        batteryTimeItem.setAnimation(alphaAnimation);
        batteryTimeItem.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /***** Shows or hides the time out layer *****/
    private void showTimeOutLayer(boolean isShow) {
        // Same guard as showBatteryItem: no fade-out on a layer that is already GONE.
        if (!isShow && timeOutLayout.getVisibility() == View.GONE) {
            return;
        }
        AlphaAnimation alphaAnimation = isShow ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.start();
        timeOutLayout.setAnimation(alphaAnimation);
        timeOutLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void startRotateAnimation(View view) {
        // The rotation keeps running until retryRefresh's callbacks clear it.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        view.startAnimation(animation);
    }

    /**
     * Cancels the battery camera countdown and hides its layers
     */
    private void cancelBatteryTimer() {
        // Acts only for device types 3 and 4 once a timer exists; clearing batteryFinished lets
        // onVideoStop retry again.
        if (camera != null && batteryCountDownTimer != null && (camera.deviceType == 3
                || camera.deviceType == 4)) {
            batteryFinished = false;
            batteryCountDownTimer.cancel();
            showTimeOutLayer(false);
            showBatteryItem(false);
        }
    }

    /**
     * Created on the first startBatteryCountdown and reused for the rest of this tile's life.
     */
    private CountDownTimer batteryCountDownTimer;

    /**
     * Set when a battery camera is bound and cleared when its detail is opened; release
     * disconnects the session only while it is still set.
     */
    private boolean batteryStopPending;
    /**
     * True from the countdown's end until cancelBatteryTimer, and makes onVideoStop ignore stops
     * meanwhile.
     */
    private boolean batteryFinished = false;

    /**** Starts the battery camera play countdown *****/
    private void startBatteryCountdown() {
        if (batteryCountDownTimer == null) {
            // Runs 61 s with a tick each second.
            batteryCountDownTimer = new CountDownTimer(61 * 1000, 1000) {
                @Override
                public void onFinish() {
                    batteryFinished = true;
                    stopVideo();
                    pausePlayback();
                    // The timeout layer appears only when the progress spinner is not showing.
                    if (progressLayout.getVisibility() == View.GONE) {
                        showTimeOutLayer(true);
                    }
                    showBatteryItem(false);
                    if (camera != null && camera.isBatteryCamera()) {
                        // Battery cameras also have their session disconnected when time runs out.
                        MainApplication.getInstance().getSessionManager().disconnectDeviceAsync(deviceId);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining time is truncated to seconds: 14,900 ms shows 14; the stop notice
                    // appears once 15 or fewer remain.
                    int sec = (int) (millisUntilFinished / 1000);
                    if (sec <= 15) {
                        if (batteryTimeItem.getVisibility() != View.VISIBLE) {
                            showBatteryItem(true);
                        }
                        batteryTimeStopText.setText(String.format(activity.getString(R.string.play_stop_after), sec));
                    }
                }
            };
        }
        batteryCountDownTimer.start();
    }

    private void requestPlay() {
        // Resets the retry count and asks the session manager for a link with this object as
        // callback, answered through onConnectSuccess or onConnectFail; nothing happens unless
        // refreshStatus is 1 or 2.
        if (camera == null) {
            return;
        }
        if (camera.refreshStatus == 1 || camera.refreshStatus == 2) {
            postProgressUi(1, activity.getResources().getString(R.string.play_establishing_channel));
            retryCount = 1;
            MainApplication.getInstance().getSessionManager().initLink(deviceId, this);
        }
    }


    public void takeSnapshot() {
        // Snapshots are taken only while the player is in STATE_PLAYING.
        if (videoView.getCustomMedia() != null && videoView.getPlayerState() == CustomMedia.STATE_PLAYING) {
            // With three snapshots stored, the oldest is deleted first, so at most three remain
            // after this one is written.
            if (BitmapUtil.getSnapshotCount(deviceId) > 2) {
                BitmapUtil.deleteOldestSnapshot(deviceId);
            }
            boolean result = videoView.getCustomMedia().takeSnapShot(MainApplication.storageManager.getRealTimePictureDirectory(deviceId), 1280, 720);
            Logger.log(tag, "takeSnapShot----:" + result);
            BitmapUtil.refreshSnapshot(deviceId);
            // Posts a DeviceIdEvent with this id on the default EventBus once the snapshot is
            // refreshed.
            EventBus.getDefault().post(new DeviceIdEvent(deviceId));
        }
    }

    public View createView() {
        // Every view field is assigned here, so this must run before setDevice, refreshUi or any
        // click.
        rootView = View.inflate(activity, R.layout.view_quad_live, null);
        rootView.setTag(tag + index);
        addCameraLayout = rootView.findViewById(R.id.add_camera);
        offlineLayout = rootView.findViewById(R.id.ll_offline);
        offLayout = rootView.findViewById(R.id.ll_off);
        offlineRefreshButton = rootView.findViewById(R.id.fl_offline_refresh);
        offRefreshButton = rootView.findViewById(R.id.fl_off_refresh);
        offlineText = rootView.findViewById(R.id.tv_offline);
        errorLayout = rootView.findViewById(R.id.ll_error);
        errorRefreshButton = rootView.findViewById(R.id.fl_error_refresh);
        errorRefreshIcon = rootView.findViewById(R.id.iv_error_refresh);
        errorText = rootView.findViewById(R.id.tv_error);
        contentLayout = rootView.findViewById(R.id.fl_content);
        videoView = rootView.findViewById(R.id.layout_video);
        coverView = rootView.findViewById(R.id.iv_cover);
        progressLayout = rootView.findViewById(R.id.ll_progress);
        progressText = rootView.findViewById(R.id.tv_progress);
        actionLayout = rootView.findViewById(R.id.ll_action);
        playButton = rootView.findViewById(R.id.iv_play);
        deleteButton = rootView.findViewById(R.id.iv_delete);
        detailLayout = rootView.findViewById(R.id.ll_detail);
        nameText = rootView.findViewById(R.id.tv_name);
        replayLayout = rootView.findViewById(R.id.ll_replay);
        timeOutLayout = rootView.findViewById(R.id.ll_time_out_layout);
        startPlayLayout = rootView.findViewById(R.id.ll_start_play);
        timeOutTipsView = rootView.findViewById(R.id.tv_show_time_out_tips);
        batteryTimeItem = rootView.findViewById(R.id.rl_battery_time_item);
        batteryTimeStopText = rootView.findViewById(R.id.tv_battery_time_stop);
        batteryTimeContinueText = rootView.findViewById(R.id.tv_battery_time_continue);
        // Each clickable view routes to onClick, which tells them apart by id.
        batteryTimeStopText.setOnClickListener(this);
        batteryTimeContinueText.setOnClickListener(this);
        startPlayLayout.setOnClickListener(this);
        addCameraLayout.setOnClickListener(this);

        offlineRefreshButton.setOnClickListener(this);
        offRefreshButton.setOnClickListener(this);
        offlineText.setOnClickListener(this);

        errorRefreshButton.setOnClickListener(this);
        errorText.setOnClickListener(this);

        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        detailLayout.setOnClickListener(this);

        replayLayout.setOnClickListener(this);
        return rootView;
    }

    /**
     * Binds the view to a device and starts playing it
     *
     * @param id
     */
    public void setDevice(String id) {
        // Clearing the camera first means a null or empty id leaves it null, which makes refreshUi
        // show the add-camera layer.
        camera = null;
        deviceId = id;
        if (!TextUtils.isEmpty(id)) {
            camera = MainApplication.getInstance().getDeviceCache().get(id);
        }
        if (camera != null && camera.isBatteryCamera()) {
            batteryStopPending = true;
        }
        // Order matters: the UI is drawn first, then configurePlayer builds the playConfig that
        // the link path and play calls read, and only then is the link requested.
        refreshUi();
        configurePlayer();

        requestPlay();
    }

    /** The network is gone: the bound camera's video stops and the replay layer shows. */
    public void handleDisconnect() {
        // Stops the video and shows the replay layer only while a device and its camera are bound.
        if (hasDevice() && camera != null) {
            stopVideo();
            errorHandler.sendEmptyMessage(1);
        }
    }

    public boolean hasDevice() {
        return !TextUtils.isEmpty(deviceId);
    }

    /**
     * Pauses the video if it is playing
     */
    public void pausePlayback() {
        // Pausing is skipped when nothing is playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Stops playing and releases the bound device
     */
    public void release() {
        // With nothing bound there is nothing to release.
        if (TextUtils.isEmpty(deviceId) || camera == null) {
            return;
        }
        // Cancels any pending auto-hide of the action layer.
        hideHandler.removeCallbacksAndMessages(null);
        pausePlayback();
        // The player is released on a new background thread, after the pause above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    videoView.release();
                }
            }
        }).start();
        // A battery camera's session is dropped unless its detail screen was opened from this
        // tile.
        if (camera.isBatteryCamera() && batteryStopPending) {
            MainApplication.getInstance().getSessionManager().disconnectDeviceAsync(deviceId);
        }
        // Must run before the camera is cleared, because cancelBatteryTimer checks the camera's
        // device type.
        cancelBatteryTimer();
        camera = null;
        deviceId = null;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setVisibilityListener(ControlVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void onConnectFail(String deviceId, int statusCode) {
        // Hands the failure to onPlayFail through the same runOnUiThread path used for progress
        // updates.
        HttpUtils.runOnUiThread(() -> {
            onPlayFail(deviceId, statusCode);
        });
    }

    @Override
    public void onConnectSuccess(String deviceId, int type) {
        // The arguments are swapped into onConnectResult's order (type, then id).
        HttpUtils.runOnUiThread(() -> {
            onConnectResult(type, deviceId);
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_battery_time_continue:
                // Canceling then starting gives a full new 61-second countdown.
                cancelBatteryTimer();
                batteryCountDownTimer.start();
                break;
            case R.id.ll_start_play:
                cancelBatteryTimer();
                // With no stored URL a fresh link is requested; otherwise the stored URL is played
                // again.
                if (TextUtils.isEmpty(pendingUrl)) {
                    requestPlay();
                } else {
                    playUrl(pendingUrl);
                    videoView.reset();
                }
                break;
            case R.id.tv_offline:
                if (listener != null) {
                    listener.onOfflineClicked();
                }
                break;
            case R.id.tv_error:
                if (listener != null) {
                    listener.onErrorClicked(index);
                }
                break;
            case R.id.add_camera:
                if (listener != null) {
                    listener.onAddCameraClicked(index);
                }
                break;
            case R.id.ll_detail:
                // Only a bound device opens detail; for battery cameras this clears
                // batteryStopPending so release keeps the session.
                if (!TextUtils.isEmpty(this.deviceId) && camera != null) {
                    if (listener != null) {
                        if (camera.isBatteryCamera()) {
                            batteryStopPending = false;
                        }
                        listener.onDetailClicked(this.deviceId);
                    }
                } else {
                    return;
                }
                break;
            case R.id.iv_play:
                if (TextUtils.isEmpty(deviceId) || camera == null) {
                    return;
                }
                // Toggles between stopping and resuming, and swaps the button icon to match.
                if (videoView.isPlaying()) {
                    stopVideo();
                    playButton.setImageResource(R.mipmap.ic_play_white);
                } else {
                    resumeVideo();
                    playButton.setImageResource(R.mipmap.ic_stop_white);
                }
                break;
            case R.id.iv_delete:
                // The host is told first, then the player is paused and released and a multiple
                // camera's session is disconnected.
                if (listener != null) {
                    listener.onDeleteClicked(index);
                }
                pausePlayback();
                if (videoView != null) {
                    videoView.release();
                }
                if (camera != null && camera.isMultipleCamera()) {
                    MainApplication.getInstance().getSessionManager().disconnectDeviceAsync(deviceId);
                }
                // Unbinding shows the add-camera layer; configurePlayer and requestPlay return
                // early with no camera.
                setDevice(null);
                break;
            case R.id.ll_replay:
                requestPlay();
                break;
            case R.id.fl_offline_refresh:
                // Each refresh button passes the type that picks which view spins: 0 offline, 2
                // off, 1 error.
                retryRefresh(0);
                break;
            case R.id.fl_off_refresh:
                retryRefresh(2);
                break;
            case R.id.fl_error_refresh:
                retryRefresh(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFirstBufferChanged(float buffer) {
        // Until the first buffer reaches 100 the spinner shows the preparing text.
        if (buffer >= 100) {
            postProgressUi(0, null);
        } else {
            postProgressUi(1, activity.getResources().getString(R.string.play_preraring));
        }
    }

    @Override
    public void onBufferChanged(float buffer) {
        // Later rebuffering shows the spinner without text.
        if (buffer >= 100) {
            postProgressUi(0, null);
        } else {
            postProgressUi(1, null);
        }
    }

    /**
     * Reports this tile's clicks to the host; the index identifies the tile for delete, error and
     * add-camera.
     */
    public interface ActionListener {
        void onDeleteClicked(int index);

        void onErrorClicked(int index);

        void onDetailClicked(String deviceId);

        void onOfflineClicked();

        void onAddCameraClicked(int index);
    }

    /**
     * Only tile 0 calls this, with true when live content is shown and false otherwise.
     */
    public interface ControlVisibilityListener {
        void onControlsVisibilityChanged(boolean show);
    }

    public void retryRefresh(int type) {
        // Starts the spinner on the view matching the type before the camera check.
        if (type == 0) {
            startRotateAnimation(offlineRefreshButton);
        } else if(type == 1) {
            startRotateAnimation(errorRefreshIcon);
        } else if(type == 2) {
            startRotateAnimation(offRefreshButton);
        }
        if (camera == null) {
            return;
        }
        // Requests info for this single device from the camera's gateway; the bean itself is not
        // read here.
        apiClient.getDevicesInfos(camera.getGatewayUrl(), Arrays.asList(deviceId), new ResultCallback<DevicesInfosBean>() {
            @Override
            public void onSuccess(DevicesInfosBean bean) {
                if(type == 0) {
                    offlineRefreshButton.clearAnimation();
                } else if(type == 1) {
                    errorRefreshIcon.clearAnimation();
                } else if(type == 2) {
                    offRefreshButton.clearAnimation();
                }
                // Success stops the spinner, rebinds the same id so the cache is read again and
                // playback restarts, then posts a DeviceIdEvent.
                setDevice(deviceId);
                EventBus.getDefault().post(new DeviceIdEvent(deviceId));
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Failure only stops the spinner, leaving the current layers unchanged.
                if(type == 0) {
                    offlineRefreshButton.clearAnimation();
                } else if(type == 1) {
                    errorRefreshIcon.clearAnimation();
                } else if(type == 2) {
                    offRefreshButton.clearAnimation();
                }
            }
        });
    }

}
