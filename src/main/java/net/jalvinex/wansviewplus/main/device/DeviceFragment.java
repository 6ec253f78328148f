/*
 * Shows the device cache as one list: pinned devices first, then the rest. Each row is drawn by
 * one of four card adapters, picked by kindOf. loadDevices fetches the list and pins into the
 * cache, redraws, then fetches service URLs. Those start camera links and post AlarmListEvent.
 * EventBus events from other screens reload, prune or redraw the list. The subscription covers the
 * fragment's whole life, while views exist only between onViewCreated and view teardown, so
 * handlers check refreshLayout or emptyView before touching views.
 */
package net.jalvinex.wansviewplus.main.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.AlarmListEvent;
import net.jalvinex.wansviewplus.event.DeleteInvitationEvent;
import net.jalvinex.wansviewplus.event.DeviceBindSuccessEvent;
import net.jalvinex.wansviewplus.event.DeviceIdEvent;
import net.jalvinex.wansviewplus.event.HibernateEvent;
import net.jalvinex.wansviewplus.event.ShareSuccessEvent;
import net.jalvinex.wansviewplus.link.SingleCameraChecker;
import net.jalvinex.wansviewplus.main.application.DeviceCache;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.WVFragment;
import net.jalvinex.wansviewplus.main.device.function.FunctionDataHelper;
import net.jalvinex.wansviewplus.main.device.widget.BaseDeviceAdapter;
import net.jalvinex.wansviewplus.main.device.widget.type.CameraB2;
import net.jalvinex.wansviewplus.main.device.widget.type.CameraListAdapter;
import net.jalvinex.wansviewplus.main.device.widget.type.GatewayListAdapter;
import net.jalvinex.wansviewplus.main.device.widget.type.UnknownDeviceAdapter;
import net.jalvinex.wansviewplus.p2p.event.DeviceRefreshEvent;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home's device tab: the account's devices from the server's device list, pinned ones first,
 * each on the card of its kind (camera, battery camera, gateway, unknown device), with the links
 * of its cameras; the add buttons open the add flow.
 */
