/*
 * Binds each group to one page: its name, then each listed slot filled with the cached camera's
 * alias, or the raw device id when the camera is not cached. The list given to setGroups is kept,
 * not copied, and addGroup, removeGroup and the rename in showMore change it in place, so the
 * caller's list follows. Button taps report the holder's current position to
 * OnGroupActionListener, which does the saving, selecting and deleting.
 */
package net.jalvinex.wansviewplus.main.device.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.dialog.GroupMoreDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.GroupNameDialog;

/**
 * The pages of the group screen: a group's name and the cameras of its four slots, with "more"
 * (rename, delete) and "use this group". Works on the list handed to setGroups.
 */
public class DeviceGroupAdapter extends RecyclerView.Adapter<DeviceGroupAdapter.Holder> {
    /**
     * Slot index 0 to 3 maps to these text views; an ItemInfo slot outside that range throws when
     * bound.
     */
    private static final int[] SLOTS = {R.id.tv_slot_1, R.id.tv_slot_2, R.id.tv_slot_3, R.id.tv_slot_4};
    private final Context context;
    private List<GroupInfoData> groups = new ArrayList<>();
    /**
     * Taps call this with no null check, so it must be set before the pages can be tapped.
     */
    private OnGroupActionListener listener;

    public interface OnGroupActionListener {
        void onSave(int position);

        void onSelect(int position);

        void onDelete(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    public DeviceGroupAdapter(Context context) {
        this.context = context;
    }

    public void setOnGroupActionListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    public void setGroups(List<GroupInfoData> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void addGroup(GroupInfoData group) {
        groups.add(group);
        notifyItemInserted(groups.size() - 1);
    }

    public void updateGroup(GroupInfoData group) {
        // Found by indexOf, which for GroupInfoData means identity because it declares no equals,
        // so the same instance held in the list must be passed.
        notifyItemChanged(groups.indexOf(group));
    }

    public void removeGroup(GroupInfoData group) {
        // Same identity match; the group must be in the list, since a -1 index makes remove throw.
        int position = groups.indexOf(group);
        groups.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_device_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GroupInfoData group = groups.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.name);
        // Every slot is reset first because pages are recycled; without this, a slot that is empty
        // in this group would keep a name from the page's last group.
        for (int slot = 0; slot < SLOTS.length; slot++) {
            ((TextView) view.findViewById(SLOTS[slot])).setText(R.string.device_quad_add_camera);
        }
        if (group.dids != null) {
            for (GroupInfoData.ItemInfo info : group.dids) {
                Camera camera = MainApplication.getInstance().getDeviceCache().get(info.did);
                ((TextView) view.findViewById(SLOTS[info.slot])).setText(camera == null ? info.did : camera.aliasName);
            }
        }
        // getAdapterPosition is read at tap time, so the position stays right after inserts and
        // removals that did not rebind this page.
        view.findViewById(R.id.tv_group_use).setOnClickListener(v -> listener.onSelect(holder.getAdapterPosition()));
        view.findViewById(R.id.tv_group_more).setOnClickListener(v -> showMore(holder.getAdapterPosition()));
    }

    /** "edit" renames the group, then has it saved; "delete" has it deleted. */
    private void showMore(int position) {
        LinkedHashMap<String, Integer> items = new LinkedHashMap<>();
        // Both entries carry the same position, so only the key tells which action was picked; the
        // LinkedHashMap keeps edit ahead of delete.
        items.put("edit", position);
        items.put("delete", position);
        GroupMoreDialog dialog = new GroupMoreDialog(context, items);
        dialog.setItemListener((key, index) -> {
            if ("edit".equals(key)) {
                GroupNameDialog nameDialog = new GroupNameDialog(context, groups.get(index).name);
                nameDialog.setListener(name -> {
                    // The name is written into the list's object before onSave, so the listener
                    // reads the new name at that index.
                    groups.get(index).name = name;
                    listener.onSave(index);
                });
                nameDialog.show();
            } else {
                listener.onDelete(index);
            }
            return null;
        });
        dialog.showAtEdge(true);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
