/*
 * Shows the signed-in account's cloud storage orders in a list, or an empty panel whose text
 * depends on a running promotion, a stored new-user flag or an expired plan. On view creation it
 * binds views, sets up the list and adapter, then loads plans and chains an order load after it
 * whether or not the plan call succeeds, so the promotion state and the per-account new-user
 * preference are written before updateEmptyState reads them. It registers with EventBus for its
 * whole lifetime: CloudRefreshEvent reloads orders only, and CloudVisibilityEvent toggles the buy
 * entry. Adapter callbacks open child screens with request codes 10, 11 and 12, whose results
 * onActivityResult applies to the adapter and orderBean.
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
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.CloudStorageOrderInfo;
import net.jalvinex.wansviewplus.event.CloudBuyEvent;
import net.jalvinex.wansviewplus.event.CloudRefreshEvent;
import net.jalvinex.wansviewplus.event.CloudVisibilityEvent;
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
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudFragment extends WVFragment implements View.OnClickListener {

    /**
     * Entry for buying a new plan; its visibility is only ever set through updateBuyEntry.
     */
    private LinearLayout buyNewPlayLayout;
    private RecyclerView orderList;
    /**
     * Set on each successful plan load: true only when the response has an activityPolicy whose
     * subject is the string "PrimeDay". Read by updateEmptyState to choose the promotion text.
     */
    private boolean hasActivity = false;// 是否有活动

    private LinearLayout emptyLayout;
    private TextView introText;
    private TextView noteTitle;
    private TextView noteContent;
    private AppCompatButton buyButton;
    private AppCompatButton buyDirectButton;

    private ImageView rightIcon;
    private ImageView aboutIcon;

    private SwipeRefreshLayout refreshLayout;
    private CloudStorageOrderAdapter orderAdapter;
    private ImageView emptyImage;
    /**
     * Last order response, null until the first successful order load. hasValidOrders filters its
     * orders list in place, and the adapter callbacks and onActivityResult look orders up by id in
     * that filtered list.
     */
    private CloudStorageOrderBean orderBean;
    private boolean hasOrders = false;

    /**
     * Copied from the activity policy only when the subject matches, so a non-matching policy
     * leaves the previous value untouched.
     */
    private int discountPercent;
    /**
     * Refreshed from preferences on every updateEmptyState call; onClick reads this cached value,
     * not the preference.
     */
    private boolean newUser;
    /**
     * Null until a plan load succeeds; startRenew and updateEmptyState both check for null before
     * using it.
     */
    private CloudStoragePlanBean planBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events are delivered for the
        // fragment's lifetime rather than only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud, null);
        // A clickable root consumes touches, so taps on blank areas do not fall through to views
        // beneath the fragment.
        view.setClickable(true);
        return view;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches orders with status codes 1, 2 and 3 through the shared cloud controller, passing
     * isRefresh through. It turns off the spinner that loadPlans turned on. On success it shows
     * either the list or the refreshed empty panel and posts a matching CloudVisibilityEvent; on
     * failure it shows the empty panel with its text unchanged and posts nothing.
     */
    private void loadOrders(boolean isRefresh) {
        List<Integer> status = new ArrayList<>();
        status.add(1);
        status.add(2);
        status.add(3);
        MainApplication.getInstance().getCloudController().getOrders(status, 1, isRefresh, new CloudCallbacks.CloudOrderCallback() {
            @Override
            public void onSuccess(CloudStorageOrderBean bean) {
                refreshLayout.setRefreshing(false);
                orderBean = bean;
                // hasValidOrders rewrites bean.orders, so the adapter and later lookups through
                // orderBean only see the kept orders.
                if (hasValidOrders(bean)) {
                    orderList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // This fragment also subscribes to CloudVisibilityEvent, so this post reaches
                    // onCloudBottomBuy here too and asks updateBuyEntry to show the buy entry.
                    EventBus.getDefault().post(new CloudVisibilityEvent(1, true));
                    orderAdapter.setOrders(bean);
                } else {
                    // Texts are updated before the panel is shown, using hasActivity and the
                    // new-user flag that loadPlans has just written.
                    updateEmptyState();
                    orderList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new CloudVisibilityEvent(1, false));
                }
            }

            @Override
            public void onFail(int code, String message) {
                refreshLayout.setRefreshing(false);
                orderList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Turns the refresh spinner on, then fetches plans. Both outcomes chain into loadOrders with
     * the same isRefresh, so orders always load after plans. On failure planBean, hasActivity and
     * discountPercent keep their earlier values.
     */
    private void loadPlans(boolean isRefresh) {
        refreshLayout.setRefreshing(true);
        MainApplication.getInstance().getCloudController().getPlans(1, isRefresh, new CloudCallbacks.CloudPlanCallback() {
            @Override
            public void onSuccess(CloudStoragePlanBean bean) {
                planBean = bean;
                // Starts from whether a policy exists, then clears it for any other subject. For
                // example, a policy with subject "Other" leaves hasActivity false and
                // discountPercent unchanged.
                hasActivity = (planBean.activityPolicy != null);
                if (hasActivity) {
                    if (TextUtils.equals(bean.activityPolicy.subject, "PrimeDay")) {
                        discountPercent = bean.activityPolicy.discountPercentage;
                    } else {
                        hasActivity = false;
                    }
                }
                // The key carries the account id, so each account has its own flag. It is true
                // exactly when usedTrials is 0; for account id 42 with usedTrials 0 the stored
                // entry is IS_CLOUD_NEW_USER_42 = true. It is written before loadOrders so the
                // empty state reads the fresh value.
                PreferenceStore.getInstance(getActivity(), "ACCOUNT").put(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getAccountId()), planBean.usedTrials == 0 ? true : false);
                loadOrders(isRefresh);
            }

            @Override
            public void onFail(int code, String message) {
                loadOrders(isRefresh);
            }
        });
    }

    /**
     * Builds a new list that drops each order whose status is "3" and whose PayPal agreementState
     * is not "Active", writes it back into bean.orders, and returns whether any remain. For
     * example, orders with statuses "1", "3"/Active and "3"/Cancelled keep the first two and
     * return true. A null bean, null list or empty list returns false and leaves the bean
     * unchanged.
     */
    private boolean hasValidOrders(CloudStorageOrderBean bean) {
        if (bean != null && bean.orders != null && bean.orders.size() != 0) {
            List<CloudStorageOrderBean.CloudStorageOrder> orders = new ArrayList<>();
            for (CloudStorageOrderBean.CloudStorageOrder order : bean.orders) {
                // The agreement state is read only for status "3" orders, and it is reached
                // through paypal without a null check.
                if (TextUtils.equals(order.status, "3") && !order.paypal.agreementState.equals("Active")) {
                    continue;
                } else {
                    orders.add(order);
                }
            }
            bean.orders = orders;
            if (orders.size() > 0)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Passes isRefresh false, unlike pull-to-refresh and the result handlers, which all pass true.
     */
    private void loadAll() {
        // first load plans; then load orders
        loadPlans(false);
    }

    /**
     * Needs orderAdapter, refreshLayout and the header views to exist, so it runs last in
     * onViewCreated. The item callbacks read orderBean, which a completed order load sets.
     */
    private void bindListeners() {
        buyNewPlayLayout.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);
        introText.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the full plans-then-orders chain as a refresh.
                loadPlans(true);
            }
        });
        orderAdapter.setListener(new CloudStorageOrderAdapter.OrderActionListener() {
            @Override
            public void onOrderSelected(String id) {
                // Finds the tapped order by id and works out its remaining quota. For example,
                // limitDevices "4" with 4 bound devices gives rest 0, shows a toast with 4 and
                // starts nothing; with 1 bound device, 3 goes out as the "limitDevices" extra. If
                // no order id matches, the screen starts without quota or order extras.
                Intent intent = new Intent(context, CloudAddDeviceActivity.class);
                int limitDevices = 0;
                for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                    if (TextUtils.equals(order._id, id)) {
                        // Integer.parseInt throws NumberFormatException if the server sends a
                        // non-numeric limit.
                        limitDevices = Integer.parseInt(order.limitDevices); // 总配额
                        int selectedDevices = order.devices == null ? 0 : order.devices.size(); // 已选用的配额
                        int rest = limitDevices - selectedDevices; // 剩下的配额
                        intent.putExtra("limitDevices", rest);
                        intent.putExtra("CloudStorageOrder", order);
                        if (rest <= 0) {
                            ToastUtils.show(String.format(getString(R.string.cloud_most_devices_added), limitDevices));
                            return;
                        }
                    }
                }
                intent.putExtra("deviceType", 0);
                // The already bound device ids are copied into the intent; onActivityResult keeps
                // relDids in step so this list stays current.
                intent.putStringArrayListExtra("devices", new ArrayList<>(orderBean.relDids));
                // Request code 11 is handled in onActivityResult, which adds the returned devices
                // and may open the first one's storage settings.
                startActivityForResult(intent, 11); //从Cloud添加设备
            }

            @Override
            public void onDeviceClick(CloudStorageOrderInfo device) {
                // Only cameras present in the device cache can be opened. Battery cameras go to
                // the battery player and all others go to the device detail screen.
                Camera camera = MainApplication.getInstance().getDeviceCache().get(device.device.did);
                if (camera == null) {
                    ToastUtils.show(R.string.play_error_invalid);
                } else {
                    if (camera.isBatteryCamera()) {
                        BatteryPlayActivity.startCall(context, device.device.did, 1, false);
                    } else
                        DeviceDetailActivity.start(context, device.device.did, 1, false);
                }
            }

            @Override
            public void onResubscribeClick(CloudStorageOrderInfo orderInfo) {
                startRenew(orderInfo);
            }

            @Override
            public void onSettingClick(CloudStorageOrderInfo device) {
                // Request code 12 returns an updated CloudStorageOrderInfo on RESULT_OK, which is
                // applied with updateOrder.
                Intent intent = new Intent(context, CloudPlanSettingActivity.class);
                intent.putExtra("CloudStorageOrderInfo", device);
                startActivityForResult(intent, 12);
            }

            @Override
            public void onDeviceItemClick(CloudStorageOrderInfo device) {
                // There are three cases. A camera missing from the cache still opens the standard
                // storage screen. A camera with refreshStatus 0 only gets a snackbar. Any other
                // cached camera opens the battery or standard screen by type. In both opening
                // cases the order whose _id matches is attached, and the result comes back under
                // code 10.
                String did = device.device.did;
                Camera camera = MainApplication.getInstance().getDeviceCache().get(did);
                if (camera == null) {
                    Intent intent = new Intent(context, CloudStorageActivity.class);
                    intent.putExtra("deviceId", device.device.did);
                    // 找到订单参数
                    for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                        if (TextUtils.equals(order._id, device._id))
                            intent.putExtra("CloudStorageOrder", order);
                    }
                    startActivityForResult(intent, 10);
                } else if (camera.refreshStatus == 0) {
                    ToastUtils.showSnackbar(refreshLayout, R.string.home_connecting);
                    return;
                } else {
                    Intent intent = new Intent(context, camera.isBatteryCamera() ? CloudStorageBatteryActivity.class : CloudStorageActivity.class);
                    intent.putExtra("deviceId", device.device.did);
                    // 找到订单参数
                    for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                        if (TextUtils.equals(order._id, device._id))
                            intent.putExtra("CloudStorageOrder", order);
                    }
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    /**
     * Picks the plan whose level equals the order's level, where the last match wins. It then
     * picks the package whose original amount equals the order's, checking quarterly, then yearly,
     * then monthly. For example, with order amount "9.99" and quarterly "29.99", yearly "99.99",
     * monthly "9.99", monthly is chosen. If planBean is null or nothing matches, nothing is shown.
     */
    private void startRenew(CloudStorageOrderInfo orderInfo) {
        CloudStoragePlanBean.CloudStoragePlan selectedPlan = null;
        net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.Package selectedPackage = null;
        if (planBean != null) {
            for(CloudStoragePlanBean.CloudStoragePlan plan : planBean.plans) {
                if (orderInfo.level.equals(plan.level)) {
                    selectedPlan = plan;
                }
            }
        }
        if (selectedPlan != null) {
            if (selectedPlan.quarterly != null && selectedPlan.quarterly.price.oriAmount.equals(orderInfo.product.price.oriAmount)) {
                selectedPackage = selectedPlan.quarterly;
            } else if (selectedPlan.yearly != null && selectedPlan.yearly.price.oriAmount.equals(orderInfo.product.price.oriAmount)) {
                selectedPackage = selectedPlan.yearly;
            } else{
                if (selectedPlan.monthly != null && selectedPlan.monthly.price.oriAmount.equals(orderInfo.product.price.oriAmount)) {
                    selectedPackage = selectedPlan.monthly;
                }
            }
        }

        if (selectedPackage != null) {
            CloudExpiredActivity.start(getActivity(), selectedPlan, selectedPackage, planBean.pricePolicy, true);
        }
    }

    /**
     * Chooses the panel text in priority order: an active promotion, then a new user, then an
     * expired plan. The last two branches also tag introText with true or false, while the
     * promotion branch leaves the tag as it was. A missing preference reads as false, so the user
     * counts as not new.
     */
    private void updateEmptyState() {
        newUser = (boolean) PreferenceStore.getInstance(getActivity(), "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getAccountId()), false);
        if (hasActivity) {
            if (planBean != null && planBean.activityPolicy != null) {
                if (TextUtils.equals(planBean.activityPolicy.subject, "PrimeDay")) {
                    noteTitle.setText(R.string.cloud_primeday_title);
                    String startTime = TimeUtils.formatDisplayDate(planBean.activityPolicy.startDate);
                    String endTime = TimeUtils.formatDisplayDate(planBean.activityPolicy.endDate);
                    // The discount is shown as a percentage; for example, discountPercent 20
                    // becomes "20%", followed by the start and end dates formatted for display.
                    noteContent.setText(String.format(getString(R.string.cloud_primeday_detail), discountPercent + "%", startTime, endTime));
                    buyButton.setText(R.string.cloud_storage_re_subscribe);
                    emptyImage.setImageResource(R.mipmap.ic_cloud_strage_prime_day);
                }
            }
        } else if (newUser) {
            noteTitle.setText(R.string.cloud_storage_experience);
            noteContent.setText(R.string.cloud_storage_empty);
            buyButton.setText(R.string.cloud_storage_start_free);
            introText.setTag(true);
            // The price-in-text label and the direct-buy button apply only to the CN beta vendor
            // flavor, and only for new users.
            if (ApiConfig.isVendorBetaCnFlavor()) {
                buyButton.setText(String.format(getString(R.string.cloud_storage_free_trial_cn), "0.99"));
                buyDirectButton.setVisibility(View.VISIBLE);
            }
        } else {
            noteTitle.setText(R.string.cloud_storage_plan_expired);
            noteContent.setText(R.string.cloud_storage_empty);
            buyButton.setText(R.string.cloud_storage_re_subscribe);
            introText.setTag(false);
        }
        introText.setText(R.string.cloud_storage_learn_more);
    }

    /**
     * Reloads orders only, as a refresh, and skips plans. On success with orders left, it marks
     * the account as no longer new and turns off resubscribe in the adapter. Unlike loadOrders, it
     * posts no CloudVisibilityEvent, and its empty case does not call updateEmptyState, so the
     * panel keeps its previous text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlanRefresh(CloudRefreshEvent cloudRefreshEvent) {
        refreshLayout.setRefreshing(true);
        List<Integer> status = new ArrayList<>();
        status.add(1);
        status.add(2);
        status.add(3);
        MainApplication.getInstance().getCloudController().getOrders(status, 1, true, new CloudCallbacks.CloudOrderCallback() {
            @Override
            public void onSuccess(CloudStorageOrderBean bean) {
                refreshLayout.setRefreshing(false);
                orderBean = bean;
                if (hasValidOrders(bean)) {
                    // Clears the per-account new-user flag, so later updateEmptyState calls and
                    // the buy click treat this account as existing.
                    PreferenceStore.getInstance(getActivity(), "ACCOUNT").put(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getAccountId()), false);
                    orderList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    hasOrders = true;
                    orderAdapter.setResubscribable(false);
                    orderAdapter.setOrders(bean);
                } else {
                    orderList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(int code, String message) {
                refreshLayout.setRefreshing(false);
                orderList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rightIcon = view.findViewById(R.id.iv_right);
        aboutIcon = (ImageView) view.findViewById(R.id.iv_cloud_about);
        buyNewPlayLayout = (LinearLayout) view.findViewById(R.id.ll_buy_new_play);

        emptyLayout = view.findViewById(R.id.ll_cloud_none);
        emptyImage = view.findViewById(R.id.iv_image);
        introText = view.findViewById(R.id.tv_cloud_introduction);
        noteTitle = view.findViewById(R.id.tv_cloud_note_title);
        noteContent = view.findViewById(R.id.tv_cloud_note_content);
        buyButton = view.findViewById(R.id.btn_cloud_buy);
        buyDirectButton = view.findViewById(R.id.btn_cloud_buy_direct);
        // Only touches empty-panel views and preferences, so it can run before the refresh layout
        // and list are looked up. hasActivity is still false here, so the first display uses the
        // stored new-user flag.
        updateEmptyState();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        orderList = (RecyclerView) view.findViewById(R.id.rv_message_list);
        orderList.setLayoutManager(new LinearLayoutManager(context));
        orderList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                int pos = orderList.getChildAdapterPosition(view);
                // Adds an 8dp top gap above each header row except the first. For example, a
                // header at position 3 gets the gap, while position 0 never does. The null check
                // on orderAdapter covers layout passes before the adapter is assigned.
                if (pos != 0 && (orderAdapter != null && orderAdapter.getItem(pos) != null && orderAdapter.getItem(pos).isHead)) {
                    outRect.set(0, DisplayUtils.dpToPx(context, 8), 0, 0);
                }
            }
        });
        orderAdapter = new CloudStorageOrderAdapter(context, CloudStorageOrderAdapter.planType);
        orderList.setAdapter(orderAdapter);
        ((SimpleItemAnimator) orderList.getItemAnimator()).setSupportsChangeAnimations(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        // The delay is a fraction of the 200 ms fade, so each child starts 100 ms after the
        // previous one; the third child starts at 200 ms.
        LayoutAnimationController controllerAlpha = new LayoutAnimationController(alphaAnimation, 0.5f);
        controllerAlpha.setOrder(LayoutAnimationController.ORDER_NORMAL);
        orderList.setLayoutAnimation(controllerAlpha);

        introText.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        buyDirectButton.setOnClickListener(this);

        // Flavors other than the alpha and beta vendor flavors start with the buy entry hidden; a
        // later CloudVisibilityEvent can still show it.
        if (!ApiConfig.isVendorAlphaFlavor() && !ApiConfig.isVendorBetaFlavor()) {
            updateBuyEntry(false);
        }

        // Runs before bindListeners.
        loadAll();

        bindListeners();
    }

    /**
     * The live flavor hides the entry whatever show says; every other flavor follows show.
     */
    public void updateBuyEntry(boolean show) {
        if (!ApiConfig.isLiveFlavor()) {
            buyNewPlayLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            buyNewPlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Code 10 with result 10 means a device was removed from an order: it is dropped from the
     * adapter and relDids, then everything reloads. Result 11 refreshes that device row in place.
     * Code 11 with RESULT_OK adds devices and reloads. Code 12 with RESULT_OK replaces an order
     * row. These branches read data without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // back from cloud plan
            if (resultCode == 10) {
                String did = data.getStringExtra("deviceId");
                String id = data.getStringExtra("orderId");
                orderAdapter.removeDevice(id, did);
                // Keeps relDids in step, because it is sent as the "devices" list when the
                // add-device screen opens.
                orderBean.relDids.remove(did);
                // reset
                loadPlans(true);
            } else if(resultCode == 11) {
                String did = data.getStringExtra("deviceId");
                String id = data.getStringExtra("orderId");
                orderAdapter.refreshDevice(id, did);
            }
        } else if (requestCode == 11) {
            // cloud go to add device
            if (resultCode == Activity.RESULT_OK) {
                String orderId = data.getStringExtra("orderId");
                ArrayList<String> devices = data.getStringArrayListExtra("devices");
                orderBean.relDids.addAll(devices);
                orderAdapter.addDevices(orderId, devices);
                loadPlans(true);
                // Only the first returned device is opened, and get(0) requires the returned list
                // to be non-empty.
                Camera camera = MainApplication.getInstance().getDeviceCache().get(devices.get(0));
                if (camera == null) {
                    ToastUtils.show(R.string.device_unknow);
                } else if (camera.refreshStatus != 2) {
                    ToastUtils.show(R.string.home_connecting);
                } else {
                    Intent intent = new Intent(context, camera.isBatteryCamera() ? CloudStorageBatteryActivity.class : CloudStorageActivity.class);
                    intent.putExtra("deviceId", devices.get(0));
                    // 找到订单参数
                    for (CloudStorageOrderBean.CloudStorageOrder order : orderBean.orders) {
                        if (TextUtils.equals(order._id, orderId))
                            intent.putExtra("CloudStorageOrder", order);
                    }
                    startActivityForResult(intent, 10);
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                CloudStorageOrderInfo orderInfo = (CloudStorageOrderInfo) data.getSerializableExtra("CloudStorageOrderInfo");
                orderAdapter.updateOrder(orderInfo);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Both buy controls post CloudBuyEvent(false). New users on the CN beta flavor go to the
        // confirm screen and everyone else goes to the plan list, with the click logged either
        // way. newUser is the value cached by the last updateEmptyState.
        switch (v.getId()) {
            case R.id.btn_cloud_buy:
            case R.id.iv_right:
                EventBus.getDefault().post(new CloudBuyEvent(false));
                if (ApiConfig.isVendorBetaCnFlavor() && newUser) {
                    CloudPlanConfirmActivity.start(context, true);
                } else {
                    startActivity(new Intent(context, CloudPlanBuyActivity.class));
                }
                EventTracker.getInstance(getActivity()).logClickEvent(EventTracker.cloudBuyStartNum, 1);
                break;
            case R.id.btn_cloud_buy_direct:
                EventBus.getDefault().post(new CloudBuyEvent(false));
                Intent buyIntent = new Intent(context, CloudPlanBuyActivity.class);
                // The isDirect extra is set only on this path, and only the CN beta new-user state
                // makes this button visible.
                buyIntent.putExtra("isDirect", true);
                startActivity(buyIntent);
                break;
            case R.id.tv_cloud_introduction:
                Intent intent = new Intent(context, CloudAboutActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.ll_buy_new_play:
                Intent newIntent = new Intent(context, CloudPlanBuyActivity.class);
                newIntent.putExtra("type", 0);
                startActivity(newIntent);
                break;
            case R.id.iv_cloud_about:
                Intent intentAbout = new Intent(getContext(), CloudAboutActivity.class);
                intentAbout.putExtra("type", 0);
                startActivity(intentAbout);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudBottomBuy(CloudVisibilityEvent event) {
        if (event != null) {
            updateBuyEntry(event.isVisible());
        }
    }
}
