/*
 * Shows live video of one camera inside a BatteryPlayActivity. newInstance stores the device id in
 * the arguments. onViewCreated reads it, looks the Camera up in the application's device cache,
 * builds a CameraPlayView and inserts its view at the top of the root layout, then tells the
 * controller the player is ready. EventBus registration spans onCreateView to onDestroyView:
 * device events update the blurred cover or schedule a stop, and network loss stops the video.
 * Window changes and hiding end the session for eligible cameras. Pausing or hiding puts the
 * player into battery mode; resuming or showing resets playback.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.event.DeviceIdHolder;
import net.jalvinex.wansviewplus.event.NetChangeEvent;
import net.jalvinex.wansviewplus.event.WindowChangeEvent;
import net.jalvinex.wansviewplus.link.SingleCameraChecker;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.PermissionBaseActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView.CameraPlayView;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.playback.BatteryPlayCallback;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryPlayFragment extends Fragment {
    /**
     * Assigned in onAttach and cleared in onDetach; the player callbacks and the permission flow
     * dereference it, so they must run while the fragment is attached.
     */
    private BatteryPlayActivity activity;
    private String deviceId;
    private Camera camera;
    private BatteryPlayCallback controller;
    public CameraPlayView player;
    LinearLayout rootLayout;

    /**
     * If the device is not in the cache, this returns before building a player or notifying the
     * controller. addPlayerView then skips the view, and the later null checks on player cover the
     * rest.
     */
    private void initPlayer() {
        if (deviceId != null) {
            camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        }
        if (camera == null) {
            return;
        }
        // An existing player is reused. onDestroyView nulls it, so a re-created view gets a new
        // player instead of one bound to the old layout.
        if (player == null) {
            player = new CameraPlayView(activity, camera, activity.visitorCall);
        }
        // Only a controller set before onViewCreated receives onPlayerReady; one set later misses
        // it.
        if (controller != null) {
            controller.onPlayerReady();
        }
    }

    private void addPlayerView() {
        // initPlayer builds no player for a device missing from the cache.
        if (player == null) {
            return;
        }
        // Index 0 places the player above the other children of play_root_group.
        rootLayout.addView(player.getRootView(), 0);
        player.setControlCallback(new CameraPlayView.PlayControlCallback() {
            @Override
            public void onTimeUpdate() {
            }

            @Override
            public void onPermissionDenied() {
                // A denied audio request from the player starts the permission flow again through
                // the host activity.
                checkAudioPermission();
            }

            @Override
            public void onFullscreenEnter() {
                activity.collapseContent();
            }

            @Override
            public void onFullscreenExit() {
                activity.expandContent();
            }
        });
    }

    public static BatteryPlayFragment newInstance(String uid) {
        BatteryPlayFragment fragment = new BatteryPlayFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", uid);
        fragment.setArguments(args);
        return fragment;
    }

    private void checkAudioPermission() {
        activity.checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionBaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // Polling starts only once the video view holds media; a grant that arrives before
                // media is attached does nothing.
                if (player.getVideoView() == null || player.getVideoView().getCustomMedia() == null) {
                    return;
                }
                player.startPermissionPolling();
            }

            @Override
            public void onDenied(boolean permanently) {
                Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                // A permanent denial shows the toast, opens this app's system settings page and
                // closes the activity.
                if (permanently) {
                    openAppSettings();
                    activity.finish();
                }
            }
        });
    }

    protected void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            // Any exception thrown while starting the settings screen is caught and only printed.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method, resetPlayer and getMedia dereference player without a check, so they need a
     * built player: after onViewCreated found the camera and before onDestroyView.
     */
    public void stopPlayer() {
        player.getVideoView().stopVideo();
        player.showCoverDefault();
    }

    public void resetPlayer() {
        player.stopPlayback();
    }

    public CustomMedia getMedia() {
        return player.getVideoView().getCustomMedia();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BatteryPlayActivity; any other host fails this cast.
        activity = (BatteryPlayActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_play, null);
        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice, for example when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootLayout = view.findViewById(R.id.play_root_group);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. The player is released and cleared so that
        // the next onViewCreated builds a fresh one; the activity stays until onDetach.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.release();
        }
        player = null;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRefresh(DeviceIdEvent event) {
        // The cover image path is the device's real-time picture directory plus a fixed file name,
        // and only events for this fragment's device apply.
        if (event != null && TextUtils.equals(deviceId, event.deviceId) && player != null) {
            player.setBlurBackground(MainApplication.storageManager.getRealTimePictureDirectory(event.deviceId) + "/realtime_picture.jpg");
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceIdHolder deviceIdHolder) {
        // Only a stop request for this fragment's device schedules a stop.
        if (TextUtils.equals(deviceIdHolder.getDeviceId(), deviceId) && player != null) {
            player.scheduleStop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (player != null) {
                player.enterBatteryMode();
            }
            // Hiding also ends the device session when SingleCameraChecker accepts the camera;
            // showing again only resets playback, mirroring onPause and onResume.
            if (SingleCameraChecker.INSTANCE.isEligible(camera)) {
                MainApplication.getInstance().getSessionManager().disconnect(deviceId, true);
            }
        } else {
            if (player != null) {
                player.onPlaybackReset();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChange(NetChangeEvent event) {
        // Only the DISCONNECTED state stops video; other network states are ignored.
        if (event != null && event.state == NetworkInfo.State.DISCONNECTED) {
            if (player != null) {
                player.stopVideo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.enterBatteryMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.onPlaybackReset();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device id must be read before initPlayer, because the cache lookup uses it.
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
        initPlayer();
        addPlayerView();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWindowChange(WindowChangeEvent event) {
        // Reacts to every WindowChangeEvent without checking its content, disconnecting this
        // device when the camera is eligible.
        if (SingleCameraChecker.INSTANCE.isEligible(camera)) {
            MainApplication.getInstance().getSessionManager().disconnect(deviceId, true);
        }
    }

    /**
     * Must be called before onViewCreated for the controller to receive onPlayerReady.
     */
    public void setController(BatteryPlayCallback controller) {
        this.controller = controller;
    }
}
