/*
 * Keeps the list's state in two flags: loading blocks a second request while one is pending, and
 * lastPage stops paging after a short page. A single callback, onPage, answers the first load,
 * every further page and every filter change, and appends rows to the current adapter. Each camera
 * gets a new adapter, so rows from the previous camera are dropped. Whether the fragment has
 * arguments decides its mode: no arguments means the spinner chooses the camera, and any arguments
 * lock it to one camera and disable row clicks.
 */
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
import java.util.Collections;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.WVFragment;
import net.jalvinex.wansviewplus.main.device.adapter.AlertListAdapter;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.AlarmListPanel;
import net.jalvinex.wansviewplus.support.core.api.MessageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.customview.dialog.ActionDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.DeleteDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/**
 * The alerts of one camera for a day, newest first, read through AlarmLoader a page at a time as the
 * list scrolls and narrowed by its type filter. On the home tab a spinner picks the camera (those
 * HomeActivity counts for alarms) and a row opens the day in AlertDetailActivity; with a "deviceId"
 * argument the list stays on that camera, and "date" picks the day (default today in the camera's
 * zone). A row's "more" downloads the alarm as AlarmListPanel does, or deletes it on the server.
 */
public class AlertFragment extends WVFragment implements AlertListAdapter.AlertItemListener {
    /** AlarmLoader's filter types, in the order of R.array.alert_filter_types. */
    private static final String[] FILTER_TYPES = {null, "humanoid", "visitor", "alert", "tamper"};
    /**
     * A single loader serves every camera and filter, and it is disposed in onDestroyView.
     */
    private final AlarmLoader alarmLoader = new AlarmLoader();
    /**
     * Runs parallel to the spinner's names, so a spinner position indexes this list directly.
     */
    private final List<Camera> cameras = new ArrayList<>();
    private MessageApi alarmApi;
    private Spinner deviceSpinner;
    private TextView emptyView;
    private RecyclerView list;
    private AlertListAdapter adapter;
    private ActionDialog actionDialog;
    private DeleteDialog deleteDialog;
    /**
     * Set by load(). It stays null until the first load, and filter() checks for that.
     */
    private Camera camera;
    private String date;
    /**
     * True from the moment a request starts until onPage answers, so the scroll listener cannot
     * start a second request.
     */
    private boolean loading;
    private boolean lastPage;

