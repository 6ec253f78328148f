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

import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.ViewAnglesBean;

/**
 * The saved view angles of one camera: a tap moves the camera there; in edit mode each item can be
 * deleted or renamed.
 */
public class ViewAnglesAdapter extends RecyclerView.Adapter<ViewAnglesAdapter.AngleHolder> {
    private final Context context;
    private final List<ViewAnglesBean.ViewAngle> angles;
    private ViewAngleAdapterListener listener;
    private boolean editMode;

    public interface ViewAngleAdapterListener {
        void onAngleClick(int position);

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
        notifyItemInserted(angles.size() - 1);
    }

    public void updateAngle(ViewAnglesBean.ViewAngle viewAngle) {
        for (int i = 0; i < angles.size(); i++) {
            if (angles.get(i).viewAngle == viewAngle.viewAngle) {
                angles.set(i, viewAngle);
                notifyItemChanged(i);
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
        holder.name.setText(angle.name);
        Glide.with(context).load(angle.url).into(holder.image);
        holder.delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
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
            name = itemView.findViewById(R.id.tv_angle_name);
            delete = itemView.findViewById(R.id.iv_angle_delete);
        }
    }
}
