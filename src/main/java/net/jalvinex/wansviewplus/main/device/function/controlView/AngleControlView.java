/*
 * Panel that lists the camera's saved preset view angles in a two-column grid. From it the user
 * can move the camera to an angle, rename or delete one, or add one by snapshotting the live video
 * and uploading the picture. setup has to follow setCamera and setMedia. It fills the angles list
 * from the camera's config and registers adapter callbacks, and those callbacks call DeviceApi and
 * then update angles, the adapter and the count text together. The edit button and the select
 * layout switch the adapter in and out of edit mode.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.adapter.ViewAnglesAdapter;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.ViewAnglesBean;
import net.jalvinex.wansviewplus.support.customview.dialog.InputDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.tools.itemDecoration.VideoItemDecoration;
import net.jalvinex.wansviewplus.support.utils.BitmapUtil;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

public class AngleControlView extends AbstractControlView implements View.OnClickListener {
    private LinearLayout   editLayout;
    private ImageView      editButton;
    private LinearLayout   selectLayout;
    private TextView       countText;
    private LinearLayout   emptyLayout;
    private RecyclerView   angleList;
    private ViewAnglesAdapter adapter;
    private DeviceApi      apiClient;
    private InputDialog  angleDialog;
    /**
     * Saved angles handed to the adapter in setup. Each removal or refill here is followed by a
     * matching notify call on the adapter.
     */
    private ArrayList<ViewAnglesBean.ViewAngle> angles = new ArrayList<>();

    public AngleControlView(Context context) {
        super(context);

    }

    /**
     * Runs from the super constructor, before this class's field initializers, so it reads the
     * context through the already inflated contentView.
     */
    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_tab_View);
    }


    /**
     * Only config entries with a non-empty url count as saved angles. Empty slots are skipped here
     * but still used by addAngle to find free space.
     */
    @Override
    public void setup() {
        apiClient = new DeviceApi(getContext());
        for (ViewAnglesBean.ViewAngle viewAngle : camera.getViewAnglesConfig().viewAngles) {
            if (!TextUtils.isEmpty(viewAngle.url)) {
                angles.add(viewAngle);
            }
        }
        adapter = new ViewAnglesAdapter(getContext(), camera.deviceId, angles);
        angleList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        angleList.addItemDecoration(new VideoItemDecoration(getContext(), false));
        angleList.setAdapter(adapter);
        angleList.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) angleList.getItemAnimator()).setSupportsChangeAnimations(false);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        // Each item fades in over 200 ms, and the next one starts 0.5 × 200 = 100 ms after the
        // previous one.
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        angleList.setLayoutAnimation(controller);
        adapter.setListener(new ViewAnglesAdapter.ViewAngleAdapterListener() {
            @Override
            public void onAngleClick(int position) {
                // In edit mode a tap does not move the camera. The position from the adapter is
                // passed to moveToPosition unchanged.
                if (!adapter.isEditMode()) {
                    apiClient.moveToPosition(camera.deviceId, position, new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            ToastUtils.showSnackbar(getRootView(), R.string.common_success);
                        }

                        @Override
                        public void onFail(int errCode, String errInfo) {
                            ToastUtils.showSnackbar(getRootView(), errInfo);
                        }
                    });
                }
            }

            @Override
            public void onAngleDelete(final int viewAngleId) {
                List<Integer> viewAngles = new ArrayList<>();
                viewAngles.add(viewAngleId);
                LoadingDialog.getInstance().show("LOADING", getContext());
                apiClient.deleteViewAngles(camera.deviceId, viewAngles, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        LoadingDialog.getInstance().dismiss("LOADING", 0);
                        ToastUtils.showSnackbar(contentView, R.string.common_success);
                        // Matches by viewAngle id, not by position, and stops at the first hit.
                        // Only one entry is removed and one adapter notify is sent.
                        for (int index = angles.size() - 1; index >= 0; index--) {
                            if (angles.get(index).viewAngle == viewAngleId) {
                                angles.remove(index);
                                adapter.notifyAngleRemoved(index);
                                updateCountText();
                                // Deleting the last angle leaves edit mode, because the edit
                                // button refuses to enter it on an empty list.
                                if (angles.isEmpty()) {
                                    editLayout.setVisibility(View.VISIBLE);
                                    selectLayout.setVisibility(View.GONE);
                                    adapter.setEditMode(false);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errInfo) {
                        LoadingDialog.getInstance().dismiss("LOADING", 0);
                        ToastUtils.showSnackbar(contentView, errInfo);
                    }
                });
            }

            @Override
            public void onAngleRename(ViewAnglesBean.ViewAngle viewAngle) {
                showAngleDialog(viewAngle);
            }
        });
        updateCountText();
    }

    /**
     * Called from the super constructor. It only assigns views and click listeners; the adapter
     * and angles are wired later, in setup.
     */
    @Override
    void bindViews(View contentView) {
        editLayout = contentView.findViewById(R.id.edit_angle_layout);
        editButton = contentView.findViewById(R.id.edit_angle);
        selectLayout = contentView.findViewById(R.id.select_layout);
        angleList = contentView.findViewById(R.id.rv_angle);
        emptyLayout = contentView.findViewById(R.id.empty_layout);
        countText = contentView.findViewById(R.id.tv_angles_count);
        contentView.findViewById(R.id.add_angle).setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
    }

    @Override
    int getLayoutId() {
        return R.layout.view_angle;
    }

    /**
     * The edit button enters edit mode only when angles exist, the select layout leaves it, and
     * add_angle starts the snapshot flow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_angle) {
            if (!angles.isEmpty()) {
                editLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
            } else {
                ToastUtils.showSnackbar(contentView, R.string.play_position_empty_tips);

            }
        } else if (id == R.id.select_layout) {
            editLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
            adapter.setEditMode(false);
        } else if (id == R.id.add_angle) {
            addAngle();
        }
    }

    /**
     * Looks for the first config slot whose url is empty. For example, with slots 1–4 where only 1
     * and 2 have urls, index becomes 3 and a snapshot is taken. With all four filled, the loop
     * ends on -1 and the "full" message shows. A missing or empty config gives index 1. The index
     * only decides whether there is room and is not passed on.
     */
    private void addAngle(){
        int index = 1;
        if (camera.getViewAnglesConfig() == null || camera.getViewAnglesConfig().viewAngles.size() == 0) {
            index = 1;
        } else{
            // use the first angle slot that has no picture yet
            for (int i = 0; i < camera.getViewAnglesConfig().viewAngles.size(); i++) {
                if (TextUtils.isEmpty(camera.getViewAnglesConfig().viewAngles.get(i).url)) {
                    index = camera.getViewAnglesConfig().viewAngles.get(i).viewAngle;
                    break;
                }
                index = -1;
            }
        }
        if (index == -1 || index >  4 ) {
            ToastUtils.showSnackbar(getRootView(), R.string.play_position_full);
        } else {
            takeSnapshot();
        }

    }

    /**
     * The number shown is capped at 4. An empty list hides the grid, shows the empty layout and
     * switches the edit icon to its light variant.
     */
    private void updateCountText() {
        if (angles.isEmpty()) {
            countText.setText(String.format(getContext().getResources().getString(R.string.play_position_count), "0"));
            angleList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            editButton.setImageResource(R.mipmap.ic_operate_light);
        } else {
            countText.setText(String.format(getContext().getResources().getString(R.string.play_position_count), angles.size() > 4 ? 4 : "" + angles.size()));
            angleList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            editButton.setImageResource(R.mipmap.ic_operate);
        }
    }

    /**
     * Sends the new name, and on success replaces the adapter's copy with the angle the server
     * returned. Any failure shows the generic error toast.
     */
    private void submitAngle(ViewAnglesBean.ViewAngle angle, String name) {
        LoadingDialog.getInstance().show("LOADING", getContext());
        DeviceApi api = new DeviceApi(getContext());
        api.renameViewAngle(camera.deviceId, angle, name, new ResultCallback<ViewAnglesBean.ViewAngle>() {
            @Override
            public void onSuccess(ViewAnglesBean.ViewAngle viewAngle) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                adapter.updateAngle(viewAngle);
            }

            @Override
            public void onFail(int errCode, String errInfo) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                ToastUtils.show(R.string.common_error);
            }
        });
    }

    /**
     * One dialog is reused. Its confirm listener is replaced on each call so it renames the angle
     * chosen last, and the dialog is prefilled with that angle's current name unless it is already
     * showing.
     */
    private void showAngleDialog(final ViewAnglesBean.ViewAngle angle) {
        if (angleDialog == null) {
            angleDialog = new InputDialog(getContext());
        }
        angleDialog.setOnConfirmListener(name -> submitAngle(angle, name));
        if (!angleDialog.isShowing()) {
            angleDialog.show(angle.name);
        }
    }


    /**
     * Takes a 1920×1080 snapshot into the device's view-angle folder and uploads ViewAngle.jpg
     * from it as "cam-viewangle". On success it rebuilds the list from the device cache.
     */
    private void takeSnapshot() {
        File assetFolder = new File(MainApplication.storageManager.getViewAngleDirectory(camera.deviceId));
        if (!assetFolder.exists()) {
            assetFolder.mkdirs();
        }
        // clear the files left in the snapshot folder
        if (assetFolder.listFiles() != null) {
            for (File file : assetFolder.listFiles()) {
                file.delete();
            }
        }

        boolean ret = media.takeSnapShot(MainApplication.storageManager.getViewAngleDirectory(camera.deviceId), 1920, 1080);

        boolean exist = false;
        // Proceeds only when the snapshot call succeeded and left exactly one file. Zero files or
        // extra files stop the flow silently.
        if (ret && assetFolder.listFiles().length == 1) {
            exist = true;
        }

        // upload only when exactly one snapshot file was written
        if (!exist) {
            return;
        }
        try {
            BitmapUtil.prepareSnapshot(camera.deviceId);
            // The same key is used to dismiss the dialog on success, on failure and in the catch
            // block, so each path closes it.
            LoadingDialog.getInstance().show("SNAP_VIEW_UPLOAD_WAIT", getContext());
            apiClient.uploadImage(camera.deviceId, MainApplication.storageManager.getViewAngleDirectory(camera.deviceId) + "ViewAngle.jpg", "cam-viewangle", new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    LoadingDialog.getInstance().dismiss("SNAP_VIEW_UPLOAD_WAIT", 0);
                    ToastUtils.showSnackbar(getRootView(), R.string.play_position_save_success);
                    // Takes the cached camera when one exists, so the new angle's url is picked up
                    // from its config.
                    if (MainApplication.getInstance().getDeviceCache().get(camera.deviceId) != null) {
                        camera = MainApplication.getInstance().getDeviceCache().get(camera.deviceId);
                    }
                    if (camera != null) {
                        if (camera.getViewAnglesConfig() != null) {
                            angles.clear();
                            // The list is cleared and the adapter notified before refilling, with
                            // one add notification per angle that has a url.
                            adapter.notifyDataSetChanged();
                            for (ViewAnglesBean.ViewAngle viewAngle : camera.getViewAnglesConfig().viewAngles) {
                                if (!TextUtils.isEmpty(viewAngle.url)) {
                                    angles.add(viewAngle);
                                    adapter.notifyAngleAdded();
                                }
                            }
                            updateCountText();
                        }
                    }


                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    LoadingDialog.getInstance().dismiss("SNAP_VIEW_UPLOAD_WAIT", 0);
                    // Every upload failure shows the time-out message, whatever the error code.
                    ToastUtils.showSnackbar(getRootView(), R.string.http_time_out);
                }
            });


        } catch (Exception e) {
            // Covers exceptions from prepareSnapshot or from starting the upload; the loading
            // dialog is closed here too.
            e.printStackTrace();
            LoadingDialog.getInstance().dismiss("SNAP_VIEW_UPLOAD_WAIT", 0);
            ToastUtils.showSnackbar(getRootView(), R.string.common_error);
        }
    }
}
