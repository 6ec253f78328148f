/*
 * Shows a list of payment transactions, one row per TransactionBean with its time and amount.
 * setTransactions swaps in a whole new list and redraws every row, while onCreateViewHolder
 * inflates the row layout and onBindViewHolder fills its two text views.
 */
package net.jalvinex.wansviewplus.main.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.cloudPaymentHistory.TransactionBean;

public class CLoudPaymentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<TransactionBean> transactions;

    public CLoudPaymentDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.transactions = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // setTransactions(null) is allowed and simply shows an empty list.
        return transactions == null ? 0 : transactions.size();
    }

    public void setTransactions(List<TransactionBean> transactions) {
        // Keeps the caller's list itself, so later changes the caller makes to it appear only
        // after another notify call.
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TransactionBean bean = transactions.get(position);
        Date date = new Date();
        // transactionTs is read as milliseconds since the epoch, as Date.setTime requires.
        date.setTime(bean.transactionTs);
        PaymentDetailViewHolder viewHolder = (PaymentDetailViewHolder) holder;
        viewHolder.timeText.setText(dateFormat.format(date));
        // Joins currency and value with one space; "USD" and "9.99" give "USD 9.99".
        viewHolder.valueText.setText(bean.amountCurrency + " " + bean.amountValue);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View historyView = inflater.inflate(R.layout.item_cloud_payment_detail, parent, false);
        return new PaymentDetailViewHolder(historyView);
    }

    private class PaymentDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private TextView valueText;

        private PaymentDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_time);
            valueText = itemView.findViewById(R.id.tv_value);
        }
    }

    /**
     * One formatter shared by all instances, using the device's default time zone and locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
