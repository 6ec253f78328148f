/*
 * Shows up to four camera live views, one per slot, for the user's currently selected device
 * group, and lets the user fill, clear, refresh or open each slot. onResume picks the group (from
 * the application's group list, or by saving a default group built from locally saved device ids),
 * then init matches group entries to the four QuadLiveView slots by slot number. Slot actions come
 * back through the QuadLiveView listener methods and go either to dialogs or to UserApiUnit server
 * calls. Their success callbacks change currentGroup.dids and re-run init. The slot views and
 * containers must exist (onMyCreate) before init runs, and userApiUnit must exist (onResume)
 * before any server call.
 */
package net.jalvinex.wansviewplus.main.device;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.NetChangeEvent;
import net.jalvinex.wansviewplus.main.application.BaseAppActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.device.group.DeviceGroupSelectActivity;
import net.jalvinex.wansviewplus.main.device.group.GroupInfoData;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.DeviceDetailActivity;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.DeviceSelectDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog2;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.NetworkUtil;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class DeviceQuadActivity extends BaseAppActivity implements QuadLiveView.ActionListener,QuadLiveView.ControlVisibilityListener{
    private ImageView ivBack;
    private FrameLayout flOne,flTwo,flThree,flFour;
    private LinearLayout llNoWifi;
    private ImageView ivNoWifiClose;
    private ImageView ivGroup;
    private List<QuadLiveView> slotViews;
    private List<ViewGroup> slotContainers;
    private CustomDialog offlineDialog;
    private DeviceSelectDialog deviceSelectDialog;
    private LoadingDialog2 menuDialog;
    private UserApiUnit userApiUnit;

    /**
     * Read once when the activity is constructed; it is only reassigned in createDefaultGroup when
     * it was null.
     */
    private List<GroupInfoData> groups = MainApplication.getInstance().getGroups();
    private GroupInfoData currentGroup;

    /**
     * Set by init; releaseSlotPlayers does nothing while it is still false, so no snapshots are
     * taken before any slot has been set up.
     */
    boolean loaded = false;

    private View.OnClickListener offlineCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    if (offlineDialog != null && offlineDialog.isShowing()) {
                        offlineDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Sends the slot assignment to the server and only changes the local group on success, so
     * currentGroup.dids always reflects what the server accepted.
     */
    private void bindDeviceToGroup(final GroupInfoData.ItemInfo info) {
        progressDialogManager.show(TAG, this);
        this.userApiUnit.setGroupSlot(currentGroup.groupid, info.slot, info.did, new ResultCallback<Object>() {
            @Override
            public void onFail(int errorCode, String status_msg) {
                progressDialogManager.dismiss(TAG, 1);
            }

            @Override
            public void onSuccess(Object data) {
                // Only the first entry with the same slot is removed; the break right after
                // removal also keeps the for-each from touching the list after it has changed.
                for (GroupInfoData.ItemInfo i : currentGroup.dids) {
                    if (info.slot == i.slot) {
                        currentGroup.dids.remove(i);
                        break;
                    }
                }
                // Rebuilds the slot as empty so the next init() sets the new device on it.
                init();
                // The new entry is added only after the slot has been rebuilt empty, so the second
                // init sees a slot view with no device and attaches the new camera.
                currentGroup.dids.add(info);
                init();
                progressDialogManager.dismiss(TAG, 1);
            }
        });
    }

    /**
     * Clears a slot on the server; the local entry is removed only when that call succeeds.
     */
    private void unbindDeviceFromGroup(final GroupInfoData.ItemInfo info) {
        progressDialogManager.show(TAG, this);
        this.userApiUnit.clearGroupSlot(currentGroup.groupid, info.slot, new ResultCallback<Object>() {
            @Override
            public void onFail(int errorCode, String status_msg) {
                progressDialogManager.dismiss(TAG, 1);
            }

            @Override
            public void onSuccess(Object data) {
                // Removal works on the exact entry object that onDeleteClicked found in the list.
                currentGroup.dids.remove(info);
                init();
                progressDialogManager.dismiss(TAG, 1);
            }
        });
    }

    /**
     * Saves currentGroup, built by loadCurrentGroup, as a new server group and, on success, makes
     * it the selected group for this user.
     */
    private void createDefaultGroup() {
        progressDialogManager.show(TAG, this);
        this.userApiUnit.saveGroup(currentGroup, new ResultCallback<String>() {
            @Override
            public void onSuccess(String groupId) {
                // The server-assigned id is needed before any later setGroupSlot or clearGroupSlot
                // call on this group.
                currentGroup.groupid = groupId;
                init();

                if (groups == null) groups = new ArrayList<>();
                groups.add(currentGroup);
                MainApplication.getInstance().setGroups(groups);

                // Resets the selected group position to 0. This path only runs when there were no
                // groups, so the new group is at index 0 of the list.
                PreferenceStore.getInstance(DeviceQuadActivity.this, "ACCOUNT")
                        .put(String.format("DEVICE_QUALITY_SELECT_POSITION_%1$s", AccountManager.getInstance().getUserId()), 0);

                // The locally saved ids are now part of the group, so they are blanked and not
                // used again.
                clearSavedDeviceIds();
                progressDialogManager.dismiss(TAG, 1);
            }

            @Override
            public void onFail(int errorCode, String status_msg) {
                progressDialogManager.dismiss(TAG, 1);
            }
        });
    }

    /**
     * Walks the four per-user keys, suffixes 0 to 3, and blanks each one that still holds an id.
     */
    private void clearSavedDeviceIds() {
        for (int i = 0; i < 4; i++) {
            String dId = (String) PreferenceStore.getInstance(DeviceQuadActivity.this, "DEVICE")
                    .get(String.format("FOUR_DEVICES_%1$s_%2$s", AccountManager.getInstance().getUserId(), i), "");
            if (!TextUtils.isEmpty(dId)) {
                PreferenceStore.getInstance(DeviceQuadActivity.this, "DEVICE")
                        .put(String.format("FOUR_DEVICES_%1$s_%2$s", AccountManager.getInstance().getUserId(), i), "");
            }
        }
    }

    /**
     * Picks the group to show. With no groups it builds a default one from saved ids; otherwise it
     * uses the stored per-user position.
     */
    private void loadCurrentGroup() {
        if (groups == null || groups.size() == 0) {
            currentGroup = new GroupInfoData();
            currentGroup.name = getString(R.string.device_group_name);
            if (loadSavedDeviceIds().size() > 0) {
                List<GroupInfoData.ItemInfo> dids = new ArrayList<>();
                // The second call returns the same list, because the first call has already
                // blanked every unusable key. Slots are numbered by position in the filtered list,
                // not by key suffix. For example, with keys 0 empty, 1 holding A, 2 holding an
                // unusable id and 3 holding B, the ids are [A, B] and they land in slots 0 and 1.
                List<String> ids = loadSavedDeviceIds();
                for (int i = 0; i < ids.size(); i++) {
                    GroupInfoData.ItemInfo info = new GroupInfoData.ItemInfo();
                    info.slot = i;
                    info.did = ids.get(i);
                    dids.add(info);
                }
                currentGroup.dids = dids;
            }
            // The save is asynchronous; init for this group runs from its success callback once a
            // group id is known.
            createDefaultGroup();
        } else {
            int position = (int)PreferenceStore.getInstance(this, "ACCOUNT")
                    .get(String.format("DEVICE_QUALITY_SELECT_POSITION_%1$s", AccountManager.getInstance().getUserId()), 0);
            // A stored position past the end of the list falls back to the first group. For
            // example, position 3 with two groups picks groups.get(0).
            if (position >= groups.size()) {
                currentGroup = groups.get(0);
            } else {
                currentGroup = groups.get(position);
            }
        }
    }

    /**
     * Asks every slot view to take a snapshot, then blocks the calling thread for 200 ms before
     * returning.
     */
    private void releaseSlotPlayers() {
        if (!loaded) return;
        for (int i = 0; i < 4; i++) {
            slotViews.get(i).takeSnapshot();
        }

        // short pause before leaving the screen
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved device ids for the current user whose camera is in the device cache and is
     * either not shared or shared and valid. As a side effect it blanks the stored key of any id
     * that fails this check.
     */
    private List<String> loadSavedDeviceIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String dId = (String) PreferenceStore.getInstance(DeviceQuadActivity.this, "DEVICE")
                    .get(String.format("FOUR_DEVICES_%1$s_%2$s", AccountManager.getInstance().getUserId(), i), "");
            if (!TextUtils.isEmpty(dId)) {
                Camera camera = MainApplication.getInstance().getDeviceCache().get(dId);
                if (camera != null && (!camera.isShare() || camera.isVaild())) {
                    ids.add(dId);
                } else {
                    PreferenceStore.getInstance(DeviceQuadActivity.this, "DEVICE")
                            .put(String.format("FOUR_DEVICES_%1$s_%2$s", AccountManager.getInstance().getUserId(), i), "");
                }
            }
        }
        return ids;
    }

    /**
     * Counts how often the tip has been shown in this activity instance; showNoWifiTip stops once
     * it reaches 1.
     */
    private int noWifiTipCount = 0;
    /**
     * 显示无wifi提示
     */
    private void showNoWifiTip() {
        if (noWifiTipCount >= 1) {
            return;
        }
        // Defaults to true when the preference has never been written, so the tip is shown unless
        // this flag was stored as false.
        boolean isShow = (boolean) PreferenceStore.getInstance(DeviceQuadActivity.this, "ACCOUNT").get(String.format("IS_CLOSE_NO_WIFI_TIPS_%1$s", AccountManager.getInstance().getUserId()), true);
        if (NetworkUtil.getNetworkType(this) != NetworkUtil.NetworkType.NETWORK_WIFI && isShow) {
            llNoWifi.setVisibility(View.VISIBLE);

            // Interval and duration are both 8000 ms, so onTick does nothing useful and onFinish
            // hides the banner after 8 seconds.
            CountDownTimer timer = new CountDownTimer(8 * 1000L, 8 * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() {
                    llNoWifi.setVisibility(View.GONE);
                }
            };
            timer.start();

            noWifiTipCount++;
        }
    }

    /**
     * The dialog is built on first use and then reused; calling this again while it is visible has
     * no effect.
     */
    private void showOfflineDialog() {
        if (offlineDialog == null) {
            offlineDialog = new CustomDialog.ActionDialogBuilder(DeviceQuadActivity.this)
                    .setCancelable(false)
                    .setLayout(R.layout.dialog_offline)
                    .setHeight(327)
                    .setViewClickListener(R.id.iv_close, offlineCloseListener)
                    .build();
        }
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    /**
     * A new menu dialog is created on each call. Refresh retries only the given slot's view and
     * leaves the dialog open.
     */
    private void showMenuDialog(final int slot) {
        menuDialog = new LoadingDialog2(this);
        menuDialog.setMenuListener(new LoadingDialog2.MenuListener() {
            @Override
            public void onClose() {
                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
            }

            @Override
            public void onRefresh() {
                slotViews.get(slot).retryRefresh(1);
            }
        });
        if (!menuDialog.isShowing()) {
            menuDialog.show();
        }
    }

    /**
     * For each slot 0 to 3 it uses the first group entry with that slot number. With no entry, the
     * slot gets a fresh empty view with device "". With a usable camera, the view is rebuilt only
     * if it has no device yet. With a missing or unusable camera, the view gets device null and
     * the entry is collected for removal.
     */
    private void init() {
        loaded = true;
        List<GroupInfoData.ItemInfo> matchedDids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            GroupInfoData.ItemInfo itemInfo = null;
            if (currentGroup.dids != null && currentGroup.dids.size() > 0) {
                for (GroupInfoData.ItemInfo info : currentGroup.dids) {
                    if (i == info.slot) {
                        itemInfo = info;
                        break;
                    }
                }
            }
            if (itemInfo == null) {
                slotContainers.get(i).removeAllViews();
                slotContainers.get(i).addView(slotViews.get(i).createView());
                slotViews.get(i).setListener(this);
                slotViews.get(i).setVisibilityListener(this);
                slotViews.get(i).setDevice("");
            } else {
                String did = itemInfo.did;
                Camera camera = MainApplication.getInstance().getDeviceCache().get(did);
                if (camera != null && (!camera.isShare() || camera.isVaild())) {
                    // A slot that already holds a device is left untouched, so repeated init
                    // calls, such as on every onResume, do not restart a running view.
                    if (!slotViews.get(i).hasDevice()) {
                        slotContainers.get(i).removeAllViews();
                        slotContainers.get(i).addView(slotViews.get(i).createView());
                        slotViews.get(i).setListener(this);
                        slotViews.get(i).setVisibilityListener(this);
                        slotViews.get(i).setDevice(did);
                        // The no-wifi tip is considered only when a camera is newly attached to a
                        // slot.
                        showNoWifiTip();
                    }
                } else {
                    matchedDids.add(itemInfo);
                    slotContainers.get(i).removeAllViews();
                    slotContainers.get(i).addView(slotViews.get(i).createView());
                    slotViews.get(i).setListener(this);
                    slotViews.get(i).setVisibilityListener(this);
                    slotViews.get(i).setDevice(null);
                }
            }
        }
        // entries whose camera is missing or no longer usable are dropped from the group
        if (currentGroup.dids != null) {
            // Removal is done after the loop so that currentGroup.dids is not changed while it is
            // being iterated.
            currentGroup.dids.removeAll(matchedDids);
        }
    }

    /**
     * Registers for network events and creates the four slot views; list index, container and slot
     * number all match (0 to 3).
     */
    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_device_quad);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        flOne = (FrameLayout) findViewById(R.id.fl_one);
        flTwo = (FrameLayout) findViewById(R.id.fl_two);
        flThree = (FrameLayout) findViewById(R.id.fl_three);
        flFour = (FrameLayout) findViewById(R.id.fl_four);
        llNoWifi = (LinearLayout) findViewById(R.id.ll_no_wifi);
        ivNoWifiClose = (ImageView) findViewById(R.id.iv_no_wifi_close);
        ivGroup = (ImageView) findViewById(R.id.iv_group);

        slotContainers = new ArrayList<>();
        slotContainers.add(flOne);
        slotContainers.add(flTwo);
        slotContainers.add(flThree);
        slotContainers.add(flFour);

        slotViews = new ArrayList<>();
        slotViews.add(new QuadLiveView(this, 0));
        slotViews.add(new QuadLiveView(this, 1));
        slotViews.add(new QuadLiveView(this, 2));
        slotViews.add(new QuadLiveView(this, 3));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivNoWifiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llNoWifi.setVisibility(View.GONE);
            }
        });

        ivGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceQuadActivity.this, DeviceGroupSelectActivity.class));
            }
        });
    }

    @Override
    public void onDeleteClicked(int slot) {
        if (currentGroup.dids != null) {
            GroupInfoData.ItemInfo itemInfo = null;
            for (GroupInfoData.ItemInfo info : currentGroup.dids) {
                if (info.slot == slot) {
                    itemInfo = info;
                    break;
                }
            }
            if (itemInfo != null) {
                unbindDeviceFromGroup(itemInfo);
            }
        }
    }

    @Override
    public void onErrorClicked(int slot) {
        showMenuDialog(slot);
    }

    @Override
    public void onDetailClicked(String did) {
        if (MainApplication.getInstance().getDeviceCache().get(did).isBatteryCamera()) {
            BatteryPlayActivity.startDisconnected(this, did, true);
        } else {
            DeviceDetailActivity.start(DeviceQuadActivity.this, did, 0, true);
        }
    }

    @Override
    public void onOfflineClicked() {
        showOfflineDialog();
    }

    @Override
    public void onControlsVisibilityChanged(boolean isShow) { }

    @Override
    public void onAddCameraClicked(final int slot) {
        if (deviceSelectDialog == null) {
            deviceSelectDialog = new DeviceSelectDialog(this);
        } else {
            deviceSelectDialog.reset();
        }
        if (deviceSelectDialog.isShowing()) {
            return;
        }
        deviceSelectDialog.setDeviceSelectListener(new DeviceSelectDialog.DeviceSelectListener() {
            @Override
            public void onDeviceSelected(String did) {
                GroupInfoData.ItemInfo info = new GroupInfoData.ItemInfo();
                info.did = did;
                info.slot = slot;

                // Ensures the list exists so that bindDeviceToGroup can add to it on success.
                if (currentGroup.dids == null) {
                    currentGroup.dids = new ArrayList<>();
                }

                // The old entry is replaced only when the server confirms, and that callback calls
                // init() again. Until then the slot keeps its previous entry; on failure it stays.
                bindDeviceToGroup(info);
                init();
                deviceSelectDialog.dismiss();
            }
        });
        deviceSelectDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < 4; i++) {
            slotViews.get(i).release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userApiUnit == null) {
            userApiUnit = new UserApiUnit(this);
        }
        loadCurrentGroup();
        // When no group existed, nothing is shown here; the default-group save callback runs init
        // instead.
        if (groups != null && groups.size() > 0) {
            init();
        }
    }

    @Override
    public void onBackPressed() {
        releaseSlotPlayers();
        super.onBackPressed();
    }

    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, where the slot views can be changed directly. Only
     * DISCONNECTED is acted on; every other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChange(NetChangeEvent event) {
        if (event != null) {
            if (event.state == NetworkInfo.State.DISCONNECTED) {
                for (int i = 0; i < 4; i++) {
                    slotViews.get(i).handleDisconnect();
                }
            }
        }
    }
}
