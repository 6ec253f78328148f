/*
 * Feeds a RecyclerView one row per AlarmBean: the snapshot loaded by Glide with a default
 * placeholder, the ctime text, a play mark and a more icon. The owner fills the list with
 * setAlarms, pages it with addAlarms, drops rows with removeAt and switches cloudEnabled. Each of
 * these calls fires the matching RecyclerView notification so the affected rows rebind. Taps go to
 * a single optional AlertItemListener.
 */
package net.jalvinex.wansviewplus.main.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera's alarms of one day: picture, time and a "more" button (download/delete). The play mark
 * shows when the clips can be watched (cloud storage, or a battery camera).
 */
public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.AlertHolder> {

    public interface AlertItemListener {
        /** url: the alarm picture; detail: its time; alarmId: its cts, which the delete call takes. */
        void onMoreClick(int position, String url, String detail, String alarmId);

        void onItemClick(int position);
    }

    private final Context context;
    private final boolean isIPC;
    private final List<AlarmBean> alarms = new ArrayList<>();
    private boolean cloudEnabled;
    private AlertItemListener listener;

    public AlertListAdapter(Context context, boolean isIPC) {
        this.context = context;
        this.isIPC = isIPC;
    }

    /**
     * Replaces the whole list and fires a full refresh; a null list leaves the adapter empty.
     */
    public void setAlarms(List<AlarmBean> list) {
        alarms.clear();
        if (list != null) alarms.addAll(list);
        notifyDataSetChanged();
    }

    /** Appends the next page of alarms. */
    public void addAlarms(List<AlarmBean> list) {
        // The size is read before appending so the inserted range starts at the old end. For
        // example, 20 rows plus 10 new ones notifies positions 20 to 29.
        int start = alarms.size();
        alarms.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public AlarmBean getAlarm(int position) {
        return alarms.get(position);
    }

    public void removeAt(int position) {
        alarms.remove(position);
        notifyItemRemoved(position);
    }

    public void setCloudEnabled(boolean cloudEnabled) {
        this.cloudEnabled = cloudEnabled;
        // A full refresh is needed because every row's play mark depends on this flag.
        notifyDataSetChanged();
    }

    public void setItemListener(AlertItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlertHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new AlertHolder(LayoutInflater.from(context).inflate(R.layout.item_play_alert, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlertHolder holder, int position) {
        AlarmBean alarm = alarms.get(position);
        holder.timeText.setText(alarm.ctime);
        // With isIPC false the mark always shows; with isIPC true it shows only while cloudEnabled
        // is set.
        holder.playIcon.setVisibility(cloudEnabled || !isIPC ? View.VISIBLE : View.GONE);
        Glide.with(context).load(alarm.snapshotUrl).placeholder(R.mipmap.ic_device_default).into(holder.snapshot);
        // The position is read when the tap happens. After removeAt, notifyItemRemoved shifts
        // later rows up without rebinding them, so the bound position would be stale.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
        holder.moreIcon.setOnClickListener(v -> {
            // The URL, time and id come from the alarm captured at bind time, while the index is
            // the holder's live adapter position.
            if (listener != null) listener.onMoreClick(holder.getAdapterPosition(), alarm.snapshotUrl, alarm.ctime, alarm.cts);
        });
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    static class AlertHolder extends RecyclerView.ViewHolder {
        final ImageView snapshot;
        final ImageView playIcon;
        final ImageView moreIcon;
        final TextView timeText;

        AlertHolder(View itemView) {
            super(itemView);
            snapshot = itemView.findViewById(R.id.iv_alert_snapshot);
            playIcon = itemView.findViewById(R.id.iv_alert_play);
            moreIcon = itemView.findViewById(R.id.iv_alert_more);
            timeText = itemView.findViewById(R.id.tv_alert_time);
        }
    }
}
