/*
 * Shows a user's cloud storage orders with plan level, price, billing unit, validity period and
 * state, and forwards delete and more taps to an OrderActionListener. setOrders replaces the list
 * and redraws it, and removeOrder drops one order by ID and animates its removal. onBindViewHolder
 * chooses texts and icons from string codes in each order: level "2" or "3"; unit "yearly",
 * "monthly" or "quarterly"; and status "1", "2" or "3", checked together with the current time.
 * Only expired orders show a delete button.
 */
package net.jalvinex.wansviewplus.main.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;

public class CloudHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; both tap handlers then do nothing.
     */
    private OrderActionListener listener;
    private List<CloudStorageOrderBean.CloudStorageOrder> orders;

    public CloudHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        orders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    public void setOrders(List<CloudStorageOrderBean.CloudStorageOrder> orders) {
        // Stores the caller's list itself; removeOrder later removes items from that same list.
        this.orders = orders;
        notifyDataSetChanged();
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CloudStorageOrderBean.CloudStorageOrder order = orders.get(position);
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
        // Basic is the default plan; levels "2" and "3" overwrite the icon and name below, and any
        // other value stays basic.
        historyViewHolder.iconView.setImageResource(R.mipmap.ic_cloud_storage_plan_basic);
        String nameText = context.getString(R.string.cloud_plan_basic);
        historyViewHolder.nameText.setText(nameText);
        if (TextUtils.equals(order.level, "2")) {
            historyViewHolder.iconView.setImageResource(R.mipmap.ic_cloud_storage_plan_extence);
            nameText = context.getString(R.string.cloud_plan_extended);
            historyViewHolder.nameText.setText(nameText);
        } else if (TextUtils.equals(order.level, "3")) {
            historyViewHolder.iconView.setImageResource(R.mipmap.ic_cloud_storage_plan_pro);
            nameText = context.getString(R.string.cloud_plan_pro);
            historyViewHolder.nameText.setText(nameText);
        }
        // Joins currency and amount with no separator, so "$" and "9.99" give "$9.99".
        historyViewHolder.priceText.setText(order.product.price.currency + order.product.price.curAmount);

        if (TextUtils.equals(order.product.unit, "yearly")) {
            historyViewHolder.unitText.setText(R.string.cloud_plan_unit_yearly);
            // Only yearly plans tell prepay, shown as a one-time payment, apart from a yearly
            // subscription; an unknown unit leaves the unit and type texts untouched by this bind.
            if (TextUtils.equals(order.product.buyMode, "prepay")) {
                historyViewHolder.typeText.setText(R.string.cloud_one_time_payment);
            } else {
                historyViewHolder.typeText.setText(R.string.cloud_plan_subscription_yearly);
            }
        } else if (TextUtils.equals(order.product.unit, "monthly")) {
            historyViewHolder.unitText.setText(R.string.cloud_plan_unit_monthly);
            historyViewHolder.typeText.setText(R.string.cloud_plan_subscription_monthly);
        } else if (TextUtils.equals(order.product.unit, "quarterly")) {
            historyViewHolder.unitText.setText(R.string.cloud_plan_unit_quarterly);
            historyViewHolder.typeText.setText(R.string.cloud_plan_subscription_quarterly);
        }
        // Timestamps are milliseconds since the epoch, as Date(long) takes them.
        historyViewHolder.timeText.setText(dateTimeFormat.format(new Date(order.validTsStart)));
        // The period ends at nextBillingTs when payMode is set and the PayPal next billing time is
        // positive, otherwise at validTsEnd; with payMode null, order.paypal is never read and
        // validTsEnd is used.
        historyViewHolder.periodText.setText(dateFormat.format(new Date(order.validTsStart)) + "-"
                + dateFormat.format(new Date(order.payMode == null || order.paypal.nextBillingTs <= 0 ? order.validTsEnd : order.paypal.nextBillingTs)));

        // The states are checked in this order: in use, unsubscribed, expired. Status "1" with an
        // end time already past, or "3" with an end time still ahead, matches none of them and
        // leaves the state text and delete button as the recycled row had them.
        if (isInUse(order)) {
            historyViewHolder.stateText.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            historyViewHolder.stateText.setText(R.string.cloud_plan_in_use);
            historyViewHolder.deleteView.setVisibility(View.GONE);
            // Clearing the listener matters because holders are reused and may still carry the
            // delete listener of an expired row.
            historyViewHolder.deleteView.setOnClickListener(null);
        } else if (isUnsubscribed(order)) {
            historyViewHolder.stateText.setBackgroundColor(context.getResources().getColor(R.color.gesture_error_inner_red));
            historyViewHolder.stateText.setText(R.string.cloud_plan_unsubscribed);
            historyViewHolder.deleteView.setVisibility(View.GONE);
            historyViewHolder.deleteView.setOnClickListener(null);
        } else if (isExpired(order)) {
            historyViewHolder.stateText.setBackgroundColor(context.getResources().getColor(R.color.gray_third));
            historyViewHolder.stateText.setText(R.string.cloud_plan_expired);
            historyViewHolder.deleteView.setVisibility(View.VISIBLE);
            historyViewHolder.deleteView.setOnClickListener(v -> {
                onDeleteClicked(order, v);
            });
        }

        // The more button is wired for every order, whatever its state.
        historyViewHolder.moreView.setOnClickListener(v -> {
            onMoreClicked(order, v);
        });
    }

    private boolean isUnsubscribed(CloudStorageOrderBean.CloudStorageOrder order) {
        return TextUtils.equals(order.status, "2");
    }

    private boolean isExpired(CloudStorageOrderBean.CloudStorageOrder order) {
        // Expired needs status "3" and an end time already past; the status alone is not enough.
        return TextUtils.equals(order.status, "3") && order.validTsEnd < System.currentTimeMillis();
    }

    private boolean isInUse(CloudStorageOrderBean.CloudStorageOrder order) {
        // In use needs status "1" and an end time still in the future.
        return TextUtils.equals(order.status, "1") && order.validTsEnd > System.currentTimeMillis();
    }

    private void onDeleteClicked(CloudStorageOrderBean.CloudStorageOrder order, View v) {
        if (listener != null) {
            listener.onDeleteClick(order);
        }
    }

    private void onMoreClicked(CloudStorageOrderBean.CloudStorageOrder order, View v) {
        if (listener != null) {
            listener.onMoreClick(order);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View historyView = inflater.inflate(R.layout.item_cloud_buy_history, parent, false);
        return new HistoryViewHolder(historyView);
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameText;
        private TextView stateText;
        private TextView typeText;
        private TextView timeText;
        private TextView priceText;
        private TextView unitText;
        private TextView periodText;
        private ImageView deleteView;
        private ImageView moreView;

        private HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_name);
            nameText = itemView.findViewById(R.id.tv_name);
            stateText = itemView.findViewById(R.id.tv_state);
            typeText = itemView.findViewById(R.id.tv_type);
            timeText = itemView.findViewById(R.id.tv_time);
            priceText = itemView.findViewById(R.id.tv_price);
            unitText = itemView.findViewById(R.id.tv_unit);
            periodText = itemView.findViewById(R.id.tv_period);
            deleteView = itemView.findViewById(R.id.iv_delete);
            moreView = itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Formatters shared by all instances, using the default time zone and locale; dateTimeFormat
     * is for the start time and dateFormat for both ends of the period.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Callbacks receive the order object itself; the adapter removes nothing on its own, so a
     * delete handler that wants the row gone calls removeOrder with the order's _id.
     */
    public interface OrderActionListener {
        void onDeleteClick(CloudStorageOrderBean.CloudStorageOrder order);

        void onMoreClick(CloudStorageOrderBean.CloudStorageOrder order);
    }

    public void removeOrder(String orderId) {
        // A null or empty list has nothing to remove.
        if (orders == null || orders.size() <= 0) {
            return;
        }
        for (int i = 0; i < orders.size(); i++) {
            // Only the first order whose _id matches is removed; with no match the list stays
            // unchanged.
            if (TextUtils.equals(orders.get(i)._id, orderId)) {
                orders.remove(i);
                notifyItemRemoved(i);
                // Rebinds the rows that moved up: with 5 orders and index 1 removed, 4 remain and
                // the range is 4 - 1 - 1 = 2 rows starting at index 1.
                notifyItemRangeChanged(i, orders.size() - i - 1);
                break;
            }
        }
    }
}
