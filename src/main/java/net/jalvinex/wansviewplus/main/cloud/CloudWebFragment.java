/*
 * Shows the signed-in user's cloud-storage orders in a list, or an embedded web page when there
 * are none to show. onViewCreated binds the views, builds the order adapter, gets the web-page
 * service, then calls loadPlans(false). loadPlans fetches plans, records the promotion flag and a
 * per-user new-customer flag, and always chains to loadOrders. loadOrders filters the orders with
 * hasValidOrders and uses updateContent to switch between the list and the web page. Child
 * activities report back through onActivityResult with request codes 10, 11 and 12, and a
 * CloudRefreshEvent on the EventBus reloads only the orders.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.base.service.ServiceFactory;
import net.jalvinex.common.CloudServiceLocator;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.CloudStorageOrderInfo;
import net.jalvinex.wansviewplus.event.CloudBuyEvent;
import net.jalvinex.wansviewplus.event.CloudRefreshEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.WVFragment;
import net.jalvinex.wansviewplus.main.cloud.adapter.CloudStorageOrderAdapter;
import net.jalvinex.wansviewplus.main.cloud.callback.CloudCallbacks;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.DeviceDetailActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.cloudStorage.CloudStorageActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.cloudStorage.CloudStorageBatteryActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStoragePlanBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.Package;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudWebFragment extends WVFragment implements View.OnClickListener {
    private RecyclerView messageList;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout webContainer;
    private LinearLayout buyNewPlayLayout;
    private ImageView historyIcon;
    private ImageView aboutIcon;
    private CloudStorageOrderAdapter orderAdapter;
    /**
     * Last order response received; hasValidOrders prunes its orders list in place, so later
     * lookups by order id only see the orders that were kept.
     */
    private CloudStorageOrderBean orderBean;
    /**
     * Web page fragment hosted in web_content; it is reused across non-refresh calls to
     * updateContent and replaced on refresh.
     */
    private Fragment contentFragment;
    private CloudServiceLocator webService;
    /**
     * Set only when a plan request succeeds and null until then, which is why openPlanPurchase
     * checks it before use.
     */
    private CloudStoragePlanBean planBean;
    /**
     * True only when the plan response carries an activity policy whose subject equals "PrimeDay";
     * it takes precedence over the new-user and expired pages in updateContent.
     */
    private boolean hasActivityPromo = false;

    /**
     * Shows the order list when isMsgvisible is true, otherwise the web page, choosing the page
     * URL from the promotion flag and the stored new-user flag.
     */
    private void updateContent(boolean isMsgvisible, boolean isRefresh, CloudStorageOrderBean orderStorageOrderBean) {
        if (isMsgvisible) {
            webContainer.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
            orderAdapter.setOrders(orderStorageOrderBean);
        } else {
            webContainer.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
            // The web page is built once; later calls keep it unless isRefresh is true, so a plain
            // re-show does not reload the page.
            if (contentFragment == null || isRefresh) {
                String account = AccountHelper.AccountManager.getInstance().getUserId();
                // Reads the per-user flag that loadPlans writes; if it was never stored the
                // default false selects the expired-plan page.
                boolean isNewAccount = (boolean) PreferenceStore.getInstance(getActivity(), "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", account), false);
                if (hasActivityPromo) {
                    contentFragment = webService.createFragment(ApiConfig.activityIpcUrl,false);
                }else {
                    if (isNewAccount) {
                        contentFragment = webService.createFragment(ApiConfig.infoIpcUrl, false);
                    } else {
                        contentFragment = webService.createFragment(ApiConfig.infoExpiredUrl, false);
                    }
                }
                // commitAllowingStateLoss lets the replace go through even when it runs from a
                // network callback after the host's state has been saved, where a plain commit
                // would throw.
                getChildFragmentManager().beginTransaction().replace(R.id.web_content, contentFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Requests orders with statuses 1, 2 and 3; it is called from loadPlans whether or not the
     * plan request succeeds.
     */
    private void loadOrders(final boolean isRefresh) {
        List<Integer> status = new ArrayList<>();
        status.add(1);
        status.add(2);
        status.add(3);
        MainApplication.getInstance().getCloudController().getOrders(status, 1, isRefresh, new CloudCallbacks.CloudOrderCallback() {
            @Override
            public void onSuccess(CloudStorageOrderBean orderBean) {
                // Stops the spinner that loadPlans started.
                refreshLayout.setRefreshing(false);
                CloudWebFragment.this.orderBean = orderBean;
                // Example: two orders, one with status "3" and an agreement state other than
                // "Active", the other with status "1"; one is kept, so the list and buy button are
                // shown.
                if (hasValidOrders(orderBean)) {
                    updateContent(true, isRefresh, orderBean);
                    setBuyButtonVisible(true);
                } else {
                    updateContent(false, isRefresh, orderBean);
                    setBuyButtonVisible(false);
                }
            }

            // On failure the current list or web page stays as it was, and only a snackbar with
            // the server message appears.
            @Override
            public void onFail(int errorCode, String msg) {
                refreshLayout.setRefreshing(false);
                ToastUtils.showSnackbar(getView(), msg);
            }
        });
    }

    /**
     * Entry point for both the first load and pull-to-refresh; whatever the plan result, it ends
     * by loading orders.
     */
    private void loadPlans(boolean isRefresh){
        // The spinner is switched on here and switched off only in the loadOrders callbacks.
        refreshLayout.setRefreshing(true);
        MainApplication.getInstance().getCloudController().getPlans(1, isRefresh, new CloudCallbacks.CloudPlanCallback() {
            @Override
            public void onSuccess(CloudStoragePlanBean cloudPlanBean) {
                planBean = cloudPlanBean;
                // The promotion counts only when a policy exists and its subject is exactly
                // "PrimeDay"; any other subject resets the flag.
                hasActivityPromo = planBean.activityPolicy != null;
                if (hasActivityPromo){
                    if (!TextUtils.equals(planBean.activityPolicy.subject,"PrimeDay")){
                        hasActivityPromo = false;
                    }
                }
                // Marks the user as new when no trials were used (usedTrials == 0), keyed by user
                // id so accounts on one device don't share the flag.
                PreferenceStore.getInstance(getActivity(), "ACCOUNT").put(String.format("IS_CLOUD_NEW_USER_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), planBean.usedTrials == 0);
                loadOrders(isRefresh);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // planBean and hasActivityPromo keep their previous values here, so the page
                // choice falls back to the last successful plan fetch.
                loadOrders(isRefresh);
            }
        });
    }

    /**
     * Returns false for a null bean or an empty or missing list without touching it. Otherwise it
     * drops status-"3" orders whose agreement state is not "Active", writes the filtered list back
     * into the bean, and returns whether anything remains.
     */
    private boolean hasValidOrders(CloudStorageOrderBean orderBean) {
        if (orderBean == null || orderBean.orders == null || orderBean.orders.size() == 0) {
            return false;
        }
        List<CloudStorageOrderBean.CloudStorageOrder> tmp = new ArrayList<>();
        for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
            if (TextUtils.equals(order.status, "3") && !order.paypal.agreementState.equals("Active")) {
                continue;
            }
            tmp.add(order);
        }
        // This write is visible to every holder of the bean, including the orderBean field, so
        // order-id lookups elsewhere search the pruned list.
        orderBean.orders = tmp;
        return tmp.size() > 0;
    }

    private void setListeners() {
        buyNewPlayLayout.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the full plan-then-orders chain with refresh true, which
                // also rebuilds the web page if it is shown.
                loadPlans(true);
            }
        });
        orderAdapter.setListener(new CloudStorageOrderAdapter.OrderActionListener() {
            @Override
            public void onResubscribeClick(CloudStorageOrderInfo info) {
                openPlanPurchase(info);
            }

            @Override
            public void onOrderSelected(String orderId) {
                // Opens the add-device screen for the tapped order, passing the free device slots.
                // Example: limitDevices "3" with 1 linked device gives 2; "2" with 2 devices shows
                // the limit toast and returns without opening anything.
                Intent intent = new Intent(context, CloudAddDeviceActivity.class);
                for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                    if (TextUtils.equals(order._id, orderId)) {
                        int targetCount = Integer.parseInt(order.limitDevices);
                        intent.putExtra("limitDevices", targetCount - (order.devices == null ? 0 : order.devices.size()));
                        intent.putExtra("CloudStorageOrder", order);
                        if (targetCount - (order.devices == null ? 0 : order.devices.size()) <= 0) {
                            ToastUtils.show(String.format(getString(R.string.cloud_most_devices_added), targetCount));
                            return;
                        }
                    }
                }
                // If no order matches the id, no limit or order extras are set and the screen
                // still opens with the full device list.
                intent.putExtra("deviceType", 0);
                // relDids holds device ids linked to any order, not only the tapped one, so the
                // add screen can tell which devices are already used.
                ArrayList<String> devices = new ArrayList<>(orderBean.relDids);
                intent.putStringArrayListExtra("devices", devices);

                // Request 11; the added devices come back in onActivityResult.
                startActivityForResult(intent, 11);
            }

            @Override
            public void onDeviceClick(CloudStorageOrderInfo info) {
                // A camera absent from the device cache shows an error; otherwise battery cameras
                // open the battery player and the rest open the device detail screen.
                String deviceId = info.device.did;
                Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                if (camera == null) {
                    ToastUtils.show(R.string.play_error_invalid);
                } else if (camera.isBatteryCamera()){
                    BatteryPlayActivity.startCall(context, info.device.did, 1, false);
                } else {
                    DeviceDetailActivity.start(context, info.device.did, 1, false);
                }
            }

            @Override
            public void onSettingClick(CloudStorageOrderInfo orderInfo) {

                // Request 12; a changed order comes back in onActivityResult and replaces the
                // adapter's row.
                Intent intent = new Intent(context, CloudPlanSettingActivity.class);
                intent.putExtra("CloudStorageOrderInfo", orderInfo);
                startActivityForResult(intent, 12);
            }

            @Override
            public void onDeviceItemClick(CloudStorageOrderInfo orderInfo) {
                // Three cases: a camera missing from the cache still opens the standard storage
                // screen; a cached camera with refreshStatus 0 only shows a connecting snackbar;
                // otherwise the battery or standard storage screen opens.
                String deviceId = orderInfo.device.did;
                Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
                if (camera == null) {
                    Intent intent = new Intent(context, CloudStorageActivity.class);
                    intent.putExtra("deviceId", orderInfo.device.did);
                    // Attaches the full order object whose id matches the tapped row, so the
                    // storage screen gets the order without fetching it again.
                    for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                        if (TextUtils.equals(order._id, orderInfo._id)) {
                            intent.putExtra("CloudStorageOrder", order);
                        }
                    }
                    // Request 10; the result reports whether a device was removed from or changed
                    // in the order.
                    startActivityForResult(intent, 10);
                } else if (camera.refreshStatus == 0) {
                    ToastUtils.showSnackbar(refreshLayout, R.string.home_connecting);
                } else {
                    Intent intent = new Intent(context, camera.isBatteryCamera() ? CloudStorageBatteryActivity.class : CloudStorageActivity.class);
                    intent.putExtra("deviceId", orderInfo.device.did);
                    for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                        if (TextUtils.equals(order._id, orderInfo._id)) {
                            intent.putExtra("CloudStorageOrder", order);
                        }
                    }
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    /**
     * Finds the plan with the same level as the tapped order, then the package whose original
     * price amount equals the order product's, checking quarterly, yearly and monthly in that
     * order. If either lookup fails, or plans were never loaded, nothing opens.
     */
    private void openPlanPurchase(CloudStorageOrderInfo info) {
        CloudStoragePlanBean.CloudStoragePlan oldPlan = null;
        if (planBean != null){
            // No break, so if several plans share a level the last one wins.
            for (CloudStoragePlanBean.CloudStoragePlan plan : planBean.plans){
                if (info.level.equals(plan.level)){
                    oldPlan = plan;
                }
            }
        }

        Package targetPackage = null;
        if (oldPlan != null){
            if (oldPlan.quarterly !=null && oldPlan.quarterly.price.oriAmount.equals(info.product.price.oriAmount)){
                targetPackage = oldPlan.quarterly;
            }else if (oldPlan.yearly !=null && oldPlan.yearly.price.oriAmount.equals(info.product.price.oriAmount)){
                targetPackage = oldPlan.yearly;
            }else if (oldPlan.monthly !=null && oldPlan.monthly.price.oriAmount.equals(info.product.price.oriAmount)){
                targetPackage = oldPlan.monthly;
            }
        }
        if (targetPackage != null) {
            CloudExpiredActivity.start(getActivity(), oldPlan, targetPackage, planBean.pricePolicy, true);
        }
    }

    /**
     * In the live flavor the buy button is always hidden; in every other flavor it follows the
     * argument, which callers set true only when valid orders exist.
     */
    public void setBuyButtonVisible(boolean isMsgvisible){
        if (!ApiConfig.isLiveFlavor()) {
            buyNewPlayLayout.setVisibility(isMsgvisible ? View.VISIBLE : View.GONE);
        }else {
            buyNewPlayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == 10) {
                String deviceId = data.getStringExtra("deviceId");
                String orderId = data.getStringExtra("orderId");
                orderAdapter.removeDevice(orderId, deviceId);
                orderBean.relDids.remove(deviceId);
                loadPlans(true);
            } else if (resultCode == 11) {
                String deviceId = data.getStringExtra("deviceId");
                String orderId = data.getStringExtra("orderId");
                orderAdapter.refreshDevice(orderId, deviceId);
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            String orderId = data.getStringExtra("orderId");
            ArrayList<String> deviceIds = data.getStringArrayListExtra("devices");
            // relDids is updated at once so a new add-device tap before the reload returns already
            // excludes these devices.
            orderBean.relDids.addAll(deviceIds);
            orderAdapter.addDevices(orderId, deviceIds);
            loadPlans(true);
            // Only the first added device is opened; its storage screen opens only when the cached
            // camera's refreshStatus is 2, otherwise a toast explains why.
            Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceIds.get(0));
            if (camera == null) {
                ToastUtils.show(R.string.device_unknow);
            } else if (camera.refreshStatus != 2) {
                ToastUtils.show(R.string.home_connecting);
            } else {
                Intent intent = new Intent(context, camera.isBatteryCamera() ? CloudStorageBatteryActivity.class : CloudStorageActivity.class);
                intent.putExtra("deviceId", deviceIds.get(0));
                for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                    if (TextUtils.equals(order._id, orderId)) {
                        intent.putExtra("CloudStorageOrder", order);
                    }
                }
                startActivityForResult(intent, 10);
            }
        }else if (requestCode == 12 && resultCode == Activity.RESULT_OK){
            // The returned order replaces the adapter's entry without a network reload.
            CloudStorageOrderInfo orderInfo = (CloudStorageOrderInfo) data.getSerializableExtra("CloudStorageOrderInfo");
            orderAdapter.updateOrder(orderInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_buy_new_play) {
            webService.open(getActivity(), ApiConfig.buyPlanListUrl, null, false, false,false);
            EventBus.getDefault().post(new CloudBuyEvent(false));
            EventTracker.getInstance(getActivity()).logClickEvent(EventTracker.cloudBuyStartNum, 1);
        } else if (v.getId() == R.id.iv_right) {
            startActivity(new Intent(getActivity(), CloudPlanHistoryActivity.class));
        } else if (v.getId() == R.id.iv_cloud_about) {
            webService.open(getActivity(), ApiConfig.introductionUrl, null, false, false,false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events are received for the
        // fragment's whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cloud_web, null);
        // A clickable root consumes touches, so taps don't fall through to views beneath this
        // fragment.
        root.setClickable(true);
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlanRefresh(CloudRefreshEvent event) {
        refreshLayout.setRefreshing(true);
        List<Integer> status = new ArrayList<>();
        status.add(1);
        status.add(2);
        status.add(3);
        MainApplication.getInstance().getCloudController().getOrders(status, 1, true, new CloudCallbacks.CloudOrderCallback() {
            @Override
            public void onSuccess(CloudStorageOrderBean orderBean) {
                refreshLayout.setRefreshing(false);
                CloudWebFragment.this.orderBean = orderBean;
                if (hasValidOrders(orderBean)) {
                    // Writing false here means a later fallback to the web page picks the expired
                    // page instead of the new-user page.
                    PreferenceStore.getInstance(getActivity(), "ACCOUNT").put(String.format("IS_CLOUD_NEW_USER_%1$s", AccountHelper.AccountManager.getInstance().getUserId()), false);
                    orderAdapter.setResubscribable(false);
                    updateContent(true, false, orderBean);
                } else {
                    updateContent(false, false, orderBean);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                refreshLayout.setRefreshing(false);
                ToastUtils.showSnackbar(getView(), msg);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        historyIcon = view.findViewById(R.id.iv_right);
        aboutIcon = view.findViewById(R.id.iv_cloud_about);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        webContainer = view.findViewById(R.id.web_content);
        buyNewPlayLayout = view.findViewById(R.id.ll_buy_new_play);
        messageList = view.findViewById(R.id.rv_message_list);
        // Both vendor flavors leave the buy button as the layout defines it; all others hide it
        // until orders load.
        if (ApiConfig.isVendorAlphaFlavor()||ApiConfig.isVendorBetaFlavor()) {

        }else {
            setBuyButtonVisible(false);
        }
        messageList.setLayoutManager(new LinearLayoutManager(context));
        messageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                int position = messageList.getChildAdapterPosition(view);
                if (position != 0) {
                    if (orderAdapter != null && orderAdapter.getItem(position) != null && orderAdapter.getItem(position).isHead) {
                        outRect.set(0, DisplayUtils.dpToPx(context, 8), 0, 0);
                    }
                }
            }
        });
        // The adapter must exist before loadPlans, because the order callbacks and the item
        // decoration use it.
        orderAdapter = new CloudStorageOrderAdapter(context, CloudStorageOrderAdapter.planType);
        messageList.setAdapter(orderAdapter);

        ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);

        //列表动画
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        // Each row fades in over 200 ms, and a delay of 0.5 staggers rows by half of that, so with
        // ORDER_NORMAL row n starts at n × 100 ms.
        animation.setDuration(200);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setDelay(0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        messageList.setLayoutAnimation(controller);

        // Obtained before loadPlans because updateContent and onClick use it to build and open web
        // pages.
        webService = ServiceFactory.getService(CloudServiceLocator.class);
        loadPlans(false);
        // Listeners are attached after the first load is requested; the refresh and row listeners
        // depend on orderAdapter and refreshLayout being bound above.
        setListeners();
    }
}
