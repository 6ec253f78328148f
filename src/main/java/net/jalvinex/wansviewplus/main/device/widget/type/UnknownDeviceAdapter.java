/*
 * Lists devices that cannot be shown as a normal camera, and lets the user unbind each one. For
 * each Camera, onBindViewHolder chooses one of two looks. A shared device with conType 1 and
 * conStatus 0 gets its saved snapshot, its dictionary name and the share cover. Any other device
 * gets the default image and the "unknown device" label. Tapping delete opens a confirm dialog. On
 * confirm, the device goes to one of two unbind calls, chosen by conType. Each call shows a
 * loading dialog under LOADING_TAG and dismisses it under the same tag. Only a successful call
 * posts a DeleteInvitationEvent.
 */
package net.jalvinex.wansviewplus.main.device.widget.type;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.event.DeleteInvitationEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.widget.BaseDeviceAdapter;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.customview.dialog.ConfirmDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class UnknownDeviceAdapter extends BaseDeviceAdapter<Camera> {
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Key shared by every show and dismiss call in this adapter, so that a dismiss closes the
     * loading dialog this adapter opened.
     */
    public static String LOADING_TAG = "LOADING";

    public UnknownDeviceAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }


    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new UnknownDeviceViewHolder(inflater.inflate(R.layout.item_device_unknow, parent, false));
    }

    @Override
    protected void onBindViewHolder(final Camera camera, int pos, @NonNull RecyclerView.ViewHolder viewHolder) {
        // A null item returns before any view or listener is touched.
        if (camera == null) {
            return;
        }

        // Only an item with both conType 1 and conStatus 0 takes the shared branch. For example,
        // conType 1 with conStatus 2 falls to the unknown-device branch.
        if (camera.conType == 1 && camera.conStatus == 0) { // 显示共享标志
            ((UnknownDeviceViewHolder) viewHolder).thumbnail.setImageResource(R.mipmap.ic_device_default);

            // The file name is joined straight onto the directory string, so that directory must
            // already end with a separator.
            File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(camera.deviceId) + "realtime_picture.jpg");
            if (file.exists()) {
                ImageLoader.getInstance().loadFile(activity, file, ((UnknownDeviceViewHolder) viewHolder).thumbnail);
            } else {
                // 没有文件使用默认图片
                ImageLoader.getInstance().loadActivityResource(activity, R.mipmap.ic_device_default, ((UnknownDeviceViewHolder) viewHolder).thumbnail);
            }
            ((UnknownDeviceViewHolder) viewHolder).nameText.setText(DeviceInfoDictionary.getNameByDevice(camera));
            ((UnknownDeviceViewHolder) viewHolder).shareCover.setVisibility(View.VISIBLE);

        } else {
            ((UnknownDeviceViewHolder) viewHolder).thumbnail.setImageResource(R.mipmap.ic_device_default);

            ((UnknownDeviceViewHolder) viewHolder).nameText.setText(R.string.device_unknow);
            ((UnknownDeviceViewHolder) viewHolder).shareCover.setVisibility(View.GONE);
        }
        ((UnknownDeviceViewHolder) viewHolder).deleteButton.setOnClickListener(v -> onUnbindClick(camera, v));
    }

    private void onUnbindClick(Camera cam, View v) {
        showUnbindConfirm(cam);
    }

    private class UnknownDeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private FrameLayout shareCover;
        private ImageView deleteButton;
        private TextView nameText;

        public UnknownDeviceViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            shareCover = (FrameLayout) itemView.findViewById(R.id.fl_cover_share);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Handles the unbind path for a device the user owns (conType 0). It records the tap, shows
     * the loading dialog, then picks an API call from the cached device's type.
     */
    private void unbindDevice(final String deviceId) {
        EventTracker.getInstance(activity).logClickEvent(EventTracker.setCameraDeleteNum, 1);
        LoadingDialog.getInstance().show(LOADING_TAG, activity);
        // The cached entry is needed here for deviceType and master, which the bound Camera is not
        // asked for.
        final Camera device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // Types 3 and 6 are removed through their master device, not deleted directly.
        if (device.deviceType == 3 || device.deviceType == 6) {
            new DeviceApi(activity).removeSlaveDevice(device.master, deviceId, "", new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object resultObj) {
                    LoadingDialog.getInstance().dismiss(UnknownDeviceAdapter.LOADING_TAG, 0);
                    EventBus.getDefault().post(new DeleteInvitationEvent(deviceId));
                    // The master's cached slave list is updated and a DeviceIdEvent is posted for
                    // the master, so views tied to the master can refresh. Both steps are skipped
                    // when there is no master.
                    if (device.master != null) {
                        MainApplication.getInstance().getDeviceCache().get(device.master).slaves.remove(device.deviceId);
                        EventBus.getDefault().post(new DeviceIdEvent(device.master));
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    LoadingDialog.getInstance().dismiss(UnknownDeviceAdapter.LOADING_TAG, 0);
                }
            });
        } else {
            new DeviceApi(activity).deleteDevice(deviceId, 0, new String[]{}, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object resultObj) {
                    LoadingDialog.getInstance().dismiss(UnknownDeviceAdapter.LOADING_TAG, 0);
                    EventBus.getDefault().post(new DeleteInvitationEvent(deviceId));
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    LoadingDialog.getInstance().dismiss(UnknownDeviceAdapter.LOADING_TAG, 0);
                }
            });
        }
    }

    /**
     * Handles the unbind path for any conType other than 0, through the user API rather than the
     * device API. A success posts the same DeleteInvitationEvent as unbindDevice.
     */
    private void unbindUserDevice(final String deviceId) {
        LoadingDialog.getInstance().show(LOADING_TAG, activity);
        UserApiUnit userApiUnit = new UserApiUnit(activity);
        userApiUnit.removeDevice(deviceId, new ResultCallback<ResponseBean>() {

            @Override
            public void onSuccess(ResponseBean data) {
                LoadingDialog.getInstance().dismiss(LOADING_TAG, 0);
                EventBus.getDefault().post(new DeleteInvitationEvent(deviceId));
            }

            @Override
            public void onFail(int errorCode, final String errorMsg) {
                LoadingDialog.getInstance().dismiss(LOADING_TAG, 0);
            }
        });
    }

    private void showUnbindConfirm(final Camera camera) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.set_unbind_confirm));
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // conType 0 goes through the device API. Every other value, including the shared
                // value 1, goes through the user API.
                if (camera.conType == 0) {
                    unbindDevice(camera.deviceId);
                } else {
                    unbindUserDevice(camera.deviceId);
                }
            }
        });
        dialog.show();
    }

}
