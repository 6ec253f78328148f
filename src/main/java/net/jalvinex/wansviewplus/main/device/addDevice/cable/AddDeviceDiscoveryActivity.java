package net.jalvinex.wansviewplus.main.device.addDevice.cable;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.adapter.DiscoveryDeviceListAdapter;
import net.jalvinex.wansviewplus.support.core.bean.DeviceSearchBean;

/**
 * Cameras found on the local network by the camera SDK's LAN search; picking one goes on to
 * AddDeviceCableWaitingActivity. The search itself is the camera's: nothing in this build runs
 * it, so the list stays empty until showDevices is handed the results.
 */
public class AddDeviceDiscoveryActivity extends BaseTittleActivity {
    private DiscoveryDeviceListAdapter adapter;
    private TextView emptyText;

    public static void start(Context context, int type, boolean isBind) {
        Intent intent = new Intent(context, AddDeviceDiscoveryActivity.class);
        intent.putExtra("isBind", isBind);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_list;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_discovery_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiscoveryDeviceListAdapter(this, true);
        list.setAdapter(adapter);
        emptyText = findViewById(R.id.tv_empty);
        emptyText.setText(R.string.add_discovery_empty);
        emptyText.setVisibility(View.VISIBLE);
    }

    /** The devices the LAN search found. */
    public void showDevices(List<DeviceSearchBean> devices) {
        adapter.setDevices(devices);
        emptyText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
