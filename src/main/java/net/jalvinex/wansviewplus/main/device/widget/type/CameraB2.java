/*
 * Turns Camera entries into rows of a RecyclerView device list: it inflates a row, fills it from
 * one Camera and sends taps to playback, replay, settings, pinning or deletion. onBindViewHolder
 * reads refreshStatus, onlineStatus, sharing and validity, signal, battery and charge fields to
 * set texts, icons and visibilities. It then attaches listeners that capture the bound item. The
 * click handlers repeat the same status checks to choose between opening an activity and showing
 * an updating notice. Pinning and removing go through UserApiUnit with a loading dialog shown
 * before the call and dismissed in both callbacks. Results go out via live data or EventBus.
 */
package net.jalvinex.wansviewplus.main.device.widget.type;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.CloudEvent;
import net.jalvinex.wansviewplus.event.CloudEventConstants;
import net.jalvinex.wansviewplus.event.DeleteInvitationEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.setting.BatteryCameraSettingActivity;
import net.jalvinex.wansviewplus.main.device.function.FunctionDataHelper;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingShareActivity;
import net.jalvinex.wansviewplus.main.device.widget.BaseDeviceAdapter;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.customview.CheckableImageView;
import net.jalvinex.wansviewplus.support.customview.dialog.ConfirmDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.TextStyleUtils;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class CameraB2 extends BaseDeviceAdapter<Camera> {
    /**
     * Used for resources, dialogs, image loading and as the context for every activity this
     * adapter starts.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Shared client for pin requests; deleteInvitation builds a separate UserApiUnit for each
     * removal.
     */
    private final UserApiUnit userApi;
    /**
     * Tag under which deleteInvitation shows and dismisses the loading dialog; onTopChecked passes
     * the literal "LOADING", which matches this value.
     */
    public static String loadingTag = "LOADING";

    public CameraB2(Activity context) {
        this.activity = context;
        inflater = LayoutInflater.from(context);
        userApi = new UserApiUnit(activity);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so layout params are resolved.
        return new B2Holder(inflater.inflate(R.layout.item_battery_2_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull Camera item, int position, @NonNull RecyclerView.ViewHolder holder) {
        B2Holder viewHolder = (B2Holder) holder;
        viewHolder.title.setText(DeviceInfoDictionary.getNameByDevice(item));
        // Prefer the locally cached realtime snapshot, then the server snapshot, then the default image
        File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(item.deviceId) + "/realtime_picture.jpg");
        if (file.exists()) {
            ImageLoader.getInstance().loadFile(activity, file, viewHolder.iv_thumbnail);
        } else if (TextUtils.isEmpty(item.snapshotUrl)) {
            ImageLoader.getInstance().loadActivityResource(activity, R.mipmap.ic_device_default, viewHolder.iv_thumbnail);
        } else {
            ImageLoader.getInstance().loadActivityUrl(activity, item.snapshotUrl, viewHolder.iv_thumbnail);
        }

        // refreshStatus 0 is shown as connecting; the cloud text is only made clickable for an
        // owned camera with no cloud service.
        if(item.refreshStatus == 0){
            viewHolder.tv_cloud.setTextColor(activity.getResources().getColor(R.color.gray_second));
            viewHolder.tv_cloud.setText(R.string.home_connecting);
            viewHolder.tv_cloud.setOnClickListener(null);
        }
        else{
            if(item.isShare()){
                viewHolder.tv_cloud.setTextColor(activity.getResources().getColor(R.color.gray_second));
                viewHolder.tv_cloud.setText(R.string.home_shared_camera);
                viewHolder.tv_cloud.setOnClickListener(null);
            }
            else {
                if (item.isCloudInService()) {
                    // Storage counts as active only when the detection config exists and enable is
                    // non-empty and not "0"; for example, "1" gives active, while null, "" or "0"
                    // give inactive.
                    if (item.actionDetectConfig != null && !TextUtils.isEmpty(item.actionDetectConfig.enable) && !TextUtils.equals(item.actionDetectConfig.enable, "0")) {
                        viewHolder.tv_cloud.setTextColor(activity.getResources().getColor(R.color.gray_second));
                        viewHolder.tv_cloud.setText(R.string.home_storage_active);
                        viewHolder.tv_cloud.setOnClickListener(null);
                    } else {
                        viewHolder.tv_cloud.setTextColor(activity.getResources().getColor(R.color.gray_second));
                        viewHolder.tv_cloud.setText(R.string.home_storage_inactive);
                        viewHolder.tv_cloud.setOnClickListener(null);
                    }
                } else {
                    viewHolder.tv_cloud.setTextColor(activity.getResources().getColor(R.color.gray_second));
                    // Highlights the cloud storage phrase inside the subscribe text in the primary
                    // color, and a tap posts a subscribe CloudEvent.
                    viewHolder.tv_cloud.setText(TextStyleUtils.highlight(activity.getResources().getString(R.string.home_subscribe_cloud_for_more), activity.getResources().getString(R.string.home_cloud_storage), activity.getResources().getColor(R.color.colorPrimary)));
                    viewHolder.tv_cloud.setOnClickListener(v -> EventBus.getDefault().post(new CloudEvent(2, CloudEventConstants.SUBSCRIBE)));
                }
            }
        }

        // A shared camera that is no longer valid is shown as deleted, with all overlays and the
        // last-online row hidden.
        if(item.isShare() && !item.isVaild()){
            viewHolder.fl_cover.setVisibility(View.GONE);
            viewHolder.fl_cover_share.setVisibility(View.GONE);
            viewHolder.fl_play.setVisibility(View.GONE);
            viewHolder.fl_last_online.setVisibility(View.GONE);
            viewHolder.status.setText(activity.getResources().getString(R.string.common_deleted));
            viewHolder.status.setBackgroundResource(R.drawable.shape_gray_second_fill_t80);
        }
        else {
            viewHolder.fl_cover_share.setVisibility(View.GONE);
            if (item.refreshStatus == 0) {
                viewHolder.fl_play.setVisibility(View.GONE);
                viewHolder.fl_cover.setVisibility(View.GONE);
                viewHolder.fl_last_online.setVisibility(View.GONE);
                viewHolder.status.setText(activity.getResources().getString(R.string.home_connecting));
                viewHolder.status.setBackgroundResource(R.drawable.shape_gray_thrid_fill_t80);

            } else {
                // onlineStatus 1 is shown as offline, 2 as online with the play overlay, and 4 as
                // upgrading with the cover overlay.
                if (item.onlineStatus == 1) {
                    viewHolder.fl_play.setVisibility(View.GONE);
                    viewHolder.fl_cover.setVisibility(View.GONE);
                    viewHolder.status.setText(activity.getResources().getString(R.string.home_offline));
                    viewHolder.status.setBackgroundResource(R.drawable.shape_gray_thrid_fill_t80);
                    if (TextUtils.isEmpty(item.lastPingTime)) {
                        viewHolder.fl_last_online.setVisibility(View.GONE);
                    } else {
                        viewHolder.fl_last_online.setVisibility(View.VISIBLE);
                        try {
                            // lastPingTime is parsed as a long and formatted in the camera's time
                            // zone; any exception, such as a non-numeric value, hides the
                            // last-online row instead of crashing the bind.
                            viewHolder.tv_last_online.setText(TimeUtils.formatTime(Long.parseLong(item.lastPingTime), item.getTimeConfig().getTzName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.fl_last_online.setVisibility(View.GONE);
                        }
                    }
                } else if (item.onlineStatus == 2) {
                    viewHolder.fl_play.setVisibility(View.VISIBLE);
                    viewHolder.fl_last_online.setVisibility(View.GONE);
                    // With the device online, refreshStatus 1 still shows connecting on a yellow
                    // badge and 2 shows online on a blue one.
                    if (item.refreshStatus == 1) {
                        viewHolder.fl_cover.setVisibility(View.GONE);
                        viewHolder.status.setText(activity.getResources().getString(R.string.home_connecting));
                        viewHolder.status.setBackgroundResource(R.drawable.shape_yellow_first_fill_t80);
                    } else if (item.refreshStatus == 2) {
                        viewHolder.fl_cover.setVisibility(View.GONE);
                        viewHolder.status.setText(activity.getResources().getString(R.string.home_online));
                        viewHolder.status.setBackgroundResource(R.drawable.shape_blue_fill_t80);
                    }
                } else if (item.onlineStatus == 4) {
                    viewHolder.fl_last_online.setVisibility(View.GONE);
                    viewHolder.fl_play.setVisibility(View.GONE);
                    viewHolder.fl_cover.setVisibility(View.VISIBLE);
                    viewHolder.status.setText(activity.getResources().getString(R.string.set_upgrading));
                    viewHolder.status.setBackgroundResource(R.drawable.shape_yellow_first_fill_t80);
                }
            }
        }

        // For shared cameras the update dot is always hidden; replay is shown only if a stored
        // flag says the owner's camera has cloud service.
        if(item.isShare()){
            viewHolder.view_dot.setVisibility(View.GONE);
            if(item.isVaild()){
                // Reads the key "MASTER_CAMERA_HAS_CLOUD" plus the device id from the ACCOUNT
                // store, defaulting to false, so replay stays hidden when nothing was stored.
                if(!(boolean) PreferenceStore.getInstance(activity, "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + item.deviceId, Boolean.FALSE)) {
                    viewHolder.imageReplay.setVisibility(View.GONE);
                }
                else {
                    viewHolder.imageReplay.setVisibility(View.VISIBLE);
                }
                viewHolder.imageSetting.setVisibility(View.VISIBLE);
                viewHolder.imageDelete.setVisibility(View.GONE);
            }
            else{
                viewHolder.imageReplay.setVisibility(View.GONE);
                viewHolder.imageSetting.setVisibility(View.GONE);
                viewHolder.imageDelete.setVisibility(View.VISIBLE);
                // Only invalid shared cameras get a delete button, and it leads to the confirm
                // dialog for removing the invitation.
                viewHolder.imageDelete.setOnClickListener(v -> onDeleteClick(item, v));
            }
        }
        else{
            viewHolder.imageReplay.setVisibility(View.VISIBLE);
            viewHolder.imageSetting.setVisibility(View.VISIBLE);
            viewHolder.imageDelete.setVisibility(View.GONE);
            // On owned cameras the dot marks that newer firmware is available.
            if (item.hasFwNewVersion()) {
                viewHolder.view_dot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.view_dot.setVisibility(View.GONE);
            }
        }

        // While refreshStatus is 0 the play overlay is hidden whatever the online status set
        // above.
        if(item.refreshStatus == 0) {
            viewHolder.fl_play.setVisibility(View.GONE);
            viewHolder.imageReplay.setImageResource(R.mipmap.ic_record_light);
            viewHolder.imageSetting.setImageResource(R.mipmap.ic_setting_light);
        }
        else{
            viewHolder.imageReplay.setImageResource(R.mipmap.ic_replay_mid);
            viewHolder.imageSetting.setImageResource(R.mipmap.ic_setting_mid);
        }

        int signal = item.wifiSignal;
        int battery = item.batteryCapacity;
        // Signal maps to bars in steps of 25, for example 60 is at least 50 and gives two bars; a
        // negative value hides the icon. Offline cameras always show the offline icon.
        if (item.isOnline()) {
            viewHolder.wifiSignal.setVisibility(View.VISIBLE);
            if (signal >= 75) {
                viewHolder.wifiSignal.setImageResource(R.mipmap.ic_wifi_signal_3);
            } else if (signal >= 50) {
                viewHolder.wifiSignal.setImageResource(R.mipmap.ic_wifi_signal_2);
            } else if (signal >= 25) {
                viewHolder.wifiSignal.setImageResource(R.mipmap.ic_wifi_signal_1);
            } else if (signal >= 0) {
                viewHolder.wifiSignal.setImageResource(R.mipmap.ic_wifi_signal_0);
            } else {
                viewHolder.wifiSignal.setVisibility(View.GONE);
            }
        } else {
            viewHolder.wifiSignal.setVisibility(View.VISIBLE);
            viewHolder.wifiSignal.setImageResource(R.mipmap.ic_wifi_signal_offline);
        }

        // Any non-empty chargeStatus other than "0" counts as charging and swaps the battery icon
        // for the charging animation.
        if(!TextUtils.isEmpty(item.chargeStatus) && !item.chargeStatus.equals("0")){
            viewHolder.batteryView.setVisibility(View.GONE);
            viewHolder.lav_charging.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.batteryView.setVisibility(View.VISIBLE);
            viewHolder.lav_charging.setVisibility(View.GONE);
            // Battery uses strict thresholds, so 90 gives level 4 and 91 gives level 5; anything
            // at or below 20, including negatives, gives level 1.
            if (battery > 90) {
                viewHolder.batteryView.setImageResource(R.mipmap.ic_battery_5);
            } else if (battery > 70) {
                viewHolder.batteryView.setImageResource(R.mipmap.ic_battery_4);
            } else if (battery > 40) {
                viewHolder.batteryView.setImageResource(R.mipmap.ic_battery_3);
            } else if (battery > 20) {
                viewHolder.batteryView.setImageResource(R.mipmap.ic_battery_2);
            } else {
                viewHolder.batteryView.setImageResource(R.mipmap.ic_battery_1);
            }
        }

        // Replay and setting icons use the light variants while refreshStatus is 0, matching the
        // state in which their click handlers ignore taps.
        if(item.refreshStatus == 0) {
            viewHolder.imageReplay.setImageResource(R.mipmap.ic_replay_light);
            viewHolder.imageSetting.setImageResource(R.mipmap.ic_setting_light);
        }
        else{
            viewHolder.imageReplay.setImageResource(R.mipmap.ic_replay_mid);
            viewHolder.imageSetting.setImageResource(R.mipmap.ic_setting_mid);
        }

        // Sets the pin state without firing a callback, because a recycled holder still carries
        // the previous item's listener, which would otherwise send a pin request.
        viewHolder.image_sort.setCheckedWithoutCallback(MainApplication.getInstance().getDeviceCache().getPinners().contains(item.deviceId));
        viewHolder.mRootView.setOnClickListener(v -> onItemClick(item, viewHolder, v));
        viewHolder.imageReplay.setOnClickListener(v -> onReplayClick(item, viewHolder, v));
        viewHolder.flSetting.setOnClickListener(v -> onSettingClick(item, viewHolder, v));
        // The listener is attached only after the initial state is set, so only user toggles reach
        // onTopChecked.
        viewHolder.image_sort.setOnCheckedChangeListener((view, isChecked) -> onTopChecked(item, view, isChecked));
    }

    private void onDeleteClick(Camera item, View v) {
        showDeleteDialog(item.deviceId);
    }

    /**
     * Invalid shared cameras ignore row taps; otherwise an upgrading camera (onlineStatus 4) shows
     * a notice instead of starting playback.
     */
    private void onItemClick(Camera item, B2Holder holder, View v) {
        if(item.isShare()){
            if (item.isVaild()) {
                if(item.onlineStatus == 4) {
                    ToastUtils.showSnackbar(holder.mRootView, R.string.device_updating_tips);
                }
                else{
                    BatteryPlayActivity.startPlay(activity, item.deviceId);
                }
            }
        }
        else {
            if(item.onlineStatus == 4) {
                ToastUtils.showSnackbar(holder.mRootView, R.string.device_updating_tips);
            }
            else{
                BatteryPlayActivity.startPlay(activity, item.deviceId);
            }
        }
    }

    private void onReplayClick(Camera item, B2Holder holder, View v) {
        // Taps are ignored unless refreshStatus is 1 or 2, that is, while the row is still in its
        // initial connecting state.
        if(item.refreshStatus != 2 && item.refreshStatus != 1){
            return;
        }

        if(item.onlineStatus == 4) {
            ToastUtils.showSnackbar(holder.mRootView, R.string.device_updating_tips);
        }
        else{
            BatteryPlayActivity.startReplay(activity, item.deviceId, 1);
        }
    }

    private void onSettingClick(Camera item, B2Holder holder, View v) {
        if(item.refreshStatus != 2 && item.refreshStatus != 1){
            return;
        }

        if(item.onlineStatus == 4) {
            ToastUtils.showSnackbar(holder.mRootView, R.string.device_updating_tips);
        }
        else{
            // Shared cameras open the share settings screen and owned cameras open the battery
            // camera settings.
            if (item.isShare()) {
                DeviceSettingShareActivity.start(activity, item.deviceId);
            } else {
                BatteryCameraSettingActivity.start(activity, item.deviceId, true);
            }
        }
    }

    /**
     * Sends 1 to pin or 0 to unpin. On success it publishes the device id on the KEY_PINNER live
     * data so observers can refresh the order.
     */
    private void onTopChecked(Camera camera, AppCompatImageView view, boolean isChecked){
        LoadingDialog.getInstance().show("LOADING", activity);
        userApi.setDevicePinned(isChecked? 1:0, camera.deviceId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                FunctionDataHelper.getInstance().getLiveData("KEY_PINNER", String.class).postValue(camera.deviceId);

                ToastUtils.showSnackbar(view.getRootView(), isChecked?R.string.device_top_success:R.string.device_untop_success);
            }

            @Override
            public void onFail(int error, String errorMsg) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                // On failure the previous pin state is restored and the server message is shown.
                ((CheckableImageView) view).setCheckedWithoutCallback(!isChecked);
                ToastUtils.showSnackbar(view.getRootView(), errorMsg);
            }
        });
    }

    private void onConfirmDelete(String deviceId) {
        deleteInvitation(deviceId);
    }

    /**
     * On success posts a DeleteInvitationEvent with the device id for others to drop the row; on
     * failure it only dismisses the dialog and shows no message.
     */
    private void deleteInvitation(String deviceId){
        LoadingDialog.getInstance().show(loadingTag, activity);
        new UserApiUnit(activity).removeDevice(deviceId, new ResultCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean bean) {
                LoadingDialog.getInstance().dismiss(loadingTag, 0);
                EventBus.getDefault().post(new DeleteInvitationEvent(deviceId));
            }

            @Override
            public void onFail(int error, String errorMsg) {
                LoadingDialog.getInstance().dismiss(loadingTag, 0);
            }
        });
    }

    /**
     * The confirm button leads through onConfirmDelete to deleteInvitation; cancelling sends no
     * request.
     */
    private void showDeleteDialog(String deviceId){
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage(activity.getResources().getString(R.string.set_delete_invitation));
        confirmDialog.setConfirmListener(() -> {
            onConfirmDelete(deviceId);
        });
        confirmDialog.show();
    }


    /**
     * Inner class so bound listeners and bind code can reach its views directly; its fields are
     * filled by the binding class named after it.
     */
    class B2Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.cd_root_view)
        CardView mRootView;
        @BindView(R.id.fl_setting)
        FrameLayout flSetting;
        @BindView(R.id.tv_tittle)
        TextView title;
        @BindView(R.id.tv_device_status)
        TextView status;
        @BindView(R.id.iv_setting)
        ImageView imageSetting;
        @BindView(R.id.iv_delete)
        ImageView imageDelete;
        @BindView(R.id.iv_replay)
        ImageView imageReplay;
        @BindView(R.id.view_dot)
        View view_dot;
        @BindView(R.id.iv_battery_capacity)
        ImageView batteryView;
        @BindView(R.id.iv_wifi_signal)
        ImageView wifiSignal;
        @BindView(R.id.tv_cloud)
        TextView tv_cloud;
        @BindView(R.id.fl_cover)
        FrameLayout fl_cover;
        @BindView(R.id.fl_cover_share)
        FrameLayout fl_cover_share;
        @BindView(R.id.lav_charging)
        LottieAnimationView lav_charging;
        @BindView(R.id.iv_thumbnail)
        ImageView iv_thumbnail;
        @BindView(R.id.fl_play)
        FrameLayout fl_play;
        @BindView(R.id.fl_last_online)
        LinearLayout fl_last_online;
        @BindView(R.id.tv_last_online)
        TextView tv_last_online;
        @BindView(R.id.image_sort)
        CheckableImageView image_sort;

        public B2Holder(View itemView) {
            super(itemView);
            // Fills every annotated field from itemView, and fails immediately if a required view
            // is missing from the row layout.
            ButterKnife.bind(this, itemView);
        }
    }

}
