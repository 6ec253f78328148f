/*
 * Lists cloud devices so the user can pick one to add cloud storage to. addDevice adds rows one at
 * a time, keyed by device ID, and each bind looks up the matching Camera in the application's
 * device cache for its icon, name and model. Shared devices and rows marked hasAdded are drawn
 * faded and get no click handler. Any other row toggles its selection on tap and clears every
 * other row, so selecting through the list leaves at most one device chosen. getSelectedDeviceIds
 * collects the chosen IDs for the caller.
 */
package net.jalvinex.wansviewplus.main.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.CloudDeviceInfo;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;

public class CloudDeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds only IDs and flags; camera details come from the device cache at bind time.
     */
    private List<CloudDeviceInfo> devices;

    public CloudDeviceListAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
    }

    public void addDevice(String deviceId, boolean hasAdded) {
        CloudDeviceInfo device = new CloudDeviceInfo();
        device.deviceId = deviceId;
        // New rows always start unselected.
        device.isSelected = false;
        device.hasAdded = hasAdded;
        devices.add(device);
        // The new row is always the last one, so only that position is announced instead of
        // redrawing the whole list.
        notifyItemInserted(devices.size() - 1);
    }

    public List<CloudDeviceInfo> getDevices() {
        // Returns the adapter's own list, so a caller's changes to it affect what is shown after
        // the next notify.
        return devices;
    }

    /**
     * IDs come back in list order; when selection is made by tapping, the result holds zero or one
     * ID.
     */
    public List<String> getSelectedDeviceIds() {
        List<String> selectedIds = new ArrayList<>();
        for (CloudDeviceInfo deviceInfo : devices) {
            if (deviceInfo.isSelected) {
                selectedIds.add(deviceInfo.deviceId);
            }
        }
        return selectedIds;
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A row whose ID is not in the device cache is left unbound and keeps whatever the
        // recycled view last showed.
        Camera device = MainApplication.getInstance().getDeviceCache().get(devices.get(position).deviceId);
        if (device == null) {
            return;
        }
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        deviceViewHolder.deviceIcon.setImageResource(DeviceInfoDictionary.getIconByType(device.prodName, device.deviceMode));
        deviceViewHolder.nameText.setText(DeviceInfoDictionary.getNameByDevice(device));
        deviceViewHolder.modeText.setText(DeviceInfoDictionary.getOriginNameResByDevice(device));
        deviceViewHolder.deviceIdText.setText(device.deviceId);

        // The selection state picks the check icon here; the branches below set every text colour
        // again.
        if (devices.get(position).isSelected) {
            deviceViewHolder.selectedIcon.setImageResource(R.mipmap.ic_selected);
            deviceViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            deviceViewHolder.selectedIcon.setImageResource(R.mipmap.ic_unselected);
            deviceViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.gray_first));
        }

        // Shared is checked before hasAdded, so a device that is both shows the shared label.
        if (device.isShare()) {//分享设备显示不可选择
            deviceViewHolder.deviceIcon.setAlpha(0.5f);
            deviceViewHolder.selectedIcon.setAlpha(0.5f);
            deviceViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.gray_third));
            deviceViewHolder.modeText.setTextColor(context.getResources().getColor(R.color.gray_third));
            deviceViewHolder.deviceIdText.setTextColor(context.getResources().getColor(R.color.gray_third));
            deviceViewHolder.addedText.setText(context.getString(R.string.cloud_shared_device));
            deviceViewHolder.addedText.setTextColor(context.getResources().getColor(R.color.yellow_first));
        } else if (devices.get(position).hasAdded) {//已经添加的显示不可选择
            deviceViewHolder.deviceIcon.setAlpha(0.5f);
            deviceViewHolder.selectedIcon.setAlpha(0.5f);
            deviceViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.gray_third));
            deviceViewHolder.modeText.setTextColor(context.getResources().getColor(R.color.gray_third));
            deviceViewHolder.deviceIdText.setTextColor(context.getResources().getColor(R.color.gray_third));
            deviceViewHolder.addedText.setText(context.getString(R.string.cloud_storage_has_been_added));
            deviceViewHolder.addedText.setTextColor(context.getResources().getColor(R.color.gray_third));
        } else {
            // Full opacity has to be set back explicitly, because a recycled holder may come from
            // a faded row.
            deviceViewHolder.deviceIcon.setAlpha(1f);
            deviceViewHolder.selectedIcon.setAlpha(1f);
            deviceViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.gray_first));
            deviceViewHolder.modeText.setTextColor(context.getResources().getColor(R.color.gray_first));
            deviceViewHolder.deviceIdText.setTextColor(context.getResources().getColor(R.color.gray_second));
            deviceViewHolder.addedText.setText(context.getString(R.string.cloud_can_be_added));
            deviceViewHolder.addedText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // Uses the same two conditions as the faded styling, so faded rows can't be tapped; the
        // null listener also removes one left on a recycled holder.
        if (devices.get(position).hasAdded || device.isShare()) {
            deviceViewHolder.itemView.setOnClickListener(null);
        } else {
            deviceViewHolder.itemView.setOnClickListener(v -> {
                // With three rows and row 0 selected, tapping row 2 clears row 0 and selects row
                // 2; tapping row 2 again clears it and leaves none selected.
                for (int i = 0; i < devices.size(); i++) {
                    if (i == position) {
                        devices.get(position).isSelected = !devices.get(position).isSelected;
                    } else {
                        devices.get(i).isSelected = false;
                    }
                }
                // A full refresh is used because up to two rows change: the one tapped and the one
                // that lost its selection.
                notifyDataSetChanged();
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach, leaving that to the
        // RecyclerView.
        View deviceView = LayoutInflater.from(context).inflate(R.layout.item_cloud_device, parent, false);
        return new DeviceViewHolder(deviceView);
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder keeps its own reference to the row view, and bind uses it to set or clear the
         * click listener.
         */
        private View itemView;
        private ImageView deviceIcon;
        private ImageView selectedIcon;
        private TextView modeText;
        private TextView nameText;
        private TextView deviceIdText;
        private TextView addedText;

        private DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            deviceIcon = itemView.findViewById(R.id.iv_device);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            modeText = itemView.findViewById(R.id.tv_mode);
            nameText = itemView.findViewById(R.id.tv_name);
            deviceIdText = itemView.findViewById(R.id.tv_deviceId);
            addedText = itemView.findViewById(R.id.tv_has_added);
        }
    }
}
