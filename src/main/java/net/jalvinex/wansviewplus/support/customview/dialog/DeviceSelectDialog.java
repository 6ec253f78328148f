/*
 * Lists the cameras from the application's device cache by alias and reports the picked camera's
 * deviceId. reset fills a private camera list and copies it, in the same order, into the adapter,
 * so a row position is also an index into that list. The adapter only exists after onCreate, which
 * calls reset itself. Calling reset before that only fills the camera list.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.device.Camera;

/** Picks one of the account's usable cameras (own, or shared and still valid) by name. */
public class DeviceSelectDialog extends Dialog {
    /**
     * Kept index-aligned with the adapter's rows, which the click handler relies on when it maps a
     * position to a camera.
     */
    private final List<Camera> cameras = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private DeviceSelectListener listener;

    public interface DeviceSelectListener {
        void onDeviceSelected(String did);
    }

    public DeviceSelectDialog(@NonNull Context context) {
        super(context);
    }

    public void setDeviceSelectListener(DeviceSelectListener listener) {
        this.listener = listener;
    }

    /** Reads the device list again. */
    public void reset() {
        cameras.clear();
        for (Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
            // Own cameras always pass; shared ones pass only while isVaild returns true.
            if (!camera.isShare() || camera.isVaild()) {
                cameras.add(camera);
            }
        }
        // Null until onCreate has run; until then only the camera list is refilled.
        if (adapter != null) {
            adapter.clear();
            for (Camera camera : cameras) {
                adapter.add(camera.aliasName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_select);
        setTitle(R.string.device_quad_add_camera);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.lv_devices);
        list.setAdapter(adapter);
        // Two cameras with the same alias show as two rows, and the position still selects the
        // right deviceId.
        list.setOnItemClickListener((parent, view, position, id) -> listener.onDeviceSelected(cameras.get(position).deviceId));
        reset();
    }
}
