/*
 * Shows a camera's alarms for one chosen day, with a date picker, a short alarm list, and per-row
 * download and delete actions. bindViews must run before setup, because setup uses the view
 * fields. setup builds the API client, the date state and the adapter, wires the listeners, and
 * then asks the server which days have alarms. It loads the list only when that calendar is
 * non-empty. selectedDate and dateParam are shared state: onDateSelected rewrites both and
 * reloads, and every list, delete and detail request reads them. The refreshLayout spinner marks a
 * request in flight, and every callback path ends by clearing it.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.download.DownloadManager;
import net.jalvinex.wansviewplus.event.AlarmRefreshEvent;
import net.jalvinex.wansviewplus.main.alert.AlertDetailActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.adapter.AlertListAdapter;
import net.jalvinex.wansviewplus.support.core.api.MessageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;
import net.jalvinex.wansviewplus.support.core.bean.AlarmListBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.dialog.ActionDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.DeleteDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.popupwindow.DatePickerPopup;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends AbstractControlView, which supplies the camera, contentView, contextRef and getContext
 * used throughout this class.
 */
public class DynamicControlView extends AbstractControlView {
    /**
     * Static formatter that turns the current time into a download file name. The quoted h, m and
     * s letters appear literally after the hour, minute and second fields.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH'h'mm'm'ss's'");
    private MessageApi alarmApi;
    /**
     * Day currently shown, in the form returned by TimeUtils.getToday or the picker. It is sent
     * with the list, delete and detail requests.
     */
    private String selectedDate;
    /**
     * Request form of selectedDate, built by TimeUtils.getDateParam. It is recomputed every time
     * selectedDate changes so the two stay in step.
     */
    private String dateParam;
    private DatePickerPopup datePopup;
    private AlertListAdapter alertAdapter;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout dateLayout;
    private LinearLayout emptyLayout;
    private NestedScrollView contentLayout;
    private RecyclerView alarmList;
    private TextView dateText;
    private ImageView moreIcon;
    private Button showMoreButton;

    private DeleteDialog deleteDialog;
    private ActionDialog actionDialog;

