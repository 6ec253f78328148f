/*
 * Lists the device cache's type 8 devices as plain text rows, showing alias or id. A tap passes
 * the chosen id, true and the pair type to AddBCameraActivity, then closes this screen.
 */
package net.jalvinex.wansviewplus.main.device.GSeriesGateway.addDevice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.addDevice.AddBCameraActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;

/** Picks which of the account's gateways (device type 8) the battery camera pairs with. */
public class AddGSelectActivity extends BaseTittleActivity {
    private final List<Camera> gateways = new ArrayList<>();
    /**
     * Taken from the "type" extra, or 16 when the extra is missing.
     */
    private int pairType;

    public static void start(Context context, int pairType) {
        Intent intent = new Intent(context, AddGSelectActivity.class);
        intent.putExtra("type", pairType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_list;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_gateway_select_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        pairType = getIntent().getIntExtra("type", 16);
        // Read once from the cache when the view is built. Gateways added later are not shown
        // until the screen is opened again.
        for (Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
            if (camera.deviceType == 8) {
                gateways.add(camera);
            }
        }
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView item = new TextView(parent.getContext());
                // The padding of 48 is in pixels, not dp.
                item.setPadding(48, 48, 48, 48);
                item.setTextColor(getResources().getColor(R.color.black));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Camera gateway = gateways.get(position);
                ((TextView) holder.itemView).setText(gateway.aliasName != null ? gateway.aliasName : gateway.deviceId);
                holder.itemView.setOnClickListener(v -> {
                    AddBCameraActivity.start(AddGSelectActivity.this, gateway.deviceId, true, pairType);
                    // Finished so back from the camera step skips this list.
                    finish();
                });
            }

            @Override
            public int getItemCount() {
                // No type 8 device in the cache gives an empty list with no message.
                return gateways.size();
            }
        });
    }
}