    private final ResultCallback<List<AlarmBean>> onPage = new ResultCallback<List<AlarmBean>>() {
        @Override
        public void onSuccess(List<AlarmBean> result) {
            loading = false;
            // A page shorter than PAGE_LIMIT ends paging. If PAGE_LIMIT were 20, a page of 12 sets
            // lastPage, while a full page of 20 allows one more request, even if that request
            // comes back empty.
            lastPage = result.size() < AlarmLoader.PAGE_LIMIT;
            adapter.addAlarms(result);
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onFail(int errcode, String errmsg) {
            loading = false;
            // lastPage is left as it was, so scrolling to the last row again retries the failed
            // page.
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Any arguments switch on single-camera behaviour, even a null id: onItemClick tests only
     * whether arguments exist.
     */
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
        alarmApi = new MessageApi(getContext());
        deviceSpinner = view.findViewById(R.id.sp_device);
        Spinner filterSpinner = view.findViewById(R.id.sp_filter);
        emptyView = view.findViewById(R.id.tv_empty);
        list = view.findViewById(R.id.rv_alarm);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is null until the first load, so scrolling before that requests nothing.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // the next page once the last row shows
                if (!loading && !lastPage && adapter != null
                        && ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        // One listener serves both spinners, and it tells them apart by comparing the AdapterView
        // with deviceSpinner.
        AdapterView.OnItemSelectedListener onSelected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
                if (av == deviceSpinner) {
                    load(cameras.get(position));
                } else {
                    // The position maps through FILTER_TYPES. Position 0 passes null.
                    filter(FILTER_TYPES[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> av) {
            }
        };
        deviceSpinner.setOnItemSelectedListener(onSelected);
        filterSpinner.setAdapter(ArrayAdapter.createFromResource(requireContext(), R.array.alert_filter_types, android.R.layout.simple_spinner_dropdown_item));
        filterSpinner.setOnItemSelectedListener(onSelected);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera list is rebuilt from the device cache on every resume, so added or removed
        // cameras appear.
        String deviceId = getArguments() == null ? null : getArguments().getString("deviceId");
        cameras.clear();
        List<String> names = new ArrayList<>();
        for (Camera camera : MainApplication.getInstance().getDeviceCache().getAllDevices()) {
            // With an id, only that camera is kept. Without one, a camera needs a supported model,
            // a deviceType other than 8, and either its own ownership or a valid share.
            if (deviceId != null ? camera.deviceId.equals(deviceId)
                    : DeviceInfoDictionary.isSupport(camera.deviceMode) && camera.deviceType != 8 && (!camera.isShare() || camera.isVaild())) {
                cameras.add(camera);
                // A camera without an alias is listed by its device id.
                names.add(TextUtils.isEmpty(camera.aliasName) ? camera.deviceId : camera.aliasName);
            }
        }
        deviceSpinner.setVisibility(deviceId == null ? View.VISIBLE : View.GONE);
        deviceSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names));
        // Only single-camera mode loads here, because its spinner is hidden. In spinner mode,
        // loading waits for the spinner's selection callback.
        if (deviceId != null && !cameras.isEmpty()) {
            load(cameras.get(0));
        }
        // With no cameras nothing loads, so the empty view is the only content.
        emptyView.setVisibility(cameras.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The camera's day from its events server, first page. */
    private void load(Camera camera) {
        this.camera = camera;
        // The date is read again on each load. Without a "date" argument, switching cameras gives
        // today in the new camera's zone, and a camera with no time config gets a null zone.
        date = getArguments() == null ? null : getArguments().getString("date");
        if (TextUtils.isEmpty(date)) {
            date = TimeUtils.getToday(getContext(), camera.getTimeConfig() == null ? null : camera.getTimeConfig().getTzValue());
        }
        // A new adapter per camera discards the previous camera's rows before the first page
        // arrives.
        adapter = new AlertListAdapter(getContext(), camera.isIPC());
        // Cloud rows are enabled only when the camera has a time config and AlarmListPanel reports
        // cloud for that date.
        adapter.setCloudEnabled(camera.getTimeConfig() != null && AlarmListPanel.isCloudEnabled(getContext(), camera, date));
        adapter.setItemListener(this);
        list.setAdapter(adapter);
        // Both flags are reset before the request, so paging starts over for the new camera.
        loading = true;
        lastPage = false;
        alarmLoader.loadAlarms(camera.deviceId, date, TimeUtils.getDateParam(date), 1, 0, onPage);
    }

    private void loadPage() {
        // Asks the loader for the next page of its current camera, date and filter.
        loading = true;
        alarmLoader.loadPage(AlarmLoader.PAGE_LIMIT, onPage);
    }

    /** A new type starts the pages again. */
    private void filter(String type) {
        // Choosing the same type again, null included, keeps the rows and the paging position.
        if (TextUtils.equals(type, alarmLoader.getFilterType())) {
            return;
        }
        alarmLoader.updateFilterType(type);
        // Before any camera is loaded, the new type is only stored in the loader.
        if (camera != null) {
            // Clears the rows and reopens paging, so the first filtered page replaces the old
            // list.
            adapter.setAlarms(null);
            lastPage = false;
            loadPage();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Only the home tab opens the detail screen. The position is ignored, because the detail
        // screen shows the whole day for the camera.
        if (getArguments() == null) {
            AlertDetailActivity.start(getContext(), camera.deviceId, date);
        }
    }

    @Override
    public void onMoreClick(int position, String url, String detail, String alarmId) {
        // The dialog is built once and reused. Its listener is replaced on each open, so it acts
        // on the row just tapped.
        if (actionDialog == null) {
            actionDialog = new ActionDialog(getContext());
        }
        // Shared cameras show download only.
        actionDialog.setDeleteVisible(!camera.isShare());
        actionDialog.setActionListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onDownload() {
                AlarmListPanel.downloadAlarm(getContext(), camera, date, adapter.getAlarm(position), url);
            }

            @Override
            public void onDelete() {
                if (deleteDialog == null) {
                    deleteDialog = new DeleteDialog(getContext());
                    deleteDialog.setMessage(getString(R.string.me_download_delete_tip));
                    deleteDialog.setConfirmBackground(R.drawable.shape_red_fill);
                    deleteDialog.setCancelBackground(R.drawable.shape_blue_stroke);
                }
                // The confirm listener is replaced on each delete, so the captured position and
                // alarmId belong to the current row.
                deleteDialog.setConfirmListener(() -> delete(position, alarmId));
                deleteDialog.show();
            }
        });
        // A second tap while the dialog is open does not show it again.
        if (!actionDialog.isShowing()) {
            actionDialog.show();
        }
    }

    /** Deletes the alarm on the server, then from the list and the local table. */
    private void delete(int position, String alarmId) {
        // The "LOADING" tag must match the dismiss calls in both callbacks.
        LoadingDialog.getInstance().show("LOADING", getContext());
        alarmApi.removeAlarms(camera.deviceId, date, Collections.singletonList(alarmId), new ResultCallback<Object>() {
            @Override
            public void onFail(int code, String message) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                ToastUtils.showSnackbar(list, message);
            }

            @Override
            public void onSuccess(Object result) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                ToastUtils.showSnackbar(list, R.string.common_success);
                // Removes the row at the position captured when the menu opened, then removes the
                // alarm from the loader by its id.
                adapter.removeAt(position);
                alarmLoader.deleteByCts(alarmId);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The loader is disposed before the view goes, so it holds nothing from the destroyed
        // view.
        alarmLoader.dispose();
        super.onDestroyView();
    }
}
