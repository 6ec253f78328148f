/*
 * Lists the devices found during discovery, one row each with icon, name and ID, and lets the user
 * pick one to continue pairing. setDevices swaps in a new list and redraws every row. Tapping a
 * row's select button opens AddDeviceCableWaitingActivity with that device and the cable-mode flag
 * given to the constructor.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.addDevice.cable.AddDeviceCableWaitingActivity;
import net.jalvinex.wansviewplus.support.core.bean.DeviceSearchBean;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;

public class DiscoveryDeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DeviceSearchBean> devices;
    private LayoutInflater inflater;
    private Context context;
    private boolean isCableMode;

    public DiscoveryDeviceListAdapter(Context context, boolean isCableMode) {
        this.context = context;
        this.isCableMode = isCableMode;
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<>();
    }

    /**
     * The list is held by reference, not copied; passing null shows an empty list.
     */
    public void setDevices(List<DeviceSearchBean> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_discovery_device_list, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String productName = devices.get(position).szProductName;

        // For the two product names matched here, the model is appended after a space: a matched
        // product name with model K5 shows as that name followed by " K5". Any other product name
        // is shown alone.
        String modelName = TextUtils.equals("Wansview", productName) || TextUtils.equals("Jalvinex", productName)
                ? productName + " " + devices.get(position).deviceModel
                : productName;

        ((DeviceViewHolder) holder).nameView.setText(modelName);
        ((DeviceViewHolder) holder).iconView.setImageResource(DeviceInfoDictionary.getIconByType(
                devices.get(position).szProductName, devices.get(position).deviceModel));
        ((DeviceViewHolder) holder).idView.setText("ID:" + devices.get(position).getDeviceID());

        ((DeviceViewHolder) holder).selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time. Each bind replaces the listener, so a
                // recycled button opens the device it now shows.
                AddDeviceCableWaitingActivity.start(context, devices.get(position), isCableMode);
            }
        });
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private Button selectButton;
        private TextView idView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_device_icon);
            nameView = itemView.findViewById(R.id.tv_tittle);
            idView = itemView.findViewById(R.id.tv_device_id);
            selectButton = itemView.findViewById(R.id.btn_select);
        }
    }
}
