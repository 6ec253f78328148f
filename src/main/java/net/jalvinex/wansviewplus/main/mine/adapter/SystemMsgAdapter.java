package net.jalvinex.wansviewplus.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.cloud.CloudNavigation;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.bean.SystemMsgBean;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

public class SystemMsgAdapter extends RecyclerView.Adapter<SystemMsgAdapter.SystemMsgViewHolder> {
    private List<SystemMsgBean> messages;

    private LayoutInflater inflater;
    /**
     * Used both to load images and to start activities when a row is clicked.
     */
    private Context context;

    public SystemMsgAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    // Handles in-app links of the form "app://..."
    private void handleAction(View v, String actionUrl) {
        switch (actionUrl) {
            // Only rebinds the current rows; no data is loaded here.
            case "app://systemMessage":
                notifyDataSetChanged();
                break;
            case "app://purchaseCloudStorage":
                CloudNavigation.openPlanBuy(context);
                break;
            case "app://cloudStorageHome":
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("position", 2);
                context.startActivity(intent);
                break;
            case "app://mallHome":
                Intent intent2 = new Intent(context, HomeActivity.class);
                intent2.putExtra("position", 3);
                context.startActivity(intent2);
                break;
            case "app://aboutCloudStorage":
                // Reads a per-account flag. For account id 42 the key is IS_CLOUD_NEW_USER_42 in
                // the ACCOUNT store, and the value is false when unset; the store's return value
                // is cast to Boolean.
                boolean isNewUser = (Boolean) PreferenceStore.getInstance(context, "ACCOUNT")
                        .get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getAccountId()), Boolean.FALSE);
                // The about screen is always opened with this flag set to true.
                boolean isCloudPaid = true;
                CloudNavigation.openCloudAbout(context, isCloudPaid, isNewUser);
                break;
        }
    }

    /**
     * Routes by the action's tags value. "app" goes to handleAction with the row view, "web" opens
     * the URL, and any other tag does nothing.
     */
    private void dispatchClick(String actionType, SystemMsgViewHolder holder, String url, View v) {
        if (actionType.equals("app")) {
            handleAction(holder.itemView, url);
        } else if (actionType.equals("web")) {
            Uri uri = Uri.parse(url);
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(browseIntent);
            // The row then shows the link image until its next bind resets it to
            // defaultActionIcon.
            holder.actionIcon.setImageResource(R.mipmap.ic_link);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SystemMsgViewHolder holder, int position) {
        SystemMsgBean item = messages.get(position);
        holder.titleView.setText(item.title);
        String content = item.content;
        if (!TextUtils.isEmpty(content)) {
            // Content is shown only for non-empty text and hidden with GONE otherwise, so a
            // recycled row never keeps text from an earlier message.
            if (!holder.contentView.isShown()) {
                holder.contentView.setVisibility(View.VISIBLE);
            }
            holder.contentView.setText(content);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        // Only the first image is loaded. images must be non-null, since size() is called on it
        // directly.
        if (item.images.size() > 0) {
            if (!holder.imageView.isShown()) {
                holder.imageView.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().loadContextUrl(context, item.images.get(0).url, holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        // Only the first action is used. Like images, acts must be non-null.
        if (item.acts.size() > 0) {
            if (!holder.actionIcon.isShown()) {
                holder.actionIcon.setVisibility(View.VISIBLE);
            }
            // Restores the layout's original icon, because a web click on this recycled holder may
            // have replaced it.
            holder.actionIcon.setImageDrawable(holder.defaultActionIcon);
            String url = item.acts.get(0).url;
            String tags = item.acts.get(0).tags;
            // The listener is cleared when there is no URL, so a recycled row cannot fire an
            // earlier message's action.
            if (!TextUtils.isEmpty(url)) {
                holder.itemView.setOnClickListener(v -> dispatchClick(tags, holder, url, v));
            } else {
                holder.itemView.setOnClickListener(null);
            }
        } else {
            holder.actionIcon.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
        // The cts timestamp is formatted by TimeUtils.
        holder.timeView.setText(TimeUtils.formatTime(item.cts));
    }

    @NonNull
    @Override
    public SystemMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_system_msg, parent, false);
        return new SystemMsgViewHolder(view);
    }

    public void setMessages(List<SystemMsgBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null or empty list, and its size otherwise.
        return (messages != null && messages.size() > 0) ? messages.size() : 0;
    }

    class SystemMsgViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView contentView;
        TextView timeView;
        ImageView imageView;
        ImageView actionIcon;
        /**
         * Holds the drawable the layout gave actionIcon, captured at creation so binding can undo
         * the link icon set after web clicks.
         */
        Drawable defaultActionIcon;

        public SystemMsgViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_msg_title);
            contentView = itemView.findViewById(R.id.tv_msg_content);
            timeView = itemView.findViewById(R.id.tv_msg_time);
            imageView = itemView.findViewById(R.id.iv_msg_image);
            actionIcon = itemView.findViewById(R.id.iv_msg_act);
            defaultActionIcon = actionIcon.getDrawable();
        }
    }
}
