/*
 * Presents a list of device types the user can add, choosing the list and its layout from
 * build-flavor checks, and routes each tap either to a camera code-scanning flow or to the
 * device-add navigator. initView sets up the toolbar, the guide button, the adapter and the list.
 * initListener then attaches the tap handler to the adapter, so it must run after initView has
 * created the adapter. A tap flows through handleDeviceSelected, then either requestCameraAndScan,
 * where permission is checked before the capture screen opens, or straight to DeviceAddNavigator.
 */
package net.jalvinex.wansviewplus.main.device;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AddDeviceViewModel;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.PermissionBaseActivity;
import net.jalvinex.wansviewplus.main.device.adapter.AddDeviceAdapter;
import net.jalvinex.wansviewplus.main.device.guideVideo.GuideVideoActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.DeviceAddNavigator;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.customview.MyFloatActionButton;
import net.jalvinex.wansviewplus.support.tools.zxing.activity.CaptureActivity;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

public class AddDeviceSelectActivity extends BaseTittleActivity {

    private RecyclerView deviceList;
    /**
     * Created in initView; stays null until then, so nothing may touch it earlier.
     */
    private AddDeviceAdapter adapter;
    private MyFloatActionButton guideButton;


    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initListener() {
        // Every tap on a list row reports that row's model here, and the model's bind type decides
        // which flow starts.
        adapter.setListener(model -> handleDeviceSelected(model));
    }

    private void handleDeviceSelected(AddDeviceViewModel model) {
        // bind type 14 needs the camera to scan a code first
        if (model.getBindType() == 14) {
            requestCameraAndScan(14);
        } else {
            // Any bind type other than 14 skips the permission step; for example, a model with
            // bind type 4 calls launchForDeviceType(4, "", true).
            new DeviceAddNavigator(this).launchForDeviceType(model.getBindType(), "", true);
        }
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_select_device_type_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        deviceList = findViewById(R.id.rv_devices);
        guideButton = findViewById(R.id.fab_guide);
        // The guide button is hidden under only one flavor check and shown under every other.
        if (!ApiConfig.isHomeguardLiveFlavor()){
            guideButton.setVisibility(View.VISIBLE);
        }else {
            guideButton.setVisibility(View.GONE);
        }
        // The click listener is set whether the button is visible or not; a gone button simply
        // cannot receive taps.
        guideButton.setOnClickListener(view->{
            openGuideVideo(view);
        });
        // The adapter is attached before the layout manager and the device list are set, so the
        // list fills in once setDevices runs below.
        adapter = new AddDeviceAdapter();
        deviceList.setAdapter(adapter);
        // Only these two flavor checks get a two-column grid; every other build uses a single
        // vertical column.
        if (ApiConfig.isVendorGammaFlavor() || ApiConfig.isHugologFlavor()) {
            deviceList.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            deviceList.setLayoutManager(new LinearLayoutManager(this));
        }

        // Flavor checks are tried in order and the first match wins. If none matches, setDevices
        // is never called here.
        if(ApiConfig.isVendorGammaFlavor()){
            adapter.setDevices(new ArrayList<AddDeviceViewModel>(Arrays.asList(
                    new AddDeviceViewModel(17),
                    new AddDeviceViewModel(10),
                    new AddDeviceViewModel(9),
                    new AddDeviceViewModel(13),
                    new AddDeviceViewModel(23),
                    new AddDeviceViewModel(18),
                    new AddDeviceViewModel(12),
                    new AddDeviceViewModel(11),
                    new AddDeviceViewModel(7),
                    new AddDeviceViewModel(6),
                    new AddDeviceViewModel(8)
            )));
        } else if (ApiConfig.isVendorBetaFlavor()||ApiConfig.isVendorBetaCnFlavor()){
            // Both flavor checks in this condition share one list, in this display order.
            adapter.setDevices(new ArrayList<AddDeviceViewModel>(Arrays.asList(
                    new AddDeviceViewModel(1),
                    new AddDeviceViewModel(3),
                    new AddDeviceViewModel(4),
                    new AddDeviceViewModel(42),
                    new AddDeviceViewModel(5),
                    new AddDeviceViewModel(71),
                    new AddDeviceViewModel(55)
            )));
        } else if(ApiConfig.isHomeguardLiveFlavor()){
            adapter.setDevices(new ArrayList<AddDeviceViewModel>(Arrays.asList(
                    new AddDeviceViewModel(2),
                    new AddDeviceViewModel(3),
                    new AddDeviceViewModel(61),
                    new AddDeviceViewModel(4),
                    new AddDeviceViewModel(42)
            )));
        } else if(ApiConfig.isVendorAlphaFlavor()){
            adapter.setDevices(new ArrayList<AddDeviceViewModel>(Arrays.asList(
                    new AddDeviceViewModel(2),
                    new AddDeviceViewModel(4)
            )));
        } else if(ApiConfig.isFaleemiFlavor()){
            adapter.setDevices(new ArrayList<AddDeviceViewModel>(Arrays.asList(
                    new AddDeviceViewModel(1),
                    new AddDeviceViewModel(2),
                    new AddDeviceViewModel(3),
                    new AddDeviceViewModel(4),
                    new AddDeviceViewModel(5)
            )));
        } else if (ApiConfig.isHugologFlavor()){
            // Unlike the other branches, this one uses the four-argument constructor, giving each
            // entry a label, a flag and a link along with its bind type.
            adapter.setDevices(new ArrayList<AddDeviceViewModel>(Arrays.asList(
                    new AddDeviceViewModel(42, "T8",true, "https://www.youtube.com/watch?v=xViN96-mN7M"),
                    new AddDeviceViewModel(4, "G4",true, "https://www.youtube.com/watch?v=wg8oQKWZ41I&t=38s"),
                    new AddDeviceViewModel(3, "E3",true, "https://www.youtube.com/watch?v=Wc9Vxt4zuTM"),
                    new AddDeviceViewModel(2, "T4",true, "https://www.youtube.com/watch?v=yRLjoSlvJlg")
            )));
        }
    }

    private void openGuideVideo(View view){
        startActivity(new Intent(AddDeviceSelectActivity.this, GuideVideoActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_select;
    }

    /**
     * The bind type is captured by the callback so the capture screen learns which type it is
     * scanning for once permission is granted.
     */
    private void requestCameraAndScan(int bindType) {
        checkPermissions(new String[]{
                Manifest.permission.CAMERA
        }, new PermissionBaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // Runs only after CAMERA is granted, so the capture screen never starts without
                // camera access.
                CaptureActivity.start(AddDeviceSelectActivity.this, bindType, true);
            }

            @Override
            public void onDenied(boolean never) {
                ToastUtils.show(R.string.permission_denied);
                // When the denial is marked as never to be asked again, the user is sent to the
                // app's settings page after the toast, because another request would not show a
                // prompt.
                if (never) {
                    toAppDetailSetting();
                }
            }
        });
    }
}
