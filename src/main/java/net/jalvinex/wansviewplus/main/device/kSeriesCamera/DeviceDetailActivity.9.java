package net.jalvinex.wansviewplus.main.device.kSeriesCamera;
import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.PermissionBaseActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.LiveConfig;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.BitmapUtil;

/**
 * 设备播放页，承担实时播放、录像回放、TF 卡录像、下载和删除等能力。
 */
@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {

    protected final String logTag = getClass().getSimpleName();

    private boolean initialLoaded;
    private String playUrl;
    private LiveConfig audioController;
    private int viewMode;
    private Camera camera;
    private int selectedDay;

    private boolean barEnabled = true;
    private int focusIndex = 0;
    private long startTime;
    private long lastTouchTime = 0L;

    private VideoView4to3 videoView;
    private RelativeLayout liveContainer;
    private ImageView ivLock;
    private ImageView16To9 coverImage;
    private LinearLayout offlineLayout;
    private RelativeLayout controlLayout;
    private LinearLayout bottomToolbar;
    private ImageView fullscreenSpeakImage;
    private LinearLayout alertContainer;
    private ImageView ivTouchArea;
    private ImageView ivRecord;
    private TextView qualityText;
    private TextView lightModeText;
    private ImageView downIcon;
    private ImageView focusIcon;
    private FrameLayout containerLayout;
    private LinearLayout footerLayout;
    private LinearLayout cloudPanel;
    private LinearLayout cloudLayout;
    private TextView hintText;
    private Button actionButton;
    private LinearLayout alarmLayout;
    private LinearLayout cloudStorageLayout;
    private LinearLayout deleteLayout;
    private LinearLayout liveModeLayout;
    private LinearLayout landscapeToolbar;
    private LinearLayout bottomViewLayout;
    private ConstraintLayout bottomReplayLayout;
    private ConstraintLayout bottomNormalLayout;
    private TextView emptyText;
    private ReplayTimeAxisView replayTimeAxis;
    private TextView titleText;
    private TabLayout modeTabs;
    private FrameLayout bottomLayout3;
    private LinearLayout bottomBar3;
    private FrameLayout bottomLayout2;
    private BottomNavigationBar bottomBar2;
    private RelativeLayout hibernateCoverLayout;

    private int playMode = 2;
    public int orientation = 1;
    private boolean audioHandler = false;
    private RelativeLayout guideLayout;
    private View overlayView;
    private LinearLayout cloudStorageLayout2;
    private TextView cloudDetailText;
    private int recordingState;

    private View.OnClickListener dialogCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_close && tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        }
    };

    /**
     * 切换实时播放(0)与回放(1)视图，subMode 区分回放、下载与删除，
     * 同时更新离线/提示层并重建播放入口。
     */
    private void switchViewMode(int mode, int subMode) {
        // Layout visibility below is reapplied on every call, but the reload block only runs when
        // viewMode actually changes. Calling again with mode 0 while already in mode 0 therefore
        // never restarts playback.
        if (mode == 0) {
            titleText.setVisibility(View.VISIBLE);
            modeTabs.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            landscapeToolbar.setVisibility(View.GONE);
            bottomViewLayout.setVisibility(View.VISIBLE);
            bottomReplayLayout.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
            cloudStorageLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            if (viewMode != mode) {
                viewMode = mode;
                // All pending messages are cleared before a single message 11 is queued for 5000
                // ms. This leaves only one delayed message, so an older one cannot fire early.
                // Mode 1 repeats the same sequence.
                keepAliveHandler.removeCallbacksAndMessages(null);
                fadeInControls(false);
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
                cloudPanel.setVisibility(View.VISIBLE);
                cloudLayout.setVisibility(View.GONE);
                bottomBar3.setVisibility(View.GONE);
                cloudStorageLayout2.setVisibility(View.GONE);
                alarmLayout.setVisibility(View.GONE);
                // Per-mode playback state is reset on every mode switch. The replay branch resets
                // the same two fields.
                playUrl = null;
                initialLoaded = true;
                if (null != camera) {
                    titleText.setText(DeviceInfoDictionary.getNameByDevice(camera));
                }
                // The label defaults to SD. It stays SD when camera is null, the stream quality is
                // empty, or the value matches none of sd, hd, fhd or 2k. Matching ignores case, so
                // "HD" also gives the hd label. "2k" is shown literally, not taken from a
                // resource.
                String qualityText = getResources().getString(R.string.play_quality_sd);
                if (null != camera) {
                    String streamQuality = camera.getCurrentQuality(audioController.streamIndex);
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
                // Light mode "0", "1" and "2" map to the close, open and auto labels. An empty or
                // unlisted value keeps the close label.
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
                // Any refreshStatus other than 1 or 2 takes this path. It pauses, shows the cached
                // snapshot and the offline layout, and opens the more dialog. Unlike the path
                // below, it never calls startPlay.
                if (camera.refreshStatus != 2 && camera.refreshStatus != 1) {
                    if (videoView != null && videoView.isPlaying()) {
                        pauseVideo();
                    }
                    coverImage.setVisibility(View.VISIBLE);
                    // The snapshot is the device directory plus "realtime_picture.jpg". When the
                    // file is absent, the default device icon is shown instead. When videoView
                    // exists, the same file also feeds its blurred background.
                    File file = new File(MainApplication.assetReader.getDevicePath(audioController.deviceId) + "realtime_picture.jpg");
                    if (file.exists()) {
                        Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                        coverImage.setImageBitmap(bitmap);
                        if (null != videoView) {
                            videoView.setBlurBgFromUri(MainApplication.assetReader.getDevicePath(audioController.deviceId) + "realtime_picture.jpg");
                        }
                    } else {
                        coverImage.setImageResource(R.mipmap.ic_device_default);
                    }
                    offlineLayout.setVisibility(View.VISIBLE);
                    showMoreDialog();
                    initPlayerView();
                } else {
                    // Online status 1 or 4 shows the offline layout over the cover and hides the
                    // live and hibernate covers. Playback is paused, not started.
                    if (1 == camera.onlineStatus || 4 == camera.onlineStatus) {
                        if (videoView != null && videoView.isPlaying()) {
                            pauseVideo();
                        }
                        coverImage.setVisibility(View.VISIBLE);
                        File file = new File(MainApplication.assetReader.getDevicePath(audioController.deviceId) + "realtime_picture.jpg");
                        if (file.exists()) {
                            Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                            coverImage.setImageBitmap(bitmap);
                            if (null != videoView) {
                                videoView.setBlurBgFromUri(MainApplication.assetReader.getDevicePath(audioController.deviceId) + "realtime_picture.jpg");
                            }
                        } else {
                            coverImage.setImageResource(R.mipmap.ic_device_default);
                        }
                        offlineLayout.setVisibility(View.VISIBLE);
                        liveModeLayout.setVisibility(View.GONE);
                        hibernateCoverLayout.setVisibility(View.GONE);
                    } else if (2 == camera.onlineStatus) {
                        updateStatusPanel(true, getResources().getString(R.string.play_establishing_channel));
                        // The firmware overlay is toggled only for cameras that are not shared.
                        // For a shared camera its visibility is left as it was.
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
                            File file = new File(MainApplication.assetReader.getDevicePath(audioController.deviceId) + "realtime_picture.jpg");
                            if (file.exists()) {
                                Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                                coverImage.setImageBitmap(bitmap);
                                if (null != videoView) {
                                    videoView.setBlurBgFromUri(MainApplication.assetReader.getDevicePath(audioController.deviceId) + "realtime_picture.jpg");
                                }
                            } else {
                                coverImage.setImageResource(R.mipmap.ic_device_default);
                            }
                        }
                        offlineLayout.setVisibility(View.GONE);
                        liveModeLayout.setVisibility(View.GONE);
                        hibernateCoverLayout.setVisibility(View.GONE);
                        // Speaker icons change only when capability.mic is 1. forceRelay sets the
                        // off icon on all four views, otherwise the on icon. With any other mic
                        // value the icons are untouched.
                        if (audioController.capability.mic == 1) {
                            if (audioController.forceRelay) {
                                ivLock.setImageResource(R.mipmap.ic_speaker_off_dark);
                                downIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                                ivRecord.setImageResource(R.mipmap.ic_speaker_off_dark);
                                focusIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                            } else {
                                ivLock.setImageResource(R.drawable.volume_on_state);
                                downIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                                ivRecord.setImageResource(R.mipmap.ic_speaker_on_dark);
                                focusIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                            }
                        }
                        // Any running playback is stopped here, so the initPlayerView and
                        // startPlay calls below always begin a fresh session.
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
                        File file = new File(MainApplication.assetReader.getDevicePath(audioController.deviceId) + "realtime_picture.jpg");
                        if (file.exists()) {
                            Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), false);
                            coverImage.setImageBitmap(bitmap);
                            if (null != videoView) {
                                videoView.setBlurBgFromUri(MainApplication.assetReader.getDevicePath(audioController.deviceId) + "realtime_picture.jpg");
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
                        if (audioController.capability.mic == 1) {
                            if (audioController.forceRelay) {
                                ivLock.setImageResource(R.mipmap.ic_speaker_off_dark);
                                downIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                                ivRecord.setImageResource(R.mipmap.ic_speaker_off_dark);
                                focusIcon.setImageResource(R.mipmap.ic_speaker_off_dark);
                            } else {
                                ivLock.setImageResource(R.drawable.volume_on_state);
                                downIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                                ivRecord.setImageResource(R.mipmap.ic_speaker_on_dark);
                                focusIcon.setImageResource(R.mipmap.ic_speaker_on_dark);
                            }
                        }
                        if (videoView != null && videoView.isPlaying()) {
                            pauseVideo();
                        }
                    }
                    // initPlayerView runs for every online status in this branch, including
                    // statuses not listed above. startPlay runs only for status 2.
                    initPlayerView();
                    if (2 == camera.onlineStatus) {
                        startPlay();
                    }
                }
            }
        } else if (mode == 1) {
            // subMode 1 is replay, 2 is download and 3 is delete. Both 2 and 3 put the time axis
            // in DownLoad mode. They differ only in recordingState (0 or 1) and in which bottom
            // layout is shown. Any other subMode applies only the shared visibility settings.
            footerLayout.setVisibility(View.GONE);
            landscapeToolbar.setVisibility(View.VISIBLE);
            bottomViewLayout.setVisibility(View.GONE);
            bottomReplayLayout.setVisibility(View.VISIBLE);
            if (subMode == 1) {
                titleText.setVisibility(View.GONE);
                modeTabs.setVisibility(View.VISIBLE);
                bottomLayout3.setVisibility(View.GONE);
                if (ApiConfig.showReplayContainer()) {
                    containerLayout.setVisibility(View.VISIBLE);
                } else {
                    containerLayout.setVisibility(View.GONE);
                }
                bottomNormalLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play);
                // When the bar is disabled, INVISIBLE keeps the layout's space, unlike GONE, so
                // the views around it do not shift.
                if (barEnabled) {
                    bottomLayout2.setVisibility(View.VISIBLE);
                    bottomBar2.setVisibility(View.VISIBLE);
                    cloudStorageLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout2.setVisibility(View.INVISIBLE);
                }
            } else if (subMode == 2) {
                titleText.setVisibility(View.VISIBLE);
                modeTabs.setVisibility(View.GONE);
                bottomLayout3.setVisibility(View.GONE);
                if (ApiConfig.showReplayContainer()) {
                    containerLayout.setVisibility(View.VISIBLE);
                } else {
                    containerLayout.setVisibility(View.GONE);
                }
                titleText.setText(R.string.play_title_download);
                bottomNormalLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.play_download_tip);
                replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad);
                recordingState = 0;
                bottomLayout2.setVisibility(View.VISIBLE);
                bottomBar2.setVisibility(View.GONE);
                cloudStorageLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
            } else if (subMode == 3) {
                titleText.setVisibility(View.VISIBLE);
                modeTabs.setVisibility(View.GONE);
                bottomLayout3.setVisibility(View.GONE);
                if (ApiConfig.showReplayContainer()) {
                    containerLayout.setVisibility(View.VISIBLE);
                } else {
                    containerLayout.setVisibility(View.GONE);
                }
                titleText.setText(R.string.play_title_delete);
                bottomNormalLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.play_delete_tip);
                replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad);
                recordingState = 1;
                bottomLayout2.setVisibility(View.VISIBLE);
                bottomBar2.setVisibility(View.GONE);
                cloudStorageLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            }
            // These covers are hidden in every replay submode, whatever the camera status.
            offlineLayout.setVisibility(View.GONE);
            liveModeLayout.setVisibility(View.GONE);
            hibernateCoverLayout.setVisibility(View.GONE);
            // This block runs only on an actual switch into mode 1. Switching between submodes
            // alone changes only the layout above.
            if (mode != viewMode) {
                viewMode = mode;
                keepAliveHandler.removeCallbacksAndMessages(null);
                fadeInControls(false);
                keepAliveHandler.sendEmptyMessageDelayed(11, 5000);
                initialLoaded = true;
                playUrl = null;
                // When a media session exists, the snapshot is requested first, while playback is
                // still running. Recording and playback are stopped after it.
                if (videoView.getCustomMedia() != null) {
                    takeSnapshot2();
                    stopVideoRecord(true, false);
                    stopPlayback();
                }
                initPlayerView();
                // Tab 0 loads cloud record dates unless cloud replay is disabled. Tab 1, or
                // disabled cloud replay on any tab, takes the TF card path. With cloud replay
                // enabled and any other tab, nothing is loaded.
                if (modeTabs.getSelectedTabPosition() == 0 && !ApiConfig.isCloudReplayDisabled()) {
                    loadRecordDates(index -> updateCloudPlanView(index));
                } else if (modeTabs.getSelectedTabPosition() == 1 || ApiConfig.isCloudReplayDisabled()) {
                    playMode = 3;
                    // With no camera or no tfcardConfig, the unusual-card hint is shown and the
                    // method returns. playMode has already been set to 3 by then.
                    if (camera == null || camera.tfcardConfig == null) {
                        cloudPanel.setVisibility(View.GONE);
                        cloudLayout.setVisibility(View.VISIBLE);
                        hintText.setText(R.string.play_TFCard_unusual);
                        bottomBar3.setVisibility(View.GONE);
                        cloudStorageLayout2.setVisibility(View.GONE);
                        alarmLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Only card status 2 goes on to probe LAN access and update the view. Statuses
                    // 1, 4, 5 and 6 show their own hint and hide the record bars. Any other status
                    // shows the same unusual hint as a missing config.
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
                            probeLanAccess(enabled -> updateViewMode(enabled));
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
                }
            }
        }

    }

    /**
     * On ACTION_DOWN, a press within 1000 ms of the last operation is rejected with false. Without
     * RECORD_AUDIO, permission is requested and false is returned. onGranted does nothing, so
     * after granting the user must press again. A permanent denial opens app settings and finishes
     * this activity. ACTION_UP is always forwarded, even when the down was rejected. Other actions
     * go to the default touch handling.
     */
    private boolean handleTalkTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOperationThrottledWithin(false, 1000)) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return handleTouchEvent(event);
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
            return handleTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * The single receiver gets both screen-on and screen-off broadcasts.
     */
    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Recording is stopped before the quality switch. With private live support, quality changes
     * in place on the current media using streamIndex, which expects a media session to exist.
     * Otherwise the stream is paused and started again.
     */
    private void switchStreamQuality() {
        stopVideoRecord(false, false);
        if (camera.capability.isSupportPrivateLive()) {
            videoView.getCustomMedia().changeQuality(audioController.streamIndex);
        } else {
            pauseVideo();
            startPlay();
        }
    }

    /**
     * Clearing all messages first also drops a pending delayed hide. Message 12 or 11 is then sent
     * at once, based on whether the checked view is visible. viewMode 0 checks alertContainer when
     * orientation is 0 and liveContainer otherwise. viewMode 1 checks bottomToolbar when
     * orientation is 0 and controlLayout otherwise. Any other viewMode only clears messages.
     */
    public void toggleControlsVisibility() {
        keepAliveHandler.removeCallbacksAndMessages(null);
        // 12：显示控制栏，11：隐藏控制栏
        if (viewMode == 0) {
            if (orientation == 0) {
                if (alertContainer.getVisibility() != View.VISIBLE) {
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
            if (orientation == 0) {
                if (bottomToolbar.getVisibility() != View.VISIBLE) {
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
     * This does nothing unless talking is active. The flag is cleared before stopTalk is called.
     * unmuteIfAllowed runs 1000 ms later on a Handler bound to the calling thread's looper.
     */
    void stopTalk5() {
        if (audioHandler) {
            ivTouchArea.setImageResource(R.mipmap.ic_microphone_dark);
            fullscreenSpeakImage.setImageResource(R.mipmap.ic_microphone_dark);
            guideLayout.setVisibility(View.GONE);
            audioHandler = false;
            if (videoView != null && videoView.getCustomMedia() != null) {
                videoView.getCustomMedia().stopTalk();
            }
            guideLayout.setVisibility(View.GONE);
            new Handler().postDelayed(() -> unmuteIfAllowed(), 1000);
        }
    }

    /**
     * A press removes the delayed 11 and toggles the controls. Moves are ignored. Release or
     * cancel queues a new 11 after 5000 ms, so the delay starts counting only once the finger is
     * lifted.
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

}
