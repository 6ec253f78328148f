package net.jalvinex.wansviewplus.main.alert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.WVFragment;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

/**
 * The alerts of one camera for a day, newest first, read through AlarmLoader. On the home tab a
 * spinner picks the camera (those HomeActivity counts for alarms); with a "deviceId" argument the
 * list stays on that camera, and "date" picks the day (default today in the camera's zone).
 */
public class AlertFragment extends WVFragment {
    private final AlarmLoader alarmLoader = new AlarmLoader();
    private final List<Camera> cameras = new ArrayList<>();
    private final List<AlarmBean> alarms = new ArrayList<>();
    private Spinner deviceSpinner;
    private TextView emptyView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static AlertFragment forDevice(String deviceId, String date) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putString("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, parent, false);
        deviceSpinner = view.findViewById(R.id.sp_device);
        emptyView = view.findViewById(R.id.tv_empty);
        RecyclerView list = view.findViewById(R.id.rv_alarm);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(group.getContext()).inflate(android.R.layout.simple_list_item_2, group, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AlarmBean alarm = alarms.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(alarm.cdate + " " + alarm.ctime);
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(alarmType(alarm));
            }

            @Override
            public int getItemCount() {
                return alarms.size();
            }
        };
        list.setAdapter(adapter);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
                load(cameras.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> av) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String deviceId = getArguments() == null ? null : getArguments().getString("deviceId");
        cameras.clear();
        List<String> names = new ArrayList<>();
        for (Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
            if (deviceId != null ? camera.deviceId.equals(deviceId)
                    : DeviceInfoDictionary.isSupport(camera.deviceMode) && camera.deviceType != 8 && (!camera.isShare() || camera.isVaild())) {
                cameras.add(camera);
                names.add(TextUtils.isEmpty(camera.aliasName) ? camera.deviceId : camera.aliasName);
            }
        }
        deviceSpinner.setVisibility(deviceId == null ? View.VISIBLE : View.GONE);
        deviceSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names));
        if (deviceId != null && !cameras.isEmpty()) {
            load(cameras.get(0));
        }
        if (cameras.isEmpty()) {
            show(new ArrayList<>());
        }
    }

    private void load(Camera camera) {
        String date = getArguments() == null ? null : getArguments().getString("date");
        if (TextUtils.isEmpty(date)) {
            date = TimeUtils.getToday(getContext(), camera.getTimeConfig() == null ? null : camera.getTimeConfig().getTzValue());
        }
        alarmLoader.loadAlarms(camera.deviceId, date, TimeUtils.getDateParam(date), 1, 0, new ResultCallback<List<AlarmBean>>() {
            @Override
            public void onSuccess(List<AlarmBean> result) {
                show(result);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                show(new ArrayList<>());
            }
        });
    }

    private void show(List<AlarmBean> result) {
        alarms.clear();
        alarms.addAll(result);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String alarmType(AlarmBean alarm) {
        if (alarm.human == 1) {
            return "humanoid";
        }
        return alarm.triggerSource == 2 ? "visitor" : alarm.triggerSource == 4 ? "tamper" : "alert";
    }

    @Override
    public void onDestroyView() {
        alarmLoader.dispose();
        super.onDestroyView();
    }
}