    public DynamicControlView(Context context) {
        super(context);
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.alert_nav);
    }

    @Override
    public void setup() {
        alarmApi = new MessageApi(getContext());
        // With no camera time config, the phone's local time zone from the application's local
        // info defines "today". Otherwise the camera's tz value is used, so the first day shown
        // follows the camera's clock.
        if (camera.getTimeConfig()==null){
            selectedDate = TimeUtils.getToday(getContext(), String.valueOf(MainApplication.getInstance().getLocalInfo().timeZone));
            dateParam = TimeUtils.getDateParam(selectedDate);
            datePopup = new DatePickerPopup(getContext(), selectedDate, String.valueOf(MainApplication.getInstance().getLocalInfo().timeZone));
        }else {
            selectedDate = TimeUtils.getToday(getContext(), camera.getTimeConfig().getTzValue());
            dateParam = TimeUtils.getDateParam(selectedDate);
            datePopup = new DatePickerPopup(getContext(), selectedDate, camera.getTimeConfig().getTzValue());
        }
        dateText.setText(TimeUtils.formatDisplayDate(selectedDate));
        alertAdapter = new AlertListAdapter(getContext(),camera.isIPC());
        // Battery cameras always get cloud enabled on the adapter. For other cameras the flag is
        // true when the selected day is today or a cloud source applies, and onDateSelected
        // recomputes the same expression.
        if (camera.isBatteryCamera()) {
            alertAdapter.setCloudEnabled(true);
        } else {
            // shared cameras depend on the owner's cloud flag, own cameras on the cloud service
            alertAdapter.setCloudEnabled((camera.isShare() && (boolean) PreferenceStore.getInstance(getContext(), "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, false))
                    || (isSelectedDateToday())
                    || (!camera.isShare() && (MainApplication.getInstance().getCloudController().hasCloud(camera.deviceId)))
                    || (isSelectedDateToday()));
        }
        alarmList.setAdapter(alertAdapter);
        // Each row gets a 24 dp bottom gap; the left, top and right offsets stay at zero.
        alarmList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, DisplayUtils.dpToPx(getContext(), 24));
            }
        });
        alarmList.setNestedScrollingEnabled(true);
        alarmList.setLayoutManager(new LinearLayoutManager(getContext()));
        dateLayout.setOnClickListener(this::showDatePopup);
        showMoreButton.setOnClickListener(this::openAlertDetail);
        // Dismissing the popup rotates the arrow back, undoing the rotation that showDatePopup
        // started.
        datePopup.setOnDismissListener(this::collapseArrow);
        datePopup.setOnDateSelectedListener(this::onDateSelected);
        alertAdapter.setItemListener(new AlertListAdapter.AlertItemListener() {
            @Override
            public void onMoreClick(int position, String url, String name, String alarmId) {
                // The action dialog is created once and reused. Its listener is replaced on every
                // tap so the callbacks capture that row's position, url and alarmId.
                if (actionDialog == null) {
                    actionDialog = new ActionDialog(getContext());
                }
                // Shared cameras hide the delete action, so only owned cameras can reach
                // showDeleteDialog.
                actionDialog.setDeleteVisible(!camera.isShare());
                actionDialog.setActionListener(new ActionDialog.ActionDialogListener() {
                    @Override
                    public void onDownload() {
                        if (camera != null) {
                            AlarmBean bean = alertAdapter.getAlarm(position);
                            // Shared and owned cameras differ only in where cloud status comes
                            // from. Shared cameras read the owner flag stored in the "ACCOUNT"
                            // preferences under "MASTER_CAMERA_HAS_CLOUD" plus the deviceId,
                            // defaulting to false. Owned cameras ask the cloud controller.
                            if (camera.isShare()) {
                                if ((camera.isIPC() && ((boolean) PreferenceStore.getInstance(contextRef.get(), "ACCOUNT")
                                        .get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, false)))
                                        || (camera.isBatteryCamera())
                                        || (isSelectedDateToday())) {
                                    // When the condition holds, the alarm goes to DownloadManager,
                                    // using the battery variant for battery cameras and the plain
                                    // alarm download otherwise.
                                    if (camera.isBatteryCamera()) {
                                        DownloadManager.getInstance().downloadBatteryAlarm(bean, bean.cts + bean.cts);
                                    } else {
                                        DownloadManager.getInstance().downloadAlarm(bean, bean.cts + bean.cts);
                                    }
                                } else {
                                    // Otherwise only the image at url is saved. A tip toast is
                                    // shown, and the file is written as a PNG into the current
                                    // account's image directory, named from dateFormat. The
                                    // completion callback does nothing.
                                    ToastUtils.show(getContext().getResources().getString(R.string.play_down_photo_tip));
                                    Date date = new Date(System.currentTimeMillis());
                                    String photoName = dateFormat.format(date);
                                    OkGo.downloadFile(url, MainApplication.storageManager.getImageDirectory(AccountManager.getInstance().getAccountId()), photoName + ".png", file -> {
                                    });
                                }
                            } else {
                                if ((camera.isIPC() && (MainApplication.getInstance().getCloudController().hasCloud(camera.deviceId)))
                                        || (camera.isBatteryCamera())
                                        || (isSelectedDateToday())) {
                                    if (camera.isBatteryCamera()) {
                                        DownloadManager.getInstance().downloadBatteryAlarm(bean, bean.cts + bean.cts);
                                    } else {
                                        DownloadManager.getInstance().downloadAlarm(bean, bean.cts + bean.cts);
                                    }
                                } else {
                                    ToastUtils.show(getContext().getResources().getString(R.string.play_down_photo_tip));
                                    Date date = new Date(System.currentTimeMillis());
                                    String photoName = dateFormat.format(date);
                                    OkGo.downloadFile(url, MainApplication.storageManager.getImageDirectory(AccountManager.getInstance().getAccountId()), photoName + ".png", file -> {
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onDelete() {
                        showDeleteDialog(position, alarmId);
                    }
                });
                // Showing only when not already visible prevents a second show call on a dialog
                // that is still open.
                if (!actionDialog.isShowing()) {
                    actionDialog.show();
                }
            }

            @Override
            public void onItemClick(int position) {
                // A row tap opens the detail screen for the whole selected day; position is not
                // passed on.
                AlertDetailActivity.start(getContext(), camera.deviceId, selectedDate);
            }
        });
        // The spinner starts before the calendar request. Each callback then either clears it or
        // hands off to loadAlarms, which clears it when the list arrives or fails.
        refreshLayout.setRefreshing(true);
        alarmApi.getAlarmCalendar(camera.deviceId, new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> dates) {
                // A null or empty calendar stops the spinner and loads nothing. The empty and
                // content layouts then keep whatever visibility the layout file gave them.
                if (dates != null && dates.size() > 0) {
                    datePopup.setDates(dates);
                    // Sorts the list in place, ascending by plain string comparison.
                    Collections.sort(dates, (o1, o2) -> o1.compareTo(o2));
                    loadAlarms();
                    // The current selectedDate is re-applied to the popup after its date list has
                    // been set.
                    datePopup.setSelectedDate(selectedDate);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFail(int code, String error) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Flips the arrow icon from 0 to 180 degrees around the X axis over 500 ms while the popup
     * opens.
     */
    private void showDatePopup(View v) {
        datePopup.show(dateLayout);
        ObjectAnimator.ofFloat(moreIcon, "rotationX", 0, 180).setDuration(500).start();
    }

    /**
     * Opens the same day-level detail screen that a row tap opens.
     */
    private void openAlertDetail(View v) {
        AlertDetailActivity.start(getContext(), camera.deviceId, selectedDate);
    }

    private void collapseArrow() {
        ObjectAnimator.ofFloat(moreIcon, "rotationX", 180, 0).setDuration(500).start();
    }

    /**
     * Without a time config, compares selectedDate as a string against today in the phone's zone.
     * With a time config, it delegates to TimeUtils.isToday using the camera's tz name, not the tz
     * value that setup uses.
     */
    private boolean isSelectedDateToday() {
        if (camera.getTimeConfig() == null) {
            return TextUtils.equals(selectedDate, TimeUtils.getToday(getContext(), String.valueOf(MainApplication.getInstance().getLocalInfo().timeZone)));
        }
        return TimeUtils.isToday(selectedDate, camera.getTimeConfig().getTzName());
    }

    /**
     * Updates selectedDate, the label, dateParam and the cloud flag, then reloads. loadAlarms must
     * come last because it reads selectedDate and dateParam.
     */
    private void onDateSelected(String date) {
        selectedDate = date;
        dateText.setText(TimeUtils.formatDisplayDate(selectedDate));
        dateParam = TimeUtils.getDateParam(selectedDate);
        if (camera.isBatteryCamera()) {
            alertAdapter.setCloudEnabled(true);
        } else {
            alertAdapter.setCloudEnabled((camera.isShare() && (boolean) PreferenceStore.getInstance(getContext(), "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, false))
                    || (isSelectedDateToday())
                    || (!camera.isShare() && (MainApplication.getInstance().getCloudController().hasCloud(camera.deviceId)))
                    || (isSelectedDateToday()));
        }
        loadAlarms();
    }

    private void loadAlarms() {
        // Skips re-arming the spinner when it is already running, as it is when setup's calendar
        // request started it.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        // The fourth argument is 1 when selectedDate equals today in the phone's local zone, and 0
        // otherwise. This check ignores the camera's time config. The next two arguments are fixed
        // at 0 and 5.
        alarmApi.getAlarmList(camera.deviceId, selectedDate, dateParam, TextUtils.equals(selectedDate, TimeUtils.getToday(getContext(), String.valueOf(MainApplication.getInstance().getLocalInfo().timeZone))) ? 1 : 0,
                0,
                5, new ResultCallback<AlarmListBean>() {
                    @Override
                    public void onSuccess(AlarmListBean alarm) {
                        refreshLayout.setRefreshing(false);
                        // A null bean, a null alarm list or an empty list all show the empty
                        // layout and hide the content. The adapter keeps its previous alarms in
                        // that case.
                        if (alarm == null || alarm.alarms == null || alarm.alarms.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            alertAdapter.setAlarms(alarm.alarms);
                        }
                    }

                    @Override
                    public void onFail(int code, String error) {
                        // On failure the spinner stops, the views stay as they were, and no
                        // message is shown.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Confirm action of the delete dialog; it passes straight to removeAlarm.
     */
    private void deleteAlarm(int position, String alarmId) {
        removeAlarm(position, alarmId);
    }

    private void removeAlarm(int position, String alarmId) {
        // Shows the shared loading dialog under the "LOADING" key. Both callbacks dismiss it with
        // the same key.
        LoadingDialog.getInstance().show("LOADING", getContext());
        alarmApi.removeAlarms(camera.deviceId, selectedDate, Arrays.asList(alarmId), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                ToastUtils.showSnackbar(contentLayout, R.string.common_success);
                // The row is removed locally by the position captured when its menu opened; the
                // list is not reloaded from the server.
                alertAdapter.removeAt(position);
                // Removing the first row posts AlarmRefreshEvent(0) on the default EventBus for
                // subscribers to act on. Removals at other positions post nothing.
                if (position == 0) {
                    EventBus.getDefault().post(new AlarmRefreshEvent(0));
                }
            }

            @Override
            public void onFail(int code, String error) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                // On failure, the server's error text is shown in a snackbar and the list is left
                // unchanged.
                ToastUtils.showSnackbar(contentLayout, error);
            }
        });
    }

    private void showDeleteDialog(int position, String alarmId) {
        // The dialog is built and styled once. Its confirm listener is replaced on every call so
        // it deletes the row most recently chosen.
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(getContext());
            deleteDialog.setMessage(getContext().getResources().getString(R.string.me_download_delete_tip));
            deleteDialog.setConfirmBackground(R.drawable.shape_red_fill);
            deleteDialog.setCancelBackground(R.drawable.shape_blue_stroke);
        }
        deleteDialog.setConfirmListener(() -> deleteAlarm(position, alarmId));
        deleteDialog.show();
    }

    @Override
    void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setEnabled(false);
        dateLayout = view.findViewById(R.id.ll_date);
        emptyLayout = view.findViewById(R.id.ll_empty);
        contentLayout = view.findViewById(R.id.ll_content);
        alarmList = view.findViewById(R.id.rv_alarm_list);
        moreIcon = view.findViewById(R.id.iv_more);
        dateText = view.findViewById(R.id.tv_date);
        showMoreButton = view.findViewById(R.id.btn_show_more);
    }

    @Override
    int getLayoutId() {
        return R.layout.view_dynamic;
    }
}
