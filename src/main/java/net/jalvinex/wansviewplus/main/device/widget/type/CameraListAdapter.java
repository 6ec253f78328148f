/*
 * Binds each Camera in a RecyclerView list to a row card and routes taps on that row to detail,
 * replay, settings, wake, pin and invitation-removal actions. The card shows a name, a thumbnail,
 * a cloud-storage line, a status badge with matching overlay layouts, action buttons, a Wi-Fi or
 * cable signal icon and a pin toggle. BaseDeviceAdapter calls onCreateViewHolder and
 * onBindViewHolder, and each bind sets views and click listeners from the camera's refreshStatus,
 * onlineStatus, share and validity fields. The click handlers re-check those same fields. They
 * then start activities, or call the device and user APIs behind a LoadingDialog keyed by
 * loadingTag and report results through EventBus events, LiveData or snackbars.
 */
package net.jalvinex.wansviewplus.main.device.widget.type;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.CloudEvent;
import net.jalvinex.wansviewplus.event.CloudEventConstants;
import net.jalvinex.wansviewplus.event.DeleteInvitationEvent;
import net.jalvinex.wansviewplus.event.HibernateEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.function.FunctionDataHelper;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.DeviceDetailActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingShareActivity;
import net.jalvinex.wansviewplus.main.device.widget.BaseDeviceAdapter;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.customview.CheckableImageView;
import net.jalvinex.wansviewplus.support.customview.dialog.ConfirmDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.TextStyleUtils;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class CameraListAdapter extends BaseDeviceAdapter<Camera> {

    /**
     * Taken from the activity once in the constructor and reused to inflate every row.
     */
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Key passed to LoadingDialog show and dismiss so each request closes the dialog it opened;
     * onPinChanged passes the same literal value directly instead of this field.
     */
    public static String loadingTag = "LOADING";

    /**
     * User API client created once per adapter and used by onPinChanged, while removeInvitation
     * builds its own instance.
     */
    private UserApiUnit userApi;

    /**
     * The activity supplies the inflater, the resources and context for image loading and dialogs,
     * and is the context every screen is started from.
     */
    public CameraListAdapter(Activity activity) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        userApi = new UserApiUnit(activity);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Every row uses the same device list layout; attachToRoot is false so the RecyclerView
        // attaches the view itself.
        return new CameraViewHolder(inflater.inflate(R.layout.item_device_list, parent, false));
    }

    /**
     * Rebuilds the whole row from the camera on every bind. Because holders are recycled, branches
     * set visibility, text and listeners explicitly instead of relying on earlier values; a row
     * last bound to a hibernated camera keeps its hibernate cover until a branch here hides it.
     */
    @Override
    protected void onBindViewHolder(@NonNull Camera camera, int position, @NonNull RecyclerView.ViewHolder viewHolder) {
        final CameraViewHolder holder = (CameraViewHolder) viewHolder;
        // The title comes from DeviceInfoDictionary.getNameByDevice rather than a raw field of the
        // camera.
        holder.title.setText(DeviceInfoDictionary.getNameByDevice(camera));
        // Prefer the locally cached live snapshot over the server snapshot
        File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(camera.deviceId) + "realtime_picture.jpg");
        if (file.exists()) {
            ImageLoader.getInstance().loadFile(activity, file, holder.thumbnail);
        } else {
            // With no local file and no snapshot URL, the default device icon fills the thumbnail
            // so a recycled row does not keep another camera's image.
            if (TextUtils.isEmpty(camera.snapshotUrl)) {
                ImageLoader.getInstance().loadActivityResource(activity, R.mipmap.ic_device_default, holder.thumbnail);
            } else {
                ImageLoader.getInstance().loadActivityUrl(activity, camera.snapshotUrl, holder.thumbnail);
            }
        }

        // In the vendor epsilon flavor the cloud line shows the device ID instead, and only its
        // text is set here.
        if (ApiConfig.isVendorEpsilonFlavor()) {
            holder.cloudText.setText(camera.deviceId);
        } else {
            // refreshStatus 0 gets the connecting text in place of any cloud information; clearing
            // the listener stops a recycled row from posting a subscribe event.
            if (camera.refreshStatus == 0) {
                holder.cloudText.setTextColor(activity.getResources().getColor(R.color.gray_second));
                holder.cloudText.setText(R.string.home_connecting);
                holder.cloudText.setOnClickListener(null);
            } else {
                // Shared cameras are checked before cloud service, so a shared camera never shows
                // storage state.
                if (camera.isShare()) {
                    holder.cloudText.setTextColor(activity.getResources().getColor(R.color.gray_second));
                    holder.cloudText.setText(R.string.home_shared_camera);
                    holder.cloudText.setOnClickListener(null);
                } else if (camera.isCloudInService()) {
                    // Storage counts as inactive when the config is null, its enable field is null
                    // or empty, or it equals "0"; any other enable value, such as "1", shows it as
                    // active.
                    if (camera.cloudStorConfig == null || TextUtils.isEmpty(camera.cloudStorConfig.enable) || TextUtils.equals(camera.cloudStorConfig.enable, "0")) {
                        holder.cloudText.setTextColor(activity.getResources().getColor(R.color.gray_second));
                        holder.cloudText.setText(R.string.home_storage_inactive);
                        holder.cloudText.setOnClickListener(null);
                    } else {
                        holder.cloudText.setTextColor(activity.getResources().getColor(R.color.gray_second));
                        holder.cloudText.setText(R.string.home_storage_active);
                        holder.cloudText.setOnClickListener(null);
                    }
                } else {
                    // Without cloud service the subscribe text is shown with its cloud-storage
                    // phrase highlighted in the primary colour, and the whole line becomes
                    // clickable.
                    holder.cloudText.setTextColor(activity.getResources().getColor(R.color.gray_second));
                    holder.cloudText.setText(TextStyleUtils.highlight(
                            activity.getResources().getString(R.string.home_subscribe_cloud_for_more),
                            activity.getResources().getString(R.string.home_cloud_storage),
                            activity.getResources().getColor(R.color.colorPrimary)));
                    holder.cloudText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping posts a CloudEvent with SUBSCRIBE_CLOUD on the default
                            // EventBus for its subscribers to act on.
                            EventBus.getDefault().post(new CloudEvent(2, CloudEventConstants.SUBSCRIBE_CLOUD));
                        }
                    });
                }
            }
        }


        // A shared camera that is no longer valid gets only the share cover and the deleted badge;
        // every other overlay is hidden so the row cannot offer playback or status for a removed
        // share.
        if (camera.isShare() && !camera.isVaild()) {
            holder.coverLayout.setVisibility(View.GONE);
            holder.hibernateCoverLayout.setVisibility(View.GONE);
            holder.lastOnlineLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.shareCoverLayout.setVisibility(View.VISIBLE);
            holder.deviceStatus.setText(activity.getResources().getString(R.string.common_deleted));
            holder.deviceStatus.setBackgroundResource(R.drawable.shape_gray_second_fill_t80);
        } else {
            holder.shareCoverLayout.setVisibility(View.GONE);
            // refreshStatus 0 overrides onlineStatus: all overlays are hidden and the badge shows
            // the connecting string on the gray background.
            if (camera.refreshStatus == 0) {
                holder.playLayout.setVisibility(View.GONE);
                holder.coverLayout.setVisibility(View.GONE);
                holder.hibernateCoverLayout.setVisibility(View.GONE);
                holder.lastOnlineLayout.setVisibility(View.GONE);
                holder.deviceStatus.setText(activity.getResources().getString(R.string.home_connecting));
                holder.deviceStatus.setBackgroundResource(R.drawable.shape_gray_thrid_fill_t80);
            } else {
                // onlineStatus 1 gets the offline badge and, when a last ping time exists, the
                // last-online row.
                if (camera.onlineStatus == 1) {
                    holder.playLayout.setVisibility(View.GONE);
                    holder.coverLayout.setVisibility(View.GONE);
                    holder.hibernateCoverLayout.setVisibility(View.GONE);
                    holder.deviceStatus.setText(activity.getResources().getString(R.string.home_offline));
                    holder.deviceStatus.setBackgroundResource(R.drawable.shape_gray_thrid_fill_t80);
                    if (TextUtils.isEmpty(camera.lastPingTime)) {
                        holder.lastOnlineLayout.setVisibility(View.GONE);
                    } else {
                        holder.lastOnlineLayout.setVisibility(View.VISIBLE);
                        try {
                            // lastPingTime is parsed as a long and formatted in the camera's time
                            // zone name; a non-numeric value such as "abc", or any exception while
                            // reading the time config, lands in the catch and hides the row.
                            holder.lastOnlineText.setText(TimeUtils.formatTime(Long.parseLong(camera.lastPingTime), camera.getTimeConfig().getTzName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.lastOnlineLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (camera.onlineStatus == 2) {
                    holder.playLayout.setVisibility(View.VISIBLE);
                    if (camera.refreshStatus == 1) {
                        holder.coverLayout.setVisibility(View.GONE);
                        holder.hibernateCoverLayout.setVisibility(View.GONE);
                        holder.lastOnlineLayout.setVisibility(View.GONE);
                        holder.deviceStatus.setText(activity.getResources().getString(R.string.home_connecting));
                        holder.deviceStatus.setBackgroundResource(R.drawable.shape_yellow_first_fill_t80);
                    } else if (camera.refreshStatus == 2) {
                        holder.coverLayout.setVisibility(View.GONE);
                        holder.hibernateCoverLayout.setVisibility(View.GONE);
                        holder.lastOnlineLayout.setVisibility(View.GONE);
                        holder.deviceStatus.setText(activity.getResources().getString(R.string.home_online));
                        holder.deviceStatus.setBackgroundResource(R.drawable.shape_blue_fill_t80);
                    }
                } else if (camera.onlineStatus == 4) {
                    holder.playLayout.setVisibility(View.GONE);
                    holder.coverLayout.setVisibility(View.VISIBLE);
                    holder.hibernateCoverLayout.setVisibility(View.GONE);
                    holder.lastOnlineLayout.setVisibility(View.GONE);
                    holder.deviceStatus.setText(activity.getResources().getString(R.string.set_upgrading));
                    holder.deviceStatus.setBackgroundResource(R.drawable.shape_yellow_first_fill_t80);
                } else if (camera.onlineStatus == 8) {
                    holder.playLayout.setVisibility(View.GONE);
                    holder.coverLayout.setVisibility(View.GONE);
                    holder.hibernateCoverLayout.setVisibility(View.VISIBLE);
                    holder.lastOnlineLayout.setVisibility(View.GONE);
                    if (camera.isShare()) {
                        holder.hibernateButton.setVisibility(View.GONE);
                        holder.hibernateHintText.setVisibility(View.VISIBLE);
                    } else {
                        holder.hibernateButton.setVisibility(View.VISIBLE);
                        holder.hibernateHintText.setVisibility(View.GONE);
                    }
                    holder.deviceStatus.setText(activity.getResources().getString(R.string.set_off));
                    holder.deviceStatus.setBackgroundResource(R.drawable.shape_gray_second_fill);
                }
            }
        }

        // Buttons depend on ownership: shared rows never show the firmware dot, valid shares get
        // replay and settings, and invalid shares get only delete.
        if (camera.isShare()) {
            holder.dotView.setVisibility(View.GONE);
            if (camera.isVaild()) {
                // Replay on a shared camera depends on the owner's camera having cloud storage
                holder.replayButton.setVisibility(((Boolean) PreferenceStore.getInstance(activity, "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, false)).booleanValue() ? View.VISIBLE : View.GONE);
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.replayButton.setVisibility(View.GONE);
                holder.settingButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The delete listener is set only in this branch, and other branches hide the
                // button, so a stale listener on a recycled holder cannot be tapped.
                holder.deleteButton.setOnClickListener(view -> onDeleteClick(camera, view));
            }
        } else {
            holder.replayButton.setVisibility(View.VISIBLE);
            holder.settingButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            // Owned cameras show the dot when hasFwNewVersion reports newer firmware.
            if (camera.hasFwNewVersion())
                holder.dotView.setVisibility(View.VISIBLE);
            else
                holder.dotView.setVisibility(View.GONE);
        }

        // Icon variants follow refreshStatus alone, light while 0 and mid otherwise, matching the
        // replay and settings handlers that ignore taps while refreshStatus is 0.
        if (camera.refreshStatus == 0) {
            holder.replayButton.setImageResource(R.mipmap.ic_replay_light);
            holder.settingButton.setImageResource(R.mipmap.ic_setting_light);
        } else {
            holder.replayButton.setImageResource(R.mipmap.ic_replay_mid);
            holder.settingButton.setImageResource(R.mipmap.ic_setting_mid);
        }

        // Only NumberFormatException from parsing wifiSignal is caught; it hides the signal
        // layout.
        try {
            if (camera.networkConfig == null) {
                holder.wifiInfoLayout.setVisibility(View.GONE);
            } else {
                // A camera that is not online but has a network config always shows the offline
                // signal icon, whatever its link type.
                if (camera.isOnline()) {
                    // Link type is lower-cased before comparison, so "WIFI" and "wifi" both match.
                    if (TextUtils.equals(camera.networkConfig.netLinkType.toLowerCase(), "wifi")) {
                        // A wifiRssi of exactly "0", or an empty wifiSignal, hides the icon rather
                        // than showing a zero-bar signal.
                        if (TextUtils.equals(camera.networkConfig.wifiRssi, "0")) {
                            holder.wifiInfoLayout.setVisibility(View.GONE);
                        } else {
                            if (TextUtils.isEmpty(camera.networkConfig.wifiSignal)) {
                                holder.wifiInfoLayout.setVisibility(View.GONE);
                            } else {
                                // wifiSignal maps to bars in steps of 25: "80" gives signal_3,
                                // "60" signal_2, "30" signal_1 and "10" signal_0. A negative value
                                // such as "-5" hides the layout, and "abc" throws and is caught
                                // below.
                                int wifiSignal = Integer.parseInt(camera.networkConfig.wifiSignal);
                                holder.wifiInfoLayout.setVisibility(View.VISIBLE);
                                if (wifiSignal >= 75)
                                    holder.wifiSignalIcon.setImageResource(R.mipmap.ic_wifi_signal_3);
                                else if (wifiSignal >= 50)
                                    holder.wifiSignalIcon.setImageResource(R.mipmap.ic_wifi_signal_2);
                                else if (wifiSignal >= 25)
                                    holder.wifiSignalIcon.setImageResource(R.mipmap.ic_wifi_signal_1);
                                else if (wifiSignal >= 0)
                                    holder.wifiSignalIcon.setImageResource(R.mipmap.ic_wifi_signal_0);
                                else
                                    holder.wifiInfoLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (TextUtils.equals(camera.networkConfig.netLinkType.toLowerCase(), "eth")) {
                        // A wired link shows the single cable icon; any other link type hides the
                        // layout.
                        holder.wifiInfoLayout.setVisibility(View.VISIBLE);
                        holder.wifiSignalIcon.setImageResource(R.mipmap.ic_cable_signal_1);
                    } else {
                        holder.wifiInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.wifiInfoLayout.setVisibility(View.VISIBLE);
                    holder.wifiSignalIcon.setImageResource(R.mipmap.ic_wifi_signal_offline);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            holder.wifiInfoLayout.setVisibility(View.GONE);
        }

        // Checked when the device cache's pinner list contains this device ID; the state is
        // applied before the new change listener below is attached.
        holder.sortCheckbox.setCheckedWithoutCallback(MainApplication.getInstance().getDeviceCache().getPinners().contains(camera.deviceId));

        // Listeners are replaced on every bind so each lambda captures the camera currently shown,
        // and the holder is passed along for snackbars.
        holder.rootView.setOnClickListener(view -> onItemClick(camera, viewHolder, view));
        holder.replayButton.setOnClickListener(view -> onReplayClick(camera, viewHolder, view));
        holder.settingButton.setOnClickListener(view -> onSettingClick(camera, viewHolder, view));
        holder.hibernateButton.setOnClickListener(view -> onHibernateClick(camera, view));
        // The pin listener hands the new checked state to onPinChanged.
        holder.sortCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onPinChanged(camera, buttonView, isChecked));
    }

    /**
     * Sends setHibernate with value 0 behind the shared loading dialog. On success it sets the
     * cached camera's hibernateConfig.enable to 0 so the cache matches before any refresh, and
     * posts a HibernateEvent with value 1. On failure it only closes the dialog and shows no
     * message.
     */
    private void wakeDevice(String deviceId)
    {
        LoadingDialog.getInstance().show(loadingTag, activity);
        new DeviceApi(activity).setHibernate(deviceId, 0, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                LoadingDialog.getInstance().dismiss(loadingTag, 0);
                MainApplication.getInstance().getDeviceCache().get(deviceId).hibernateConfig.enable = 0;
                EventBus.getDefault().post(new HibernateEvent(deviceId, 1));
            }

            @Override
            public void onFail(int i, String s) {
                LoadingDialog.getInstance().dismiss(loadingTag, 0);
            }
        });
    }

    /**
     * Reachable only from the hibernate button, which is shown only for owned cameras with
     * onlineStatus 8.
     */
    private void onHibernateClick(Camera camera, View view)
    {
        wakeDevice(camera.deviceId);
    }

    /**
     * Removing an invalid shared camera goes through a confirmation dialog first.
     */
    private void onDeleteClick(Camera camera, View view) {
        showDeleteInvitationDialog(camera.deviceId);
    }

    /**
     * Shared cameras open the detail screen only while valid, and taps on invalid shares do
     * nothing. For owned and valid shared cameras alike, onlineStatus 4 shows the updating
     * snackbar instead.
     */
    private void onItemClick(Camera camera, RecyclerView.ViewHolder viewHolder, View view) {
        if (camera.isShare()) {
            if (camera.isVaild()) {
                if (camera.onlineStatus == 4) {
                    ToastUtils.showSnackbar(((CameraViewHolder) viewHolder).rootView, R.string.device_updating_tips);
                } else
                    DeviceDetailActivity.start(activity, camera.deviceId, 0, true);
            }
        } else {
            if (camera.onlineStatus == 4) {
                ToastUtils.showSnackbar(((CameraViewHolder) viewHolder).rootView, R.string.device_updating_tips);
            } else
                DeviceDetailActivity.start(activity, camera.deviceId, 0, true);
        }
    }

    /**
     * Opens the detail screen with 1 and false, where the row tap passes 0 and true, and only when
     * refreshStatus is 1 or 2; any other value, including 0, ignores the tap.
     */
    private void onReplayClick(Camera camera, RecyclerView.ViewHolder viewHolder, View view) {
        if (camera.refreshStatus == 2 || camera.refreshStatus == 1) {
            if (camera.onlineStatus == 4) {
                ToastUtils.showSnackbar(((CameraViewHolder) viewHolder).rootView, R.string.device_updating_tips);
            } else
                DeviceDetailActivity.start(activity, camera.deviceId, 1, false);
        }
    }

    /**
     * Same refreshStatus and onlineStatus gating as replay; shared cameras then open the share
     * settings screen and owned cameras the full settings screen.
     */
    private void onSettingClick(Camera camera, RecyclerView.ViewHolder viewHolder, View view) {
        if (camera.refreshStatus == 2 || camera.refreshStatus == 1) {
            if (camera.onlineStatus == 4) {
                ToastUtils.showSnackbar(((CameraViewHolder) viewHolder).rootView, R.string.device_updating_tips);
            } else
                if (camera.isShare()) {
                DeviceSettingShareActivity.start(activity, camera.deviceId);
            } else {
                DeviceSettingActivity.start(activity, camera.deviceId);
            }
        }
    }

    /**
     * Runs after the checkbox has already changed, so the row shows the new state while the
     * request runs. Success posts the device ID to the KEY_PINNER LiveData with postValue and
     * shows a pinned or unpinned snackbar. Failure sets the checkbox back to the opposite of the
     * requested state without firing the listener, then shows the server's error message.
     */
    private void onPinChanged(Camera camera, AppCompatImageView pinView, boolean pinned) {
        LoadingDialog.getInstance().show("LOADING", activity);
        // The API takes 1 to pin and 0 to unpin.
        userApi.setDevicePinned(pinned ? 1 : 0, camera.deviceId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                FunctionDataHelper.getInstance().getLiveData("KEY_PINNER", String.class).postValue(camera.deviceId);
                ToastUtils.showSnackbar(pinView.getRootView(), pinned ? R.string.device_top_success : R.string.device_untop_success);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                if (pinView instanceof CheckableImageView) {
                    ((CheckableImageView) pinView).setCheckedWithoutCallback(!pinned);
                }
                ToastUtils.showSnackbar(pinView.getRootView(), errorMsg);
            }
        });
    }

    /**
     * Removes the device from the account through a fresh UserApiUnit. Success posts a
     * DeleteInvitationEvent carrying the device ID, while failure only closes the dialog and
     * leaves the row as it is.
     */
    private void removeInvitation(String deviceId) {
        LoadingDialog.getInstance().show(loadingTag, activity);
        new UserApiUnit(activity).removeDevice(deviceId, new ResultCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.getInstance().dismiss(loadingTag, 0);
                EventBus.getDefault().post(new DeleteInvitationEvent(deviceId));
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                LoadingDialog.getInstance().dismiss(loadingTag, 0);
            }
        });
    }

    /**
     * removeInvitation runs only from the confirm listener, so nothing is sent until the user
     * confirms.
     */
    private void showDeleteInvitationDialog(final String deviceId) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.set_delete_invitation));
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                removeInvitation(deviceId);
            }
        });
        dialog.show();
    }

    /**
     * Looks up each child view once per inflated row so binds can set them without repeated
     * findViewById calls.
     */
    private class CameraViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView thumbnail;
        private TextView title;
        private TextView cloudText;
        private TextView deviceStatus;
        private ImageView replayButton;
        private ImageView settingButton;
        private ImageView deleteButton;
        private View dotView;

        private FrameLayout playLayout;
        private FrameLayout coverLayout;
        private FrameLayout shareCoverLayout;
        private FrameLayout hibernateCoverLayout;
        private Button hibernateButton;
        private TextView hibernateHintText;
        private LinearLayout lastOnlineLayout;
        private TextView lastOnlineText;

        /**
         * Pin toggle whose checked state mirrors the device cache's pinner list.
         */
        private CheckableImageView sortCheckbox;
        private LinearLayout wifiInfoLayout;
        private ImageView wifiSignalIcon;

        public CameraViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            title = itemView.findViewById(R.id.tv_tittle);
            cloudText = itemView.findViewById(R.id.tv_cloud);
            deviceStatus = itemView.findViewById(R.id.tv_device_status);
            replayButton = itemView.findViewById(R.id.iv_replay);
            settingButton = itemView.findViewById(R.id.iv_setting);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            dotView = itemView.findViewById(R.id.view_dot);

            playLayout = itemView.findViewById(R.id.fl_play);
            coverLayout = itemView.findViewById(R.id.fl_cover);
            shareCoverLayout = itemView.findViewById(R.id.fl_cover_share);
            hibernateCoverLayout = itemView.findViewById(R.id.fl_cover_hibernate);
            hibernateButton = itemView.findViewById(R.id.btn_hibernate);
            hibernateHintText = itemView.findViewById(R.id.tv_hibernate_hint);
            lastOnlineLayout = itemView.findViewById(R.id.fl_last_online);
            lastOnlineText = itemView.findViewById(R.id.tv_last_online);

            sortCheckbox = itemView.findViewById(R.id.image_sort);
            wifiInfoLayout = itemView.findViewById(R.id.layout_wifi_info);
            wifiSignalIcon = itemView.findViewById(R.id.iv_wifi_signal);
        }
    }
}