public class DeviceFragment extends WVFragment {
    /**
     * These values are both RecyclerView view types and indexes into cardAdapters, so the add
     * order in onViewCreated must match them.
     */
    private static final int CAMERA = 0, BATTERY = 1, GATEWAY = 2, UNKNOWN = 3;

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Rebuilt by showDevices. Positions here are the list positions the adapter and
     * onDeviceRefresh use.
     */
    private final List<Camera> devices = new ArrayList<>();
    private final List<BaseDeviceAdapter<Camera>> cardAdapters = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> listAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type is used directly as an index, so an unlisted kind would go out of
            // range.
            return cardAdapters.get(viewType).createHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The same kind is computed again to pick the adapter that binds this row.
            cardAdapters.get(getItemViewType(position)).bindHolder(devices.get(position), position, holder);
        }

        @Override
        public int getItemViewType(int position) {
            return kindOf(devices.get(position));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, not with the view, so events can arrive
        // while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first because onViewCreated can run again for the same fragment. Without this, a
        // second set of four adapters would shift the indexes.
        cardAdapters.clear();
        cardAdapters.add(new CameraListAdapter(requireActivity()));
        cardAdapters.add(new CameraB2(requireActivity()));
        cardAdapters.add(new GatewayListAdapter(requireActivity()));
        cardAdapters.add(new UnknownDeviceAdapter(requireActivity()));
        emptyView = view.findViewById(R.id.ll_device_empty);
        view.findViewById(R.id.tv_quad).setOnClickListener(v -> startActivity(new Intent(context, DeviceQuadActivity.class)));
        View.OnClickListener addDevice = v -> startActivity(new Intent(context, AddDeviceSelectActivity.class));
        view.findViewById(R.id.tv_add_device).setOnClickListener(addDevice);
        view.findViewById(R.id.btn_add_first_device).setOnClickListener(addDevice);
        refreshLayout = view.findViewById(R.id.sfl_devices);
        // A pull-to-refresh reruns the whole fetch.
        refreshLayout.setOnRefreshListener(this::loadDevices);
        RecyclerView deviceList = view.findViewById(R.id.rv_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(context));
        deviceList.setAdapter(listAdapter);
        // A pin or unpin that the server took reorders the list.
        FunctionDataHelper.getInstance().getLiveData("KEY_PINNER", String.class).observe(getViewLifecycleOwner(), id -> showDevices());
        // Cached devices are drawn at once, then replaced when the server answer arrives.
        showDevices();
        loadDevices();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Home leaves this tab: a pull-to-refresh still running stops showing. */
    public void onTabHidden() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private static int kindOf(Camera camera) {
        // The gateway check comes first, so a type 8 device is a gateway whatever its model. A
        // type 3 device with an unsupported deviceMode is UNKNOWN, and a supported one is BATTERY
        // or CAMERA by isBatteryCamera().
        if (camera.deviceType == 8) {
            return GATEWAY;
        } else if (!DeviceInfoDictionary.isSupport(camera.deviceMode)) {
            return UNKNOWN;
        }
        return camera.isBatteryCamera() ? BATTERY : CAMERA;
    }

    /** Fetches the account's devices and pinned ids into the device cache, then shows them. */
    private void loadDevices() {
        refreshLayout.setRefreshing(true);
        OkGo.<ResponseBean<DeviceListBean>>post(ApiConfig.storeDeviceListUrl).tag(this)
                .upJson(ApiConfig.buildRequestJson(null, null))
                .execute(new JsonCallback<ResponseBean<DeviceListBean>>() {
                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        ResponseBean<DeviceListBean> bean = response.body();
                        // Only a successful answer with a result changes the cache. The pin list
                        // is cleared and refilled, so pins the server dropped go away. A failed
                        // answer keeps the old cache.
                        if (bean.isSuccess() && bean.result != null) {
                            DeviceCache cache = MainApplication.getInstance().getDeviceCache();
                            cache.upDate(bean.result.conDevices, bean.result.devGenerals);
                            cache.getPinners().clear();
                            if (bean.result.pinners != null) {
                                cache.getPinners().addAll(bean.result.pinners);
                            }
                        }
                        // The spinner stops and the list is redrawn only when the view exists.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                            showDevices();
                        }
                        // Called even when the answer reported failure, using whatever ids the
                        // cache holds.
                        loadDeviceUrls();
                    }

                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        // On a transport error, URLs are not fetched and no links start.
                        super.onError(response);
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * The cached devices' service URLs; with them the cameras link and Home checks their alarms
     * (AlarmListEvent).
     */
    private void loadDeviceUrls() {
        // Ids come from the cache as it is now, after any update above.
        List<String> ids = MainApplication.getInstance().getDeviceCache().getAllDeviceIds();
        new DeviceApi(MainApplication.getInstance()).getDeviceUrls(ids, new ResultCallback<List<DeviceUrlBean.UrlInfo>>() {
            @Override
            public void onSuccess(List<DeviceUrlBean.UrlInfo> result) {
                // Only a successful URL fetch starts links and the alarm check. A failure is
                // ignored silently.
                linkDevices();
                EventBus.getDefault().post(new AlarmListEvent());
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    /**
     * Starts the links of the listed cameras; each link's refresh status redraws its card
     * (onDeviceRefresh). No link reports on a camera that is not online or on a battery camera,
     * which links only while watched: their cards show them as listed.
     */
    private void linkDevices() {
        for (Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
            // An offline camera, or one SingleCameraChecker finds eligible, is marked with
            // refreshStatus 2 instead of being connected. Every other camera gets connectIfIdle.
            if (!camera.isOnline() || SingleCameraChecker.INSTANCE.isEligible(camera)) {
                camera.refreshStatus = 2;
            } else {
                MainApplication.getInstance().getSessionManager().connectIfIdle(camera.deviceId);
            }
        }
        // The status marks are set on the cached Camera objects, so a full redraw shows them.
        listAdapter.notifyDataSetChanged();
    }

    /** The cached devices, pinned ones first in pin order. */
    private void showDevices() {
        DeviceCache cache = MainApplication.getInstance().getDeviceCache();
        // Rebuilt from scratch, so removed devices disappear and pins keep their server order.
        devices.clear();
        for (String id : cache.getPinners()) {
            Camera camera = cache.get(id);
            // A pinned id missing from the cache is skipped.
            if (camera != null) {
                devices.add(camera);
            }
        }
        for (Camera camera : cache.getAllDevices()) {
            // A camera already added from the pin list is not added a second time.
            if (!devices.contains(camera)) {
                devices.add(camera);
            }
        }
        listAdapter.notifyDataSetChanged();
        // The empty placeholder shows exactly when no device is listed.
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRemoved(DeleteInvitationEvent event) {
        // The cache is updated even with no view. The list is redrawn only while one exists.
        MainApplication.getInstance().getDeviceCache().remove(event.deviceId);
        if (emptyView != null) {
            showDevices();
        }
    }

    /** Home or SharedDeviceDialog accepted a share: the camera is now the account's. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareAccepted(ShareSuccessEvent event) {
        // The reload runs only while the view exists, since loadDevices uses refreshLayout
        // directly.
        if (refreshLayout != null) {
            loadDevices();
        }
    }

    /** The add flow bound a new device to the account. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceBound(DeviceBindSuccessEvent event) {
        if (refreshLayout != null) {
            loadDevices();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceIdEvent event) {
        // Only a redraw of existing rows; the list itself is not rebuilt or refetched.
        listAdapter.notifyDataSetChanged();
    }

    /** A camera woken from hibernation comes back in the device list with its new status. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHibernateChanged(HibernateEvent event) {
        if (refreshLayout != null) {
            loadDevices();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRefresh(DeviceRefreshEvent event) {
        // No early exit, so every row holding that id is redrawn.
        for (int i = 0; i < devices.size(); i++) {
            if (TextUtils.equals(devices.get(i).deviceId, event.deviceId)) {
                listAdapter.notifyItemChanged(i);
            }
        }
    }
}
