/*
 * Shows cloud-storage subscription orders in a RecyclerView as one flat list, where each order
 * becomes a header row, one row per bound camera, and a footer row. setOrders builds that list
 * from a CloudStorageOrderBean. getItemViewType picks the row kind from the isHead/isFoot flags,
 * and onBindViewHolder fills the plan, camera and footer views. addDevices, removeDevice,
 * refreshDevice and updateOrder edit the list in place and rely on each order's header coming
 * before its cameras and its footer after them. The mode given at construction chooses plan or
 * battery artwork, and taps are passed to an OrderActionListener set through setListener.
 */
package net.jalvinex.wansviewplus.main.cloud.adapter;

import android.content.Context;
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
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.CloudStorageOrderInfo;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;
import net.jalvinex.wansviewplus.support.utils.TextStyleUtils;

public class CloudStorageOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CloudStorageOrderInfo> orders;
    private LayoutInflater inflater;
    /**
     * View-type codes returned by getItemViewType are 0 for headers, 1 for camera rows and 2 for
     * footers. planType and batteryType are values of mode, a separate scale from these codes, so
     * their overlap does not mix up row kinds.
     */
    private static int headType = 0;
    /**
     * planType is 0 unless assigned elsewhere and batteryType is 1; a mode matching neither sets
     * no header background.
     */
    public static int planType;
    public static int batteryType = 1;
    private static int itemType = 1;
    private static int footType = 2;
    private OrderActionListener listener;

    /**
     * Set once in the constructor; it picks the plan or battery background images for header rows.
     */
    private int mode;

    /**
     * Starts with an empty list, so getItemCount is 0 until setOrders fills it.
     */
    public CloudStorageOrderAdapter(Context context, int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        orders = new ArrayList<>();
        this.mode = mode;
    }

    /**
     * Returns the row at position, or null when the index is out of range or the lookup throws for
     * any other reason.
     */
    public CloudStorageOrderInfo getItem(int position) {
        try {
            return orders.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Row kind comes from the entry's flags; isHead is checked first, so an entry flagged as
        // both head and foot is shown as a header.
        if (orders != null) {
            if (orders.get(position).isHead) {
                return headType;
            } else if (orders.get(position).isFoot) {
                return footType;
            } else {
                return itemType;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is computed again here and the holder is cast to match it, so this mapping
        // must stay in step with onCreateViewHolder.
        int viewType = getItemViewType(position);
        CloudStorageOrderInfo info = orders.get(position);
        if (viewType == headType) {
            // Basic artwork and name are set first and then replaced when level is "2" (extended)
            // or "3" (pro); any other level, including null, stays basic.
            if (mode == planType) {
                ((PlanViewHolder) holder).contentLayout.setBackgroundResource(R.mipmap.ic_cloudstorage_plan_bg_s_basic);
            } else if (mode == batteryType) {
                ((PlanViewHolder) holder).contentLayout.setBackgroundResource(R.mipmap.ic_cloudstorage_battery_plan_bg_s_basic);
            }
            String type = context.getResources().getString(R.string.cloud_plan_basic);
            ((PlanViewHolder) holder).planName.setText(type);
            if (TextUtils.equals(info.level, "2")) {
                if (mode == planType) {
                    ((PlanViewHolder) holder).contentLayout.setBackgroundResource(R.mipmap.ic_cloudstorage_plan_bg_s_extented);
                } else if (mode == batteryType) {
                    ((PlanViewHolder) holder).contentLayout.setBackgroundResource(R.mipmap.ic_cloudstorage_battery_plan_bg_s_extended);
                }
                String type1 = context.getResources().getString(R.string.cloud_plan_extended);
                ((PlanViewHolder) holder).planName.setText(type1);
            } else if (TextUtils.equals(info.level, "3")) {
                if (mode == planType) {
                    ((PlanViewHolder) holder).contentLayout.setBackgroundResource(R.mipmap.ic_cloudstorage_plan_bg_s_pro);
                } else if (mode == batteryType) {
                    ((PlanViewHolder) holder).contentLayout.setBackgroundResource(R.mipmap.ic_cloudstorage_battery_plan_bg_s_pro);
                }
                String type2 = context.getResources().getString(R.string.cloud_plan_pro);
                ((PlanViewHolder) holder).planName.setText(type2);
            }
            // The first string is the full rolling-days text and the second is the part passed for
            // white highlighting; both are filled with cycleDays.
            String cloudDays = String.format(context.getResources().getString(R.string.cloud_storage_rolling_days), info.cycleDays);
            String Days = String.format(context.getResources().getString(R.string.cloud_storage_rolling_days_match), info.cycleDays);
            ((PlanViewHolder) holder).timeNum.setText(TextStyleUtils.
                    highlight(cloudDays, Days, context.getResources().getColor(R.color.white)));
            // For example, deviceNum 2 and limitDevices 4 fill the camera-count text, and "x2" is
            // the part passed for highlighting.
            String deviceNums = String.format(context.getResources().getString(R.string.cloud_plan_camera_num),
                    String.valueOf(info.deviceNum), String.valueOf(info.limitDevices));
            String day = String.valueOf("x" + info.deviceNum);
            ((PlanViewHolder) holder).deviceNum.setText(TextStyleUtils.
                    highlight(deviceNums, day, context.getResources().getColor(R.color.white)));
            ((PlanViewHolder) holder).settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSettingClick(info);
                    }
                }
            });
            // A trialPeriod of "1" switches the wording to the free-trial message; either message
            // starts with 0 days in case the expiry is not in the future.
            boolean isTryFree = info.trialPeriod.equals("1");
            String text = "";
            if (isTryFree) {
                text = String.format(context.getResources().getString(R.string.cloud_free_trial_tips), "0");
            } else {
                text = String.format(context.getResources().getString(R.string.cloud_plan_days_left), "0");
            }
            // A positive PayPal next-billing time takes priority over validTsEnd; both are read as
            // epoch milliseconds because they are compared with System.currentTimeMillis.
            long expireTs = 0;
            if (info.paypal != null && info.paypal.nextBillingTs > 0) {
                expireTs = info.paypal.nextBillingTs;
            } else {
                expireTs = info.validTsEnd;
            }
            // Whole days left come from integer division by 86,400,000 ms. An expiry 2.5 days
            // ahead gives 2, one 10 hours ahead gives 0, and a past one gives a negative number,
            // so only values above 0 replace the default text.
            long timeDiff = (expireTs - System.currentTimeMillis()) / (24 * 3600 * 1000);
            if (timeDiff > 0) {
                // Formatting errors are caught and logged, leaving the default 0-day text in
                // place.
                try {
                    text = isTryFree ? String.format(context.getResources().getString(R.string.cloud_free_trial_tips), "" + timeDiff + "")
                            : String.format(context.getResources().getString(R.string.cloud_plan_days_left), "" + timeDiff + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Highlighting applies only when the number appears in the text. A negative timeDiff
            // such as -3 is not found in the "0" text, so plain text is shown, while 0 is found
            // and highlighted.
            if (text.contains(String.valueOf(timeDiff))) {
                ((PlanViewHolder) holder).daysLeft.setText(TextStyleUtils.highlight(text, timeDiff + "", context.getResources().getColor(R.color.white)));
            } else {
                ((PlanViewHolder) holder).daysLeft.setText(text);
            }
            // Status "1" shows the normal panel with no tag, "2" adds a red unsubscribed tag, and
            // "3" is treated as expired; any other status leaves these views as they are.
            if (TextUtils.equals(info.status, "1")) {
                ((PlanViewHolder) holder).settingIcon.setVisibility(View.VISIBLE);
                ((PlanViewHolder) holder).unsubscribedTag.setVisibility(View.INVISIBLE);
                ((PlanViewHolder) holder).normalItem.setVisibility(View.VISIBLE);
                ((PlanViewHolder) holder).expiredItem.setVisibility(View.GONE);
                ((PlanViewHolder) holder).unsubscribedExpiredTag.setVisibility(View.GONE);
            } else if (TextUtils.equals(info.status, "2")) {
                ((PlanViewHolder) holder).settingIcon.setVisibility(View.VISIBLE);
                ((PlanViewHolder) holder).unsubscribedTag.setVisibility(View.VISIBLE);
                ((PlanViewHolder) holder).unsubscribedTag.setBackground(context.getResources().getDrawable(R.drawable.shape_red_fill));
                ((PlanViewHolder) holder).unsubscribedTag.setText(context.getResources().getString(R.string.cloud_plan_unsubscribed));
                ((PlanViewHolder) holder).normalItem.setVisibility(View.VISIBLE);
                ((PlanViewHolder) holder).expiredItem.setVisibility(View.GONE);
                ((PlanViewHolder) holder).unsubscribedExpiredTag.setVisibility(View.GONE);
            } else if (TextUtils.equals(info.status, "3")) {
                // With resubscribing switched on through setResubscribable, an expired order
                // switches to the expired panel with a failure tip and a gray expired tag.
                // Otherwise the normal panel stays and the existing tag is restyled gray with the
                // expired text.
                if (resubscribable) {
                    ((PlanViewHolder) holder).normalItem.setVisibility(View.GONE);
                    ((PlanViewHolder) holder).expiredItem.setVisibility(View.VISIBLE);
                    ((PlanViewHolder) holder).unsubscribedTag.setVisibility(View.GONE);
                    ((PlanViewHolder) holder).unsubscribedExpiredTag.setVisibility(View.VISIBLE);
                    ((PlanViewHolder) holder).unsubscribedExpiredTag.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_thrid_fill));
                    ((PlanViewHolder) holder).expiredTip.setText(context.getString(R.string.cloud_plan_subscrib_fail));
                    ((PlanViewHolder) holder).unsubscribedExpiredTag.setText(context.getResources().getString(R.string.cloud_plan_expired));
                    ((PlanViewHolder) holder).resubscribeButton.setVisibility(View.INVISIBLE);
                    ((PlanViewHolder) holder).resubscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // The row is looked up again from the list by the position
                                // captured at bind time, not taken from the bound info object.
                                listener.onResubscribeClick(orders.get(position));
                            }
                        }
                    });
                } else {
                    ((PlanViewHolder) holder).normalItem.setVisibility(View.VISIBLE);
                    ((PlanViewHolder) holder).expiredItem.setVisibility(View.GONE);
                    ((PlanViewHolder) holder).unsubscribedExpiredTag.setVisibility(View.GONE);
                    ((PlanViewHolder) holder).unsubscribedTag.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_thrid_fill));
                    ((PlanViewHolder) holder).unsubscribedTag.setText(context.getResources().getString(R.string.cloud_plan_expired));
                }
            }

        } else if (viewType == footType) {
            // Footers of expired orders are hidden; for other orders a tap reports the order id
            // through onFootClick.
            if (TextUtils.equals(info.status, "3")) {
                ((FootViewHolder) holder).footLayout.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) holder).footLayout.setVisibility(View.VISIBLE);
                ((FootViewHolder) holder).footLayout.setOnClickListener((view) -> {
                    onFootClick(info, view);
                });
            }
        } else if (viewType == itemType) {
            // Camera rows need a device id; when did is empty, nothing on the row is bound.
            String did = info.device.did;
            if (!TextUtils.isEmpty(did)) {
                // The camera is looked up in the application's device cache. A hit supplies a
                // display name and snapshot URL, while a miss falls back to the raw did.
                Camera camera = MainApplication.getInstance().getDeviceCache().get(did);
                if (camera != null) {
                    // A stored realtime_picture.jpg in the camera's real-time picture directory is
                    // preferred over the camera's snapshotUrl.
                    File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(did) + "realtime_picture.jpg");
                    if (file.exists()) {
                        ImageLoader.getInstance().loadFile(context, file, ((DeviceViewHolder) holder).deviceImage);
                    } else {
                        ImageLoader.getInstance().loadContextUrl(context, camera.snapshotUrl, ((DeviceViewHolder) holder).deviceImage);
                    }
                    ((DeviceViewHolder) holder).deviceName.setText(DeviceInfoDictionary.getNameByDevice(camera));
                    if (TextUtils.equals(info.status, "3")) {
                        ((DeviceViewHolder) holder).deviceState.setText(R.string.cloud_plan_expired);
                    } else {
                        ((DeviceViewHolder) holder).deviceState.setText(R.string.cloud_storage_inactive);
                        if (camera.cloudStorConfig != null) {
                            if (TextUtils.equals(camera.cloudStorConfig.enable, "1")) {
                                ((DeviceViewHolder) holder).deviceState.setText(R.string.cloud_storage_active);
                            }
                        }
                        ((DeviceViewHolder) holder).deviceState.setText(R.string.cloud_storage_inactive);
                        // The label finally shown is decided here: battery cameras count as active
                        // when action detection enable is "1"; otherwise a cloud-storage enable of
                        // "1" makes it active, and the inactive label set just above stays when
                        // neither holds.
                        if (camera.isBatteryCamera() && camera.actionDetectConfig != null && TextUtils.equals(camera.actionDetectConfig.enable, "1")) {
                            ((DeviceViewHolder) holder).deviceState.setText(R.string.cloud_storage_active);
                        } else if (camera.cloudStorConfig != null) {
                            if (TextUtils.equals(camera.cloudStorConfig.enable, "1")) {
                                ((DeviceViewHolder) holder).deviceState.setText(R.string.cloud_storage_active);
                            }
                        }
                    }
                } else {
                    // Cameras missing from the cache have no snapshot URL, so the image is loaded
                    // only when a stored picture exists.
                    File file = new File(MainApplication.storageManager.getRealTimePictureDirectory(did) + "realtime_picture.jpg");
                    if (file.exists()) {
                        ImageLoader.getInstance().loadFile(context, file, ((DeviceViewHolder) holder).deviceImage);
                    }
                    ((DeviceViewHolder) holder).deviceName.setText(info.device.did);
                    if (TextUtils.equals(info.status, "3")) {
                        ((DeviceViewHolder) holder).deviceState.setText(R.string.cloud_plan_expired);
                    } else {
                        ((DeviceViewHolder) holder).deviceState.setText(R.string.cloud_storage_inactive);
                    }
                }
                // Expired rows send a tap anywhere on the row to onDeviceClick. Other rows split
                // taps: the device frame goes to onDeviceClick and the rest of the row goes to
                // onDeviceItemClick.
                if (TextUtils.equals(info.status, "3")) {
                    ((DeviceViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onDeviceClick(info);
                            }
                        }
                    });
                } else {
                    ((DeviceViewHolder) holder).deviceFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onDeviceClick(info);
                            }
                        }
                    });
                    ((DeviceViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onDeviceItemClick(info);
                            }
                        }
                    });
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout that matches the view type from getItemViewType; any type code other
        // than header or footer gets the camera-row layout.
        if (viewType == headType) {
            View view = inflater.inflate(R.layout.item_cloud_order_head, parent, false);
            return new PlanViewHolder(view);
        } else if (viewType == footType) {
            View view = inflater.inflate(R.layout.item_cloud_order_foot, parent, false);
            return new FootViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_cloud_order_data, parent, false);
            return new DeviceViewHolder(view);
        }
    }


    /**
     * 添加摄像头数据
     */
    public void addDevices(String orderId, List<String> dids) {
        // A null or empty list of ids changes nothing and sends no notifications.
        if (dids == null || dids.size() == 0) {
            return;
        }
        // 刷新头部
        CloudStorageOrderInfo headData = null;
        CloudStorageOrderInfo footData = null;
        // Finds the header and footer of the order by _id; if several entries match, the last one
        // found wins.
        for (CloudStorageOrderInfo data : orders) {
            if (data.isHead && TextUtils.equals(orderId, data._id)) {
                headData = data;
            }
            if (data.isFoot && TextUtils.equals(orderId, data._id)) {
                footData = data;
            }
        }
        if (headData != null) {
            // The header's count grows by the number of ids added, for example 1 plus 2 new ids
            // gives 3, and limitDevices is not checked.
            headData.deviceNum += dids.size();
            // Rebinding the header makes the new count show in the camera-count text.
            notifyItemChanged(orders.indexOf(headData));
        }
        // 追加添加摄像头数据
        if (footData != null) {
            List<CloudStorageOrderInfo> addDatas = new ArrayList<>();
            for (int i = 0; i < dids.size(); i++) {
                // Each new row is built from the footer entry, so it takes the footer's order data
                // together with the given did.
                addDatas.add(new CloudStorageOrderInfo(footData, dids.get(i)));
            }
            // New camera rows go directly before the footer. With [head, camera, foot] and two ids
            // they are inserted at index 2, giving [head, camera, new, new, foot], and the range
            // refresh then covers positions 3 and 4.
            int insertPos = orders.indexOf(footData);
            orders.addAll(insertPos, addDatas);
            notifyItemRangeInserted(insertPos, addDatas.size());
            notifyItemRangeChanged(orders.indexOf(footData) - 1, orders.size() - orders.indexOf(footData) + 1);
        }
    }

    /**
     * 移除摄像头数据
     */
    public void removeDevice(String orderId, String did) {
        if (orders != null && orders.size() > 0) {
            // headPos holds the index of the latest header seen before the match. Because
            // setOrders puts each header before its cameras, that is the removed camera's header;
            // it stays 0 if no header is seen.
            int headPos = 0;
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).isHead) {
                    headPos = i;
                }
                CloudStorageOrderInfo data = orders.get(i);
                if (data.isFoot || data.isHead) {
                    continue;
                }
                // Only the first camera row whose order id and did both match is removed, and the
                // method then returns.
                if (TextUtils.equals(orderId, data._id) && TextUtils.equals(data.device.did, did)) {
                    orders.remove(i);
                    notifyItemRemoved(i);
                    // For example, removing index 2 from 6 rows leaves 5, and positions 2 and 3
                    // are refreshed.
                    notifyItemRangeChanged(i, orders.size() - 1 - i);
                    // 刷新头部
                    CloudStorageOrderInfo headData = orders.get(headPos);
                    // The count is lowered only when the entry at headPos really is a header.
                    if (headData.isHead) {
                        headData.deviceNum--;
                    }
                    notifyItemChanged(headPos);
                    return;
                }
            }
        }
    }

    /**
     * 刷新摄像头数据
     */
    public void refreshDevice(String orderId, String did) {
        if (orders != null && orders.size() > 0) {
            for (int i = 0; i < orders.size(); i++) {
                CloudStorageOrderInfo data = orders.get(i);
                if (data.isFoot || data.isHead) {
                    continue;
                }
                if (TextUtils.equals(orderId, data._id) && TextUtils.equals(data.device.did, did)) {
                    // A null payload asks RecyclerView to rebind the whole camera row, which reads
                    // the device cache and stored picture again; only the first match is
                    // refreshed.
                    notifyItemChanged(i, null);
                    return;
                }
            }
        }
    }

    /**
     * 更新订单
     */
    public void updateOrder(CloudStorageOrderInfo order) {
        if (orders != null && orders.size() > 0) {
            for (int i = 0; i < orders.size(); i++) {
                CloudStorageOrderInfo tmp = orders.get(i);
                // Every header with a matching _id is replaced, but the camera and footer rows of
                // that order keep their earlier info objects.
                if (tmp.isHead && TextUtils.equals(tmp._id, order._id)) {
                    orders.set(i, order);
                    notifyItemChanged(i, null);
                }
            }
        }
    }

    /**
     * Rebuilds the whole list: for each order, a header from getTittle, one row per device from
     * getData and a footer from getFoot, all given data.relDids. The list is cleared and reported
     * as changed before the new rows are announced as inserted from position 0.
     */
    public void setOrders(CloudStorageOrderBean data) {
        this.orders.clear();
        notifyDataSetChanged();
        for (CloudStorageOrderBean.CloudStorageOrder order : data.orders) {
            orders.add(CloudStorageOrderInfo.getTittle(order, data.relDids));
            if (order.devices != null && order.devices.size() > 0) {
                for (int i = 0; i < order.devices.size(); i++) {
                    orders.add(CloudStorageOrderInfo.getData(order, order.devices.get(i), data.relDids));
                }
            }
            orders.add(CloudStorageOrderInfo.getFoot(order, data.relDids));
        }
        notifyItemRangeInserted(0, orders.size());
    }

    /**
     * Holder for header rows; each view is looked up once by id from the header layout.
     */
    private class PlanViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private TextView planName;
        private TextView deviceNum;
        private TextView timeNum;
        private TextView daysLeft;
        private ImageView settingIcon;
        private TextView cardType;
        private TextView unsubscribedTag;
        private LinearLayout normalItem;
        private LinearLayout expiredItem;
        private TextView expiredTip;
        private TextView unsubscribedExpiredTag;
        private Button resubscribeButton;

        private PlanViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.rl_tittle_content);
            planName = itemView.findViewById(R.id.tv_plan_name);
            deviceNum = itemView.findViewById(R.id.tv_device_num);
            daysLeft = itemView.findViewById(R.id.tv_plan_days_left);
            unsubscribedTag = itemView.findViewById(R.id.tv_unsubscribed);
            settingIcon = itemView.findViewById(R.id.iv_setting);
            timeNum = itemView.findViewById(R.id.tv_time_num);
            expiredTip = itemView.findViewById(R.id.tv_item_expired_tip);
            cardType = (TextView) itemView.findViewById(R.id.tv_card_type);
            unsubscribedExpiredTag = itemView.findViewById(R.id.tv_unsubscribed_expired);
            normalItem = itemView.findViewById(R.id.item_normal);
            expiredItem = itemView.findViewById(R.id.item_expired);
            resubscribeButton = itemView.findViewById(R.id.btn_re_sub);

        }
    }

    /**
     * Holder for camera rows; it keeps the root view in its own itemView field, which the click
     * wiring in onBindViewHolder uses.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView deviceImage;
        private TextView deviceName;
        private TextView deviceState;
        private FrameLayout deviceFrame;

        private DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            deviceImage = itemView.findViewById(R.id.iv_device);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            deviceState = itemView.findViewById(R.id.tv_device_state);
            deviceFrame = itemView.findViewById(R.id.fl_device);
        }
    }

    /**
     * Holder for footer rows; binding touches only the container found by the content id.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout footLayout;

        private FootViewHolder(View itemView) {
            super(itemView);
            footLayout = itemView.findViewById(androidx.biometric.R.id.content);
        }
    }

    private void onFootClick(CloudStorageOrderInfo info, View view) {
        // Reports the footer's order _id only when a listener is set.
        if (listener != null) {
            listener.onOrderSelected(info._id);
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(OrderActionListener listener) {
        // Click handlers read this field at tap time, so rows bound earlier also reach a newly set
        // listener, and setting null silences every callback.
        this.listener = listener;
    }

    /**
     * Read only while binding header rows, so a change shows the next time a header is bound;
     * setResubscribable itself sends no notification.
     */
    private boolean resubscribable = false;

    /**
     * 设置重新订阅开关状态
     */
    public void setResubscribable(boolean enable) {
        this.resubscribable = enable;
    }


    /**
     * Callbacks raised from the row click handlers on the UI thread, each only when a listener is
     * set.
     */
    public interface OrderActionListener {
        /**
         * 订单被选中
         */
        void onOrderSelected(String id);

        /**
         * 摄像头区域被点击
         */
        void onDeviceClick(CloudStorageOrderInfo info);

        /**
         * 摄像头条目被点击
         */
        void onDeviceItemClick(CloudStorageOrderInfo info);

        /**
         * 重新订阅按钮被点击
         */
        void onResubscribeClick(CloudStorageOrderInfo info);


        /**
         * Called when a header's setting icon is tapped, with the info object bound to that
         * header.
         */
        void onSettingClick(CloudStorageOrderInfo info);

    }
}
