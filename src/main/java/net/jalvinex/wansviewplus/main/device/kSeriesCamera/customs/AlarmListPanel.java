/*
 * Shows a camera's alarm list for one chosen date, with a date picker, per-row download and delete
 * actions, and a link to the full alert detail screen. The constructor works out the starting date
 * from the camera's time zone, or from the app's local time zone when the camera has no time
 * config, and builds the date popup. `createView` must run before any loading method, because it
 * creates the refresh layout, adapter and views those methods use. `refreshDates` fetches the days
 * that have alarms, fills the popup and then loads the list. Picking a date, deleting a row and
 * downloading all lead to `MessageApi` requests whose callbacks update the shared refresh spinner,
 * empty view and adapter.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs;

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
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.dialog.ActionDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.DeleteDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.customview.popupwindow.DatePickerPopup;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class AlarmListPanel
{

    public View rootView;

    private Context context;

    private LinearLayout emptyLayout;

    private NestedScrollView contentLayout;

    private AlertListAdapter adapter;

    private RecyclerView alarmList;

    /**
     * Date currently shown, in the string form `TimeUtils.getToday` returns; it is sent with every
     * list, delete and detail request.
     */
    private String selectedDate;

    /**
     * Request parameter derived from selectedDate by `TimeUtils.getDateParam`; the constructor and
     * onDateSelected recompute it whenever selectedDate changes, so the two never drift apart.
     */
    private String dateKey;

    private String deviceUid;

    private Camera camera;

    private ImageView moreIcon;

    private TextView dateText;

    private LinearLayout dateLayout;

    private Button showMoreButton;

    private DeleteDialog deleteDialog;

    private SwipeRefreshLayout refreshLayout;

    private DatePickerPopup datePopup;

    private MessageApi alarmApi;

    /**
     * Shared across instances; it names fallback picture downloads by the current local time, e.g.
     * 9:05:07 gives a name ending in "-09h05m07s".
     */
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH'h'mm'm'ss's'");

    private ActionDialog actionDialog;

    public AlarmListPanel(Context context, String deviceUid)
    {
        this.context = context;
        this.deviceUid = deviceUid;
        // The camera is looked up once by uid from the application's device cache, and every later
        // cloud and time-zone check reads this object.
        camera = MainApplication.getInstance().getDeviceCache().get(deviceUid);
        alarmApi = new MessageApi(context);
        // Without a camera time config, "today" and the popup's zone come from the app's local
        // time zone number turned into a string. Otherwise the camera's own zone value is used, so
        // the starting date follows the camera's clock.
        if (camera.getTimeConfig() == null)
        {
            selectedDate = TimeUtils.getToday(context, String.valueOf(MainApplication.getInstance().getLocalInfo().timeZone));
            dateKey = TimeUtils.getDateParam(selectedDate);
            datePopup = new DatePickerPopup(context, selectedDate, String.valueOf(MainApplication.getInstance().getLocalInfo().timeZone));
        }
        else
        {
            selectedDate = TimeUtils.getToday(context, camera.getTimeConfig().getTzValue());
            dateKey = TimeUtils.getDateParam(selectedDate);
            datePopup = new DatePickerPopup(context, selectedDate, camera.getTimeConfig().getTzValue());
        }
    }

    /**
     * Battery cameras are always cloud-enabled. Cloud rule otherwise: a shared camera needs the
     * master account's cloud flag or today's date. An owned camera needs this account's flag or
     * today's date. The master key has no trailing underscore, unlike "ACCOUNT_HAS_CLOUD_".
     */
    public static boolean isCloudEnabled(Context context, Camera camera, String selectedDate)
    {
        // Because && binds tighter than ||, a battery camera returns true before any preference is
        // read. Otherwise exactly one of the shared and owned branches can hold, depending on
        // `isShare()`.
        return camera.isBatteryCamera() || camera.isShare() && ((boolean) PreferenceStore.getInstance(context, "ACCOUNT").get("MASTER_ACCOUNT_HAS_CLOUD" + camera.masterUid, false) || TimeUtils.isToday(selectedDate, camera.getTimeConfig().getTzName())) || (!camera.isShare() && ((boolean) PreferenceStore.getInstance(context, "ACCOUNT").get("ACCOUNT_HAS_CLOUD_" + AccountHelper.AccountManager.getInstance().getUid(), false) || TimeUtils.isToday(selectedDate, camera.getTimeConfig().getTzName())));
    }

    /** The "download" action on one alarm row; type is the row's picture URL. */
    public static void downloadAlarm(Context context, Camera camera, String selectedDate, AlarmBean bean, String type)
    {
        // Shared cameras get the full alarm download when the master account has cloud or the date
        // is today. Owned cameras qualify when they are an IPC with this account's cloud flag, a
        // battery camera, or the date is today. So an owned non-IPC, non-battery camera only
        // qualifies on today's date.
        if (camera.isShare())
        {
            if ((boolean) PreferenceStore.getInstance(context, "ACCOUNT").get("MASTER_ACCOUNT_HAS_CLOUD" + camera.masterUid, false) || TimeUtils.isToday(selectedDate, camera.getTimeConfig().getTzName()))
            {
                // Battery cameras go through a separate `DownloadManager` entry point; both entry
                // points get the same bean and name argument.
                if (camera.isBatteryCamera())
                {
                    DownloadManager.getInstance().downloadBatteryAlarm(bean, bean.cts + bean.cts);
                }
                else
                {
                    DownloadManager.getInstance().downloadAlarm(bean, bean.cts + bean.cts);
                }
            }
            else
            {
                // Without cloud access, the user is told that only the picture is saved, and the
                // row's picture URL is fetched straight into this account's download directory as
                // a timestamped .png. The completion callback does nothing.
                ToastUtils.show(context.getResources().getString(R.string.play_down_photo_tip));
                Date curDate = new Date(System.currentTimeMillis());
                String str = fileNameFormat.format(curDate);
                OkGo.downloadFile(type, MainApplication.storageManager.getDownloadDirectory(AccountHelper.AccountManager.getInstance().getUid()), str + ".png", file ->
                {
                });
            }
        }
        else
        {
            // This owned-camera condition differs from isCloudEnabled: there, any owned camera
            // with the account flag counts, while here the flag only counts together with
            // `isIPC()`.
            if ((camera.isIPC() && (boolean) PreferenceStore.getInstance(context, "ACCOUNT").get("ACCOUNT_HAS_CLOUD_" + AccountHelper.AccountManager.getInstance().getUid(), false)) || camera.isBatteryCamera() || TimeUtils.isToday(selectedDate, camera.getTimeConfig().getTzName()))
            {
                if (camera.isBatteryCamera())
                {
                    DownloadManager.getInstance().downloadBatteryAlarm(bean, bean.cts + bean.cts);
                }
                else
                {
                    DownloadManager.getInstance().downloadAlarm(bean, bean.cts + bean.cts);
                }
            }
            else
            {
                ToastUtils.show(context.getResources().getString(R.string.play_down_photo_tip));
                Date curDate = new Date(System.currentTimeMillis());
                String str = fileNameFormat.format(curDate);
                OkGo.downloadFile(type, MainApplication.storageManager.getDownloadDirectory(AccountHelper.AccountManager.getInstance().getUid()), str + ".png", file ->
                {
                });
            }
        }
    }

    private void loadAlarms()
    {
        // Skips re-setting the spinner when a caller such as refreshDates has already started it.
        if (!refreshLayout.isRefreshing())
        {
            refreshLayout.setRefreshing(true);
        }
        // The flag after dateKey is 1 only when selectedDate equals today in the app's local time
        // zone, not the camera's. The following argument is 0 here but 1 in reloadAlarms;
        // otherwise the two requests match.
        alarmApi.getAlarmList(deviceUid, selectedDate, dateKey, TextUtils.equals(selectedDate, TimeUtils.getToday(context, String.valueOf(MainApplication.getInstance().getLocalInfo().timeZone))) ? 1 : 0, 0, 5, new ResultCallback<AlarmListBean>()
        {
            @Override
            public void onSuccess(AlarmListBean bean)
            {
                refreshLayout.setRefreshing(false);
                // A null bean, a null list or an empty list all show the empty layout. A failure
                // only stops the spinner and leaves whatever list was shown before.
                if (bean != null && bean.alarms != null && bean.alarms.size() != 0)
                {
                    emptyLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    adapter.setAlarms(bean.alarms);
                }
                else
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int code, String message)
            {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showDeleteDialog(int index, String alarmId)
    {
        // The dialog is built and styled once, then reused. Its confirm listener is replaced on
        // every call, so confirming always deletes the row that opened it most recently.
        if (deleteDialog == null)
        {
            deleteDialog = new DeleteDialog(context);
            deleteDialog.setMessage(context.getResources().getString(R.string.me_download_delete_tip));
            deleteDialog.setConfirmBackground(R.drawable.shape_red_fill);
            deleteDialog.setCancelBackground(R.drawable.shape_blue_stroke);
        }
        deleteDialog.setConfirmListener(() -> confirmDelete(index, alarmId));
        deleteDialog.show();
    }

    private void deleteAlarm(int position, String alarmId)
    {
        // The "LOADING" tag ties this show to the dismiss calls in both callbacks, so the loading
        // dialog closes on success and on failure.
        LoadingDialog.getInstance().show("LOADING", context);
        alarmApi.removeAlarms(deviceUid, selectedDate, Arrays.asList(alarmId), new ResultCallback<Object>()
        {
            @Override
            public void onFail(int code, String message)
            {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                ToastUtils.showSnackbar(contentLayout, message);
            }

            @Override
            public void onSuccess(Object result)
            {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                ToastUtils.showSnackbar(contentLayout, R.string.common_success);
                // The row is removed locally at the position captured when its menu was opened;
                // the list is not fetched again.
                adapter.removeAt(position);
                if (position == 0)
                {
                    // Only removing the first row posts an `AlarmRefreshEvent`, so listeners
                    // outside this panel hear about a change to the newest alarm.
                    EventBus.getDefault().post(new AlarmRefreshEvent(0));
                }
            }
        });
    }

    private void rotateArrowBack()
    {
        // Undoes the 0→180 flip started in onDateLayoutClicked; createView hooks this to the
        // popup's dismiss, so the arrow turns back however the popup closes.
        ObjectAnimator.ofFloat(moreIcon, "rotationX", 180, 0).setDuration(500).start();
    }

    private void onDateLayoutClicked(View view)
    {
        datePopup.show(dateLayout);
        ObjectAnimator.ofFloat(moreIcon, "rotationX", 0, 180).setDuration(500).start();
    }

    private void onShowMoreClicked(View view)
    {
        AlertDetailActivity.start(context, deviceUid, selectedDate);
    }

    private void onDateSelected(String date)
    {
        selectedDate = date;
        // The label is set and dateKey recomputed before loadAlarms, because that request reads
        // both selectedDate and dateKey.
        dateText.setText(TimeUtils.formatDisplayDate(selectedDate));
        dateKey = TimeUtils.getDateParam(selectedDate);
        // Cloud access can depend on whether the new date is today, so the adapter's flag is
        // recomputed for every date change.
        adapter.setCloudEnabled(isCloudEnabled(context, camera, selectedDate));
        loadAlarms();
    }

    private void confirmDelete(int index, String alarmId)
    {
        deleteAlarm(index, alarmId);
    }

    public void reloadAlarms()
    {
        refreshLayout.setRefreshing(true);
        // This only refetches when the shown date is today in the camera's zone. The today-flag
        // inside the request still compares against the app's local zone, as loadAlarms does.
        if (TextUtils.equals(TimeUtils.getToday(context, camera.getTimeConfig().getTzValue()), selectedDate))
        {
            alarmApi.getAlarmList(deviceUid, selectedDate, dateKey, TextUtils.equals(selectedDate, TimeUtils.getToday(context, String.valueOf(MainApplication.getInstance().getLocalInfo().timeZone))) ? 1 : 0, 1, 5, new ResultCallback<AlarmListBean>()
            {
                @Override
                public void onSuccess(AlarmListBean bean)
                {
                    refreshLayout.setRefreshing(false);
                    if (bean != null && bean.alarms != null && bean.alarms.size() != 0)
                    {
                        emptyLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        adapter.setAlarms(bean.alarms);
                    }
                    else
                    {
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(int code, String message)
                {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    public View createView()
    {
        rootView = View.inflate(context, R.layout.view_dynamic, null);
        refreshLayout = rootView.findViewById(R.id.layout_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Disabling the layout turns off the pull gesture; the spinner is only driven from code by
        // the load methods.
        refreshLayout.setEnabled(false);

        dateLayout = rootView.findViewById(R.id.ll_date);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        contentLayout = rootView.findViewById(R.id.ll_content);
        alarmList = rootView.findViewById(R.id.rv_alarm_list);
        moreIcon = rootView.findViewById(R.id.iv_more);
        dateText = rootView.findViewById(R.id.tv_date);
        showMoreButton = rootView.findViewById(R.id.btn_show_more);

        dateText.setText(TimeUtils.formatDisplayDate(selectedDate));

        adapter = new AlertListAdapter(context, camera.isIPC());
        adapter.setCloudEnabled(isCloudEnabled(context, camera, selectedDate));
        alarmList.setAdapter(adapter);
        alarmList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives every row 24dp of bottom spacing, converted to pixels for the screen
                // density.
                outRect.set(0, 0, 0, DisplayUtils.dpToPx(context, 24));
            }
        });
        alarmList.setNestedScrollingEnabled(true);
        alarmList.setLayoutManager(new LinearLayoutManager(context));

        dateLayout.setOnClickListener(view -> onDateLayoutClicked(view));
        showMoreButton.setOnClickListener(view -> onShowMoreClicked(view));
        // The popup's dismiss and date-selected callbacks lead back into this panel, so date
        // changes always go through onDateSelected.
        datePopup.setOnDismissListener(() -> rotateArrowBack());
        datePopup.setOnDateSelectedListener(date -> onDateSelected(date));

        adapter.setItemListener(new AlertListAdapter.AlertItemListener()
        {
            @Override
            public void onMoreClick(int position, String type, String detail, String alarmId)
            {
                // One action dialog is created lazily and reused. Its listener is replaced on each
                // tap, so the download and delete actions use the position, picture URL and alarm
                // id of the row just tapped.
                if (actionDialog == null)
                {
                    actionDialog = new ActionDialog(context);
                }
                // Shared cameras hide delete, so only owned cameras can reach showDeleteDialog.
                actionDialog.setDeleteVisible(!camera.isShare());
                actionDialog.setActionListener(new ActionDialog.ActionDialogListener()
                {
                    @Override
                    public void onDownload()
                    {
                        if (camera != null)
                        {
                            // The alarm is read from the adapter by position at the moment
                            // download is chosen, together with the current selectedDate.
                            downloadAlarm(context, camera, selectedDate, adapter.getAlarm(position), type);
                        }
                    }

                    @Override
                    public void onDelete()
                    {
                        showDeleteDialog(position, alarmId);
                    }
                });
                if (!actionDialog.isShowing())
                {
                    actionDialog.show();
                }
            }

            @Override
            public void onItemClick(int index)
            {
                // The tapped index is ignored; any row opens the detail screen for the whole
                // selected date, the same as the show-more button.
                AlertDetailActivity.start(context, deviceUid, selectedDate);
            }
        });
        return rootView;
    }

    public void refreshDates()
    {
        refreshLayout.setRefreshing(true);
        alarmApi.getAlarmCalendar(deviceUid, new ResultCallback<List<String>>()
        {
            @Override
            public void onSuccess(List<String> dates)
            {
                // An empty or null calendar just stops the spinner: the popup keeps its old dates
                // and no list request is made.
                if (dates != null && dates.size() > 0)
                {
                    datePopup.setDates(dates);
                    // Sorts the date strings in ascending natural string order; this runs after
                    // the list has been handed to the popup.
                    Collections.sort(dates, (lhs, rhs) -> lhs.compareTo(rhs));
                    // The spinner is already on from refreshDates, so loadAlarms does not set it
                    // again. Its callbacks turn it off.
                    loadAlarms();
                    datePopup.setSelectedDate(selectedDate);
                }
                else
                {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFail(int code, String message)
            {
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
