/*
 * Shows the angles list it was built with, the same list the caller owns, and loads each picture
 * through Glide. The caller changes that list itself, then calls notifyAngleAdded,
 * notifyAngleRemoved or updateAngle so the rows follow. setEditMode rebinds every row to show or
 * hide the cross and to switch what a tap does. All actions go to ViewAngleAdapterListener by
 * angle id, or by the whole angle for a rename.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.adapter;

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
import net.jalvinex.wansviewplus.support.core.bean.ViewAnglesBean;

import java.util.List;

/**
 * The preset view angles of one camera: a picture and a name each. A tap turns the camera to the
 * angle; in edit mode a tap renames it and the cross deletes it.
 */
public class ViewAnglesAdapter extends RecyclerView.Adapter<ViewAnglesAdapter.AngleHolder> {
    private final Context context;
    /**
     * Kept by reference, not copied; the add and remove notices assume the caller has already
     * changed it.
     */
    private final List<ViewAnglesBean.ViewAngle> angles;
    private ViewAngleAdapterListener listener;
    private boolean editMode;

    public interface ViewAngleAdapterListener {
        void onAngleClick(int viewAngleId);

        void onAngleDelete(int viewAngleId);

        void onAngleRename(ViewAnglesBean.ViewAngle viewAngle);
    }

    public ViewAnglesAdapter(Context context, String deviceId, List<ViewAnglesBean.ViewAngle> angles) {
        this.context = context;
        this.angles = angles;
    }

    public void setListener(ViewAngleAdapterListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void notifyAngleRemoved(int index) {
        notifyItemRemoved(index);
    }

    public void notifyAngleAdded() {
        // Assumes the new angle was appended at the end: with 3 angles after the add, row 2 is
        // inserted.
        notifyItemInserted(angles.size() - 1);
    }

    /** Replaces the angle with the same id by the given one. */
    public void updateAngle(ViewAnglesBean.ViewAngle viewAngle) {
        for (int i = 0; i < angles.size(); i++) {
            // Matches by viewAngle id; the first match is replaced and the rest are left alone,
            // and no match changes nothing.
            if (angles.get(i).viewAngle == viewAngle.viewAngle) {
                angles.set(i, viewAngle);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public AngleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AngleHolder(LayoutInflater.from(context).inflate(R.layout.item_view_angle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AngleHolder holder, int position) {
        ViewAnglesBean.ViewAngle angle = angles.get(position);
        Glide.with(context).load(angle.url).into(holder.image);
        holder.name.setText(angle.name);
        holder.delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The handlers hold the angle bound at this moment; updateAngle rebinds the row through
        // notifyItemChanged, so they pick up the replacement.
        holder.itemView.setOnClickListener(v -> {
            // Taps made before setListener are ignored.
            if (listener == null) {
                return;
            }
            // editMode is read at tap time, so it follows setEditMode even before the row is
            // rebound.
            if (editMode) {
                listener.onAngleRename(angle);
            } else {
                listener.onAngleClick(angle.viewAngle);
            }
        });
        holder.delete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAngleDelete(angle.viewAngle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return angles.size();
    }

    static class AngleHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final ImageView delete;

        AngleHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_angle);
            name = itemView.findViewById(R.id.tv_name);
            delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
