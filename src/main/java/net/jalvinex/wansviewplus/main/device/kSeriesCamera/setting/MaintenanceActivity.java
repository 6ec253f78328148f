/*
 * A device maintenance screen that offers restart, factory reset and delete for one cached camera.
 * The device id arrives as the "deviceId" intent extra, which start() sets, and the device is
 * looked up in the application's device cache. Each action runs in a fixed order: a confirmation
 * dialog, a loading indicator, a DeviceApi call, then a ResultCallback that dismisses the
 * indicator and reports the result in a snackbar. A successful restart or reset calls
 * refreshDevices(), and a successful delete or unbind posts EventBus events and returns to
 * HomeActivity. Battery cameras are reset over a link connection first, and resetStarted records
 * progress across those link callbacks.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeleteInvitationEvent;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.dialog.ConfirmDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.DeleteDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.ProgressDialog;
import net.jalvinex.wansviewplus.support.tools.annotation.OnClick;
import net.jalvinex.wansviewplus.support.tools.annotation.ViewEnableInject;
import net.jalvinex.wansviewplus.support.tools.annotation.ViewInjector;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class MaintenanceActivity extends BaseTittleActivity {

    /**
     * Restart and restore rows are injected with supportEnable set; the delete row is injected
     * without it.
     */
    @ViewEnableInject(resId = R.id.item_restart, supportEnable = true)
    private RelativeLayout restartLayout;

    @ViewEnableInject(resId = R.id.item_restore, supportEnable = true)
    private RelativeLayout restoreLayout;

    @ViewEnableInject(resId = R.id.item_delete)
    private RelativeLayout deleteLayout;

    private ConfirmDialog restartDialog;
    private ConfirmDialog resetDialog;
    private DeleteDialog unbindDialog;

    private String deviceId;
    private DeviceApi deviceApi;
    /**
     * Read in the link's onConnectFail to choose which snackbar a later connection failure shows.
     */
    private boolean resetStarted = false; // set once a battery camera reset request has succeeded
    /**
     * Rebuilt on every showGatewayDeleteDialog call; onDialogClick dismisses whichever instance is
     * current.
     */
    private CustomDialog gatewayDeleteDialog;

    private TextView deleteTips;
    private TextView restartTips;
    /**
     * Cached Camera for deviceId. Every action below dereferences it, so the id must be present in
     * the device cache.
     */
    private Camera device;

    @Override
    protected void initData() {
        deviceApi = new DeviceApi(this);
        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("deviceId");
            // The cache lookup uses the extra that start() puts into the intent.
            device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        }
        ViewInjector.inject(this, deviceId);

        // For device type 8, the restart and delete tips are swapped to the gateway wording.
        if (device.deviceType == 8) {
            deleteTips = (TextView) findViewById(R.id.item_delete_tips);
            restartTips = (TextView) findViewById(R.id.item_restart_tips);
            restartTips.setText(getString(R.string.set_restart_gateway));
            deleteTips.setText(getString(R.string.set_delete_gateway));
        }

        // Single cameras get no restart row. Every other device shows it.
        if (device.isSingleCamera()){
            restartLayout.setVisibility(View.GONE);
        } else {
            restartLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        // Dereferences both dialogs, so initView must already have created them.
        restartDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                restartDevice();
            }
        });
        resetDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                resetDevice();
            }
        });
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.set_device_maintenance));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        restartDialog = new ConfirmDialog(this);
        resetDialog = new ConfirmDialog(this);
        restartDialog.setMessage(getResources().getString(R.string.set_restart_confirm));
        resetDialog.setMessage(getResources().getString(R.string.set_reset_confirm));
    }

    @OnClick({R.id.item_restart, R.id.item_restore, R.id.item_delete})
    @Override
    public void onClickView(final View v) {
        switch (v.getId()) {
            case R.id.item_restart:
                // The isShowing guard stops a repeated tap from stacking a second copy of the
                // dialog.
                if (!restartDialog.isShowing()) {
                    restartDialog.show();
                }
                break;
            case R.id.item_restore:
                if (!resetDialog.isShowing()) {
                    resetDialog.show();
                }
                break;
            case R.id.item_delete:
                onDeleteClick();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only from the restart dialog's confirm listener.
     */
    private void restartDevice() {
        progressDialogManager.show("LOADING", this);
        EventTracker.getInstance(MaintenanceActivity.this).logClickEvent(EventTracker.setCameraRestartNum, 1);
        String gatewayUrl = device.getGatewayUrl();
        // The device's gateway URL, id and type are passed through unchanged. Both outcomes
        // dismiss the same "LOADING" indicator so it never stays on screen.
        deviceApi.restartDevice(gatewayUrl, deviceId,device.deviceType, new ResultCallback<Object>() {
            @Override
            public void onFail(int errCode, String msg) {
                progressDialogManager.dismiss("LOADING", 0);
                ToastUtils.showSnackbar(getContentView(), msg);
            }

            @Override
            public void onSuccess(Object result) {
                progressDialogManager.dismiss("LOADING", 0);
                ToastUtils.showSnackbar(getContentView(), R.string.set_restarting_camera);
                refreshDevices();
            }
        });
    }

    /**
     * Battery cameras take the link path. All other devices get one direct reset request with the
     * same success and failure handling as restartDevice.
     */
    private void resetDevice() {
        if (device != null && device.isBatteryCamera()) {
            // The indicator has a 15000 ms timeout and a callback, onLoadingCancel, in case the
            // link never answers.
            progressDialogManager.showWithTimeout("LOADING", this, null,
                    (dialog, position) -> onLoadingCancel(dialog, position), 15000);
            EventTracker.getInstance(MaintenanceActivity.this).logClickEvent(EventTracker.setCameraRestoreFacNum, 1);
            // battery cameras must be woken over the link before the reset request is sent
            MainApplication.getInstance().getLinkManager().initLink(deviceId, new LinkInfo.MessageCallback() {
                @Override
                public void onConnectFail(String linkDeviceId, int code) {
                    progressDialogManager.dismiss("LOADING", 0);
                    // If a reset request has already succeeded, a later connection failure still
                    // reports that the camera is resetting rather than a failure.
                    if (!resetStarted) {
                        ToastUtils.showSnackbar(getContentView(), R.string.me_security_set_gesture_fail);
                    } else {
                        ToastUtils.showSnackbar(getContentView(), R.string.set_resetting_Camera);
                    }
                }

                @Override
                public void onConnectSuccess(String linkDeviceId, int code) {
                    // Message code 516 is sent over the link before the HTTP reset request. The
                    // indicator is then dismissed and "resetting" is shown before that request
                    // returns.
                    MainApplication.getInstance().getLinkManager().sendMessage(linkDeviceId, null, 516);
                    progressDialogManager.dismiss("LOADING", 0);
                    ToastUtils.showSnackbar(getContentView(), R.string.set_resetting_Camera);
                    // Uses the id reported by the link callback, not the field deviceId.
                    deviceApi.resetDevice(device.getGatewayUrl(), linkDeviceId, device.deviceType,
                            new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            refreshDevices();
                            // Set only after refreshDevices has been started, so it records a
                            // successful reset request for the onConnectFail check.
                            resetStarted = true;
                        }

                        @Override
                        public void onFail(int errCode, String msg) {
                            // On failure the resetting snackbar has already been shown, so this
                            // message follows it.
                            ToastUtils.showSnackbar(getContentView(), msg);
                        }
                    });
                }
            });
        } else {
            progressDialogManager.show("LOADING", this);
            EventTracker.getInstance(MaintenanceActivity.this).logClickEvent(EventTracker.setCameraRestoreFacNum, 1);
            deviceApi.resetDevice(device.getGatewayUrl(), deviceId, device.deviceType, new ResultCallback<Object>() {
                @Override
                public void onFail(int errCode, String msg) {
                    progressDialogManager.dismiss("LOADING", 0);
                    ToastUtils.showSnackbar(getContentView(), msg);
                }

                @Override
                public void onSuccess(Object result) {
                    progressDialogManager.dismiss("LOADING", 0);
                    ToastUtils.showSnackbar(getContentView(), R.string.set_resetting_Camera);
                    refreshDevices();
                }
            });
        }
    }

    /**
     * Asks for fresh info on just this device by wrapping deviceId in a one-element list.
     */
    private void refreshDevices() {
        deviceApi.getDevicesInfos(device.getGatewayUrl(), Arrays.asList(new String[]{deviceId}),
                new ResultCallback<DevicesInfosBean>() {
            @Override
            public void onSuccess(DevicesInfosBean result) {
                // Children are marked online only when the fetch succeeds. Either outcome posts a
                // DeviceIdEvent so listeners reload the device.
                markChildrenOnline();
                EventBus.getDefault().post(new DeviceIdEvent(deviceId));
            }

            @Override
            public void onFail(int errCode, String msg) {
                EventBus.getDefault().post(new DeviceIdEvent(deviceId));
            }
        });
    }

    /**
     * Deletes the device itself, with a null third argument. It is used for gateways, through the
     * gateway dialog, and for any unbind target whose type is not 3 or 6.
     */
    private void deleteDevice() {
        progressDialogManager.show("LOADING", this);
        EventTracker.getInstance(MaintenanceActivity.this).logClickEvent(EventTracker.setCameraDeleteNum, 1);
        deviceApi.deleteDevice(deviceId, device.deviceType,null, new ResultCallback<Object>() {
            @Override
            public void onFail(int errCode, String msg) {
                progressDialogManager.dismiss("LOADING", 0);
                ToastUtils.showSnackbar(getContentView(), msg);
            }

            @Override
            public void onSuccess(Object result) {
                progressDialogManager.dismiss("LOADING", 0);
                // On success the delete event is posted first, then HomeActivity is opened. This
                // activity is not finished here.
                EventBus.getDefault().post(new DeleteInvitationEvent(deviceId));
                Intent intent = new Intent(MaintenanceActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Detaches the device from its master through removeSlaveDevice. The master id and this device
     * id are passed with an empty string as the third argument.
     */
    private void unbindChildDevice() {
        EventTracker.getInstance(MaintenanceActivity.this).logClickEvent(EventTracker.setCameraDeleteNum, 1);
        progressDialogManager.show("LOADING", this);
        deviceApi.removeSlaveDevice(device.master, deviceId,"", new ResultCallback<Object>() {
            @Override
            public void onFail(int errCode, String msg) {
                progressDialogManager.dismiss("LOADING", 0);
                ToastUtils.showSnackbar(getContentView(), msg);
            }

            @Override
            public void onSuccess(Object result) {
                progressDialogManager.dismiss("LOADING", 0);
                EventBus.getDefault().post(new DeleteInvitationEvent(deviceId));
                // Only when the device has a master: its id is removed from the cached master's
                // slaves, and an event for the master is posted so views listing its children
                // refresh.
                if (device.master != null) {
                    MainApplication.getInstance().getDeviceCache().get(device.master).slaves.remove(device.deviceId);
                    EventBus.getDefault().post(new DeviceIdEvent(device.master));
                }
                Intent intent = new Intent(MaintenanceActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int setBackgroundColor() {
        return getResources().getColor(R.color.blue_light);
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_maintenance;
    }

    /**
     * Timeout/cancel callback for the battery reset indicator. Only position -1 shows the failure
     * toast and closes the screen; any other position does nothing.
     */
    private void onLoadingCancel(ProgressDialog dialog, int position) {
        if (position == -1) {
            ToastUtils.show(R.string.me_security_set_gesture_fail);
            finish();
        }
    }


    /**
     * Three cases. A type 8 device that still has children is refused with a toast. A type 8
     * device with no children gets the gateway dialog. Every other type gets the unbind dialog.
     */
    private void onDeleteClick() {
        if (device.deviceType == 8 && device.slaves.size() > 0) {
            ToastUtils.show(R.string.set_delete_child_devices);
        } else if (device.deviceType == 8) {
            showGatewayDeleteDialog();
        } else {
            showUnbindDialog();
        }
    }

    private void showGatewayDeleteDialog() {
        CustomDialog.ActionDialogBuilder builder = new CustomDialog.ActionDialogBuilder(this);
        builder.setLayout(R.layout.dialog_gateway_delete);
        // Width 327 is passed to the builder. The close, cancel and formatting buttons all route
        // to onDialogClick through the shared listener.
        gatewayDeleteDialog = builder.setWidth(327)
                .setViewClickListener(R.id.dialog_close, dialogClickListener)
                .setViewClickListener(R.id.btn_cancel, dialogClickListener)
                .setViewClickListener(R.id.btn_formatting, dialogClickListener)
                .build();
        gatewayDeleteDialog.show();
    }

    private void onDialogClick(View v) {
        switch (v.getId()) {
            // The dialog is dismissed before deleteDevice shows its own loading indicator.
            case R.id.btn_formatting:
                gatewayDeleteDialog.dismiss();
                deleteDevice();
                break;
            case R.id.btn_cancel:
            case R.id.dialog_close:
                gatewayDeleteDialog.dismiss();
                break;
        }
    }

    /**
     * Set up when the activity is constructed, so it is not null when showGatewayDeleteDialog
     * registers it.
     */
    private View.OnClickListener dialogClickListener = v -> onDialogClick(v);

    private void showUnbindDialog() {
        // Built once and reused. Its title is fixed by the device type at the first call.
        if (unbindDialog == null) {
            unbindDialog = new DeleteDialog(this);
            if (device.deviceType == 8) {
                unbindDialog.setTitle(getString(R.string.set_delete_the_gateway));
            } else {
                unbindDialog.setTitle(getResources().getString(R.string.set_unbind_confirm));
            }
            unbindDialog.setMessage(getResources().getString(R.string.set_unbind_confirm_detail));
            unbindDialog.setConfirmBackground(R.drawable.shape_red_fill);
            unbindDialog.setCancelBackground(R.drawable.shape_blue_stroke);
            unbindDialog.setConfirmListener(new DeleteDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Types 3 and 6 are unbound from their master. Every other type is deleted
                    // outright.
                    if (device.deviceType != 3 && device.deviceType != 6) {
                        deleteDevice();
                    } else {
                        unbindChildDevice();
                    }
                }
            });
        }
        unbindDialog.show();
    }

    /**
     * Entry point: the id is stored under the "deviceId" key that initData reads.
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, MaintenanceActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * Applies only when this device is type 8. It scans every cached device whose master equals
     * deviceId, sets its onlineStatus to 1 and posts one DeviceIdEvent per child. For example, two
     * cached children produce two events.
     */
    private void markChildrenOnline() {
        if (device.deviceType == 8) {
            for (Camera camera : application.getDeviceCache().getAllDevices()) {
                // isEmpty guards against a null or empty master before equals is called.
                if (!TextUtils.isEmpty(camera.master) && camera.master.equals(deviceId)) {
                    camera.onlineStatus = 1;
                    EventBus.getDefault().post(new DeviceIdEvent(camera.deviceId));
                }
            }
        }
    }
}
