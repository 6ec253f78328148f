/*
 * Runs a camera replay panel: it asks which screen state applies, then loads the list of days that
 * have recordings, then loads the recorded segments of one day and draws them on a scrollable time
 * axis that the player follows. Recordings come from a cloud store or, in local mode, from a
 * loopback HTTP port exposed by a VlcMedia player, and each load, delete and date query picks its
 * host the same way. The segment list, the current segment, the shown day and the source mode are
 * shared by the axis listeners, the bus observers and the toolbar actions. Changes reach the
 * PlaybackControl callback mostly only while the inherited paused flag is set. bindViews must run
 * before setup, which builds the loader, starts the first load and then registers listeners.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.jalvinex.base.service.ServiceFactory;
import net.jalvinex.common.CloudServiceLocator;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.download.DownloadManager;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.CloudAboutActivity;
import net.jalvinex.wansviewplus.main.device.function.FunctionDataHelper;
import net.jalvinex.wansviewplus.main.device.function.callback.PlaybackControl;
import net.jalvinex.wansviewplus.main.device.function.controlView.record.RECORD_UI_MODE;
import net.jalvinex.wansviewplus.main.device.function.controlView.record.RecordLoader;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.CalendarActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.dialog.CustomDialog;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

/**
 * Also serves as the click listener for the icons and buttons wired in bindListeners, dispatching
 * on view id in onClick.
 */
public class RecordControlWebView extends AbstractControlView implements View.OnClickListener {
    /**
     * Cloud service, used here only to build the web fragment shown when the cloud has no
     * recordings.
     */
    private final CloudServiceLocator service;
    /**
     * Created in setup; fetches the screen state, record dates and segment lists, and performs
     * deletions for the current source mode.
     */
    private RecordLoader replaySource;

    private ReplayTimeAxisView timeAxis;
    private NestedScrollView contentScroll;
    private FrameLayout topLayout;
    private FrameLayout cloudEmptyLayout;
    private BottomNavigationView modeNav;
    private CardView downloadCard;
    private CardView deleteCard;

    private TextView dateText;
    private ImageView tipsIcon;
    private ImageView deleteIcon;
    private ImageView downloadIcon;
    private AppCompatButton downloadButton;
    private AppCompatButton deleteButton;
    private AppCompatButton deleteDayButton;
    private AppCompatButton joinButton;

    private TabLayout accuracyTabs;
    private CustomDialog helpDialog;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView notJoinScroll;
    /**
     * Bounds of the range picked on the axis in download or delete mode, compared directly with
     * segment timestamps in milliseconds; clearRecords sets both to -1, which downloadRecords
     * refuses.
     */
    private long selectStart;
    private long selectEnd;
    private Fragment cloudFragment;

    /**
     * Day being shown, in the camera's time zone; its millisecond value decides which day's
     * segments are requested and which day the delete-day action covers.
     */
    private Calendar calendarTime;
    /**
     * Camera time zone name, captured in setup and reused whenever a fresh Calendar is built.
     */
    private String timeZoneId;
    private PlaybackControl callback;
    /**
     * Chooses cloud or local recordings; changed by the navigation tabs and the LAN refresh event,
     * and read by every load to pick the host.
     */
    private int sourceMode = RecordLoader.MODE_CLOUD;
    /**
     * Segments currently known, re-sorted by tsStart after each load, with no two entries sharing
     * a tsStart; timestamps are milliseconds, while the axis is given seconds.
     */
    private final List<GroupListBean.GroupInfo> groupList = new ArrayList<>();
    /**
     * Segment the player is on; reported through callback.onGroupSelected, used by the previous
     * and next lookups, and used to tell progress scrolling apart from segment changes.
     */
    private GroupListBean.GroupInfo selectedGroup;
    /**
     * Days with recordings as eight-character year, month and day strings, sorted so the last
     * entry is the newest day; in cloud mode a day absent from it is never requested.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * When set, the panel shows recordings only: back and slide controls are hidden, and any state
     * other than NORMAL just hides the top area.
     */
    private boolean recordOnly = false;
    /**
     * Whether the source-switch navigation bar may appear; setup clears it for shared cameras and
     * for cameras without the TF card tab.
     */
    private boolean tfTabVisible = true;

    /**
     * Last state returned by the loader; it is reported to the callback again on pause and
     * destroy.
     */
    private RECORD_UI_MODE uiMode = RECORD_UI_MODE.NORMAL;


    /**
     * Only resolves the cloud service; views and camera-dependent state are set later in bindViews
     * and setup.
     */
    public RecordControlWebView(Context context) {
        super(context);
        service = ServiceFactory.getService(CloudServiceLocator.class);
    }

    /**
     * Shows or hides the cloud-empty area. The web fragment is created and attached only on the
     * first show, so later calls only toggle visibility and keep the page chosen then.
     */
    private void showCloudEmpty(boolean visibility) {
        if (visibility) {
            cloudEmptyLayout.setVisibility(View.VISIBLE);
            if (cloudFragment == null) {
                // Reads a per-user boolean from the ACCOUNT preferences, keyed by the user id and
                // defaulting to false; it matters only when the callback reports no available
                // activity.
                boolean cloudHasVideo = (Boolean) PreferenceStore.getInstance(getContext(), "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountHelper.getInstance().getUserId()), Boolean.FALSE);
                // Page choice in priority order: the activity page if the callback reports one
                // available, else the info page when the stored flag is true, else the expired
                // page.
                if (callback != null && callback.isActivityAvailable()) {
                    cloudFragment = service.createFragment(ApiConfig.activityIpcLittleUrl, false);
                } else if (cloudHasVideo) {
                    cloudFragment = service.createFragment(ApiConfig.infoIpcLittleUrl, false);
                } else {
                    cloudFragment = service.createFragment(ApiConfig.infoExpiredLittleUrl, false);
                }
                ((AppCompatActivity) contextRef.get()).getSupportFragmentManager().beginTransaction().replace(R.id.view_cloud_empty_content, cloudFragment).commitAllowingStateLoss();
            }
        } else {
            cloudEmptyLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the timeline help dialog once and reuses it; the isShowing check keeps a second show
     * call from stacking it.
     */
    private void showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new CustomDialog.ActionDialogBuilder(getContext())
                    .setCancelable(false)
                    .setLayout(R.layout.dialog_timeline_help)
                    .setWidth(327)
                    .setViewClickListener(R.id.iv_close,v -> {
                        // The dialog is not cancelable, so this close button is its only way out.
                        onHelpCloseClick(v);
                    })
                    .build();
        }
        if (!helpDialog.isShowing()) {
            helpDialog.show();
        }
    }

    /**
     * Maps a loader state onto the visible panels. In record-only mode any state other than NORMAL
     * just hides the top area (INVISIBLE keeps its space), and the toolbar always returns to
     * default. Otherwise NO_CLOUD swaps the content for the cloud-empty page, NOT_JOIN swaps it
     * for the join prompt, NOT_IN_LAN and NO_TF only hide the top area, and the toolbar is reset
     * only for NORMAL.
     */
    private void applyUiMode(RECORD_UI_MODE mode) {
        if (recordOnly) {
            if (mode == RECORD_UI_MODE.NORMAL) {
                topLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.VISIBLE);
                showCloudEmpty(false);
                notJoinScroll.setVisibility(View.GONE);
            } else {
                topLayout.setVisibility(View.INVISIBLE);
            }
            switchToolbarMode(MODE_DEFAULT);
        } else {
            if (mode == RECORD_UI_MODE.NORMAL) {
                topLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.VISIBLE);
                showCloudEmpty(false);
                notJoinScroll.setVisibility(View.GONE);
                switchToolbarMode(MODE_DEFAULT);
            } else if (mode == RECORD_UI_MODE.NO_CLOUD) {
                topLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);
                showCloudEmpty(true);
                notJoinScroll.setVisibility(View.GONE);
            } else if (mode == RECORD_UI_MODE.NOT_JOIN) {
                topLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);
                showCloudEmpty(false);
                notJoinScroll.setVisibility(View.VISIBLE);
            } else if (mode == RECORD_UI_MODE.NOT_IN_LAN) {
                topLayout.setVisibility(View.INVISIBLE);
            } else if (mode == RECORD_UI_MODE.NO_TF) {
                topLayout.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Toolbar states: default browsing, range picking for download, and range picking for delete.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_DOWNLOAD = 1;
    private static final int MODE_DELETE = 2;

    /**
     * Download and delete both put the axis into its range-picking mode and hide both entry icons,
     * so one mode cannot be entered from the other. Default restores play mode, hides the back and
     * slide controls in record-only mode, and hides delete for shared cameras.
     */
    private void switchToolbarMode(int mode) {
        if (mode == MODE_DOWNLOAD) {
            setTittleVisible(View.VISIBLE);
            setTittle(R.string.play_title_download);
            setBackVisible(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            timeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad);
            showToolbarView(downloadCard);
        } else if (mode == MODE_DELETE) {
            setTittleVisible(View.VISIBLE);
            setTittle(R.string.play_title_delete);
            setBackVisible(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            timeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad);
            showToolbarView(deleteCard);
        } else {
            setTittleVisible(View.VISIBLE);
            setTittle(R.string.play_tab_Replay);
            setBackVisible(recordOnly ? View.GONE : View.VISIBLE);
            setSlideVisible(recordOnly ? View.GONE : View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(camera.isShare() ? View.GONE : View.VISIBLE);
            timeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play);
            showToolbarView(modeNav);
        }
    }

    /**
     * Deletes the segments overlapping the picked range. Because groupList is sorted by start, the
     * first match is the earliest and the last match the latest, and only those two are passed to
     * the loader.
     */
    private void deleteSelectedRecords() {
        if (groupList == null || groupList.size() == 0) {
            ToastUtils.show(R.string.me_no_videos);
            return;
        }
        List<GroupListBean.GroupInfo> selectedGroupList = new ArrayList<>();
        boolean selected = false;
        GroupListBean.GroupInfo startGroup = null;
        GroupListBean.GroupInfo endGroup = null;
        for (GroupListBean.GroupInfo group : groupList) {
            long ts = group.tsStart;
            long te = group.tsEnd;
            // Overlap test with inclusive ends: a segment is skipped only if it ends before the
            // range starts or starts after it ends. With segments 100-200 and 300-400 and a range
            // of 150-310, both are kept.
            if (te < selectStart || ts > selectEnd) {
                continue;
            }
            if (!selected) {
                startGroup = group;
                selected = true;
            }
            selectedGroupList.add(group);
            endGroup = group;
        }
        // startGroup stays null only when nothing overlaps, and in that case endGroup is null as
        // well.
        if (startGroup == null) {
            ToastUtils.show(R.string.me_no_videos);
        } else if (!TimeUtils.isSameDay(startGroup.tsStart, endGroup.tsEnd)) {
            ToastUtils.show(R.string.play_delete_too_long);
        } else {
            refreshLayout.setRefreshing(true);
            // The cloud host is the default; local mode switches to the player's loopback port,
            // and without a VlcMedia player the action stops after clearing the spinner.
            String host = camera.getCloudStorUrl();
            if (sourceMode == RecordLoader.MODE_LOCAL) {
                if (media instanceof VlcMedia) {
                    VlcMedia vlcMedia = (VlcMedia) media;
                    host = "127.0.0.1:" + vlcMedia.getLocalTFPort();
                } else {
                    refreshLayout.setRefreshing(false);
                    return;
                }
            }
            // The deletion is described to the loader only by its first and last segment.
            replaySource.deleteRecords(host, camera, startGroup, endGroup, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // On success the toolbar leaves delete mode and the axis is redrawn from the
                    // segments that remain.
                    refreshLayout.setRefreshing(false);
                    switchToolbarMode(MODE_DEFAULT);
                    ToastUtils.show(R.string.common_success);
                    List<Pair<Long, Long>> playlist = new ArrayList<>();
                    for (GroupListBean.GroupInfo group : groupList) {
                        long dayStartTimestamp = group.tsStart;
                        long dayEndTimestamp = group.tsEnd;
                        // The rebuilt axis leaves out the deleted groups. The axis takes seconds,
                        // so 1700000000000 ms becomes 1700000000.
                        if (selectedGroupList.contains(group)) {
                            continue;
                        }
                        playlist.add(new Pair<>(dayStartTimestamp / 1000, dayEndTimestamp / 1000));
                    }
                    timeAxis.setRecordList(playlist);
                    // After removal the latest remaining segment becomes current; with none left,
                    // the axis is centred on the midnight of the day holding selectStart, in the
                    // camera time zone.
                    if (selectedGroupList.size() > 0) {
                        groupList.removeAll(selectedGroupList);
                        if (groupList.size() > 0) {
                            selectedGroup = groupList.get(groupList.size() - 1);
                            timeAxis.setMidTimeStamp(selectedGroup.tsStart);
                            if (callback != null && paused)
                                callback.onGroupSelected(groupList.get(groupList.size() - 1));
                        } else {
                            selectedGroup = null;
                            timeAxis.setMidTimeStamp(TimeUtils.getDayStart(selectStart, camera.getTimeConfig().getTzName()));
                            if (callback != null && paused)
                                callback.onGroupSelected(null);
                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // On failure nothing is removed locally; the toolbar returns to default and
                    // the error message is shown.
                    refreshLayout.setRefreshing(false);
                    switchToolbarMode(MODE_DEFAULT);
                    ToastUtils.show(errorMessage);
                }
            });
        }
    }

    /**
     * Deletes every segment of the shown day, ignoring any range selection.
     */
    private void deleteDayRecords() {
        if (groupList == null || groupList.size() == 0) {
            ToastUtils.show(R.string.me_no_videos);
            return;
        }
        List<GroupListBean.GroupInfo> selectedGroupList = new ArrayList<>();
        // Day bounds come from calendarTime in the camera time zone, running from midnight to the
        // next midnight. add(DATE, 1) follows the calendar, so on a daylight-saving change the
        // span is not 86,400,000 ms.
        Calendar calendarStart = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendarStart.setTimeInMillis(calendarTime.getTimeInMillis());
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);
        long todayStart = calendarStart.getTimeInMillis();
        calendarStart.add(Calendar.DATE, 1);
        long todayEnd = calendarStart.getTimeInMillis();
        for (GroupListBean.GroupInfo group : groupList) {
            long ts = group.tsStart;
            long te = group.tsEnd;
            // Only segments lying wholly inside the day are taken; one that starts before midnight
            // or ends after the next midnight stays.
            boolean add = ts >= todayStart && te <= todayEnd;
            if (!add) {
                continue;
            }
            selectedGroupList.add(group);
        }
        if (selectedGroupList.size() == 0) {
            ToastUtils.show(R.string.me_no_videos);
        } else {
            refreshLayout.setRefreshing(true);
            String host = camera.getCloudStorUrl();
            if (sourceMode == RecordLoader.MODE_LOCAL) {
                if (media instanceof VlcMedia) {
                    VlcMedia vlcMedia = (VlcMedia) media;
                    host = "127.0.0.1:" + vlcMedia.getLocalTFPort();
                } else {
                    refreshLayout.setRefreshing(false);
                    return;
                }
            }
            // The loader again gets just the first and last chosen segments, which are the
            // earliest and latest because groupList is sorted.
            replaySource.deleteRecords(host, camera, selectedGroupList.get(0), selectedGroupList.get(selectedGroupList.size() - 1), new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    refreshLayout.setRefreshing(false);
                    switchToolbarMode(MODE_DEFAULT);
                    ToastUtils.show(R.string.common_success);
                    if (selectedGroupList.size() > 0) {
                        groupList.removeAll(selectedGroupList);
                    }
                    List<Pair<Long, Long>> playlist = new ArrayList<>();
                    for (GroupListBean.GroupInfo group : groupList) {
                        playlist.add(new Pair<>(group.tsStart / 1000, group.tsEnd / 1000));
                    }
                    timeAxis.setRecordList(playlist);
                    // With the day cleared, nothing is selected and the axis is centred on that
                    // day's midnight.
                    selectedGroup = null;
                    timeAxis.setMidTimeStamp(todayStart);
                    if (callback != null && paused)
                        callback.onGroupSelected(null);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    refreshLayout.setRefreshing(false);
                    switchToolbarMode(MODE_DEFAULT);
                    ToastUtils.show(errorMessage);
                }
            });
        }
    }

    /**
     * Queues a download of the segments touching the picked range. The range must exist and span
     * at most 600000 ms, which is ten minutes: 0 to 600000 passes, while 0 to 600001 is refused.
     */
    private void downloadRecords() {
        if (selectStart == -1 || selectEnd == -1 || selectEnd - selectStart > 600000L) {
            ToastUtils.showSnackbar(contentView, R.string.play_download_too_long);
            return;
        } else if (groupList != null && groupList.size() > 0) {
            switchToolbarMode(MODE_DEFAULT);
            List<GroupListBean.GroupInfo> playlist = new ArrayList<>();
            String downloadFileName;
            StringBuilder downloadFileNameBuilder = new StringBuilder();
            for (GroupListBean.GroupInfo group : groupList) {
                long groupStart = group.tsStart;
                long groupEnd = group.tsEnd;

                // A segment is taken if it spans the range start, spans the range end, or lies
                // strictly inside the range, with every comparison strict. For a range of 100-200,
                // a segment of 50-250 is taken through the first test, while 200-300 touches the
                // range only at its end and is not taken.
                if ((groupStart < selectStart && groupEnd > selectStart)
                        || (groupStart < selectEnd && groupEnd > selectEnd)
                        || (groupStart > selectStart && groupEnd < selectEnd)) {
                    // A segment without a device id gets the camera's id, written into the listed
                    // group object itself.
                    if (TextUtils.isEmpty(group.did)) {
                        group.did = camera.deviceId;
                    }
                    playlist.add(group);
                }
            }
            if (playlist.size() == 0) {
                ToastUtils.showSnackbar(contentView, R.string.common_error);
                return;
            }
            // The task name is the first segment's start followed directly by the last segment's
            // end, so a start of 1000 and an end of 5000 give "10005000".
            downloadFileName = downloadFileNameBuilder
                    .append(playlist.get(0).tsStart)
                    .append(playlist.get(playlist.size() - 1).tsEnd)
                    .toString();
            // The task always uses the player's local port, so media has to be a VlcMedia here or
            // the cast throws.
            DownloadManager.getInstance().addTask(playlist, downloadFileName, 1, ((VlcMedia) media).getLocalTFPort());
        }
    }

    /**
     * Exact-match lookup on the start time in milliseconds; it returns null when no segment starts
     * exactly there, and callers pass that on as no segment selected.
     */
    private GroupListBean.GroupInfo findGroupByStart(long startTime) {
        if (groupList == null || groupList.size() == 0)
            return null;

        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).tsStart == startTime) {
                return groupList.get(i);
            }
        }
        return null;
    }

    /**
     * Requests the segments of the day held in calendarTime. With resetIndex false the result is
     * merged into the existing list, which is how moving across days on the axis keeps the earlier
     * days' segments.
     */
    private void loadRecords(boolean resetIndex) {
        if (resetIndex) {
            groupList.clear();
        }
        if (sourceMode == RecordLoader.MODE_CLOUD) {
            // Formats calendarTime as a four-digit year followed by a two-digit month and day, the
            // same shape as the dateList entries.
            String etime = String.format(Locale.US, "%tY%<tm%<td", calendarTime);
            // In cloud mode a day without recordings is not queried: the selection is cleared and
            // the axis is centred on that day's midnight.
            if (!dateList.contains(etime)) {
                refreshLayout.setRefreshing(false);
                selectedGroup = null;
                if (callback != null && paused)
                    callback.onGroupSelected(null);
                timeAxis.setMidTimeStamp(TimeUtils.getDayStart(calendarTime.getTimeInMillis(), camera.getTimeConfig().getTzName()));
                return;
            }
        }

        String host = camera.getCloudStorUrl();
        // In local mode no request is made unless the player is a VlcMedia.
        if (sourceMode == RecordLoader.MODE_LOCAL) {
            if (media instanceof VlcMedia) {
                VlcMedia vlcMedia = (VlcMedia) media;
                host = "127.0.0.1:" + vlcMedia.getLocalTFPort();
            } else {
                return;
            }
        }
        // The request carries the current instant plus the day's start and end in the camera time
        // zone.
        replaySource.loadGroupList(host, camera, calendarTime.getTimeInMillis(), TimeUtils.getDayStart(calendarTime.getTimeInMillis(), camera.getTimeConfig().getTzName()), TimeUtils.getDayEnd(calendarTime.getTimeInMillis(), camera.getTimeConfig().getTzName()), new ResultCallback<GroupListBean>() {
            @Override
            public void onSuccess(GroupListBean data) {
                refreshLayout.setRefreshing(false);
                if (data != null && data.groups != null && data.groups.size() > 0) {
                    for (GroupListBean.GroupInfo group : data.groups) {
                        // Segments whose start time is already listed are skipped, so loading the
                        // same day again adds no duplicates.
                        if (findGroupByStart(group.tsStart) == null) {
                            groupList.add(group);
                        }
                    }
                    // Sorting restores the order that the first and last picks and the previous
                    // and next lookups depend on.
                    Collections.sort(groupList, (o1, o2) -> Long.compare(o1.tsStart, o2.tsStart));
                    List<Pair<Long, Long>> playlist = new ArrayList<>();
                    for (int i = 0; i < groupList.size(); i++) {
                        playlist.add(new Pair<>(groupList.get(i).tsStart / 1000, groupList.get(i).tsEnd / 1000));
                    }
                    // The latest segment becomes current and the axis jumps to its start.
                    GroupListBean.GroupInfo groupInfo = groupList.get(groupList.size() - 1);
                    timeAxis.setRecordList(playlist);
                    timeAxis.setMidTimeStamp(groupInfo.tsStart);
                    selectedGroup = groupInfo;
                    if (callback != null && paused)
                        callback.onGroupSelected(groupInfo);
                } else {
                    // An empty result or a failure clears the selection and recentres on the day's
                    // midnight, leaving the axis record list as it was.
                    resetTimeline();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                refreshLayout.setRefreshing(false);
                resetTimeline();
            }
        });
    }

    /**
     * Registers click handlers, bus observers and the axis and tab listeners. The bus observers
     * are tied to the hosting activity's lifecycle, so they stop when it is destroyed.
     */
    private void bindListeners() {
        dateText.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        tipsIcon.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteDayButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        // Bus events: playback ticks, a calendar pick, a LAN refresh, local HTTP readiness, and
        // next or previous clip requests.
        FunctionDataHelper.getInstance().getBusLiveData("KEY_TIMELINE", boolean.class).observe((AppCompatActivity) contextRef.get(), this::onTimelineChanged);
        FunctionDataHelper.getInstance().getBusLiveData("KEY_CALENDAR", Calendar.class).observe((AppCompatActivity) contextRef.get(), this::onCalendarChanged);
        FunctionDataHelper.getInstance().getBusLiveData("KEY_LAN_REFRESH", boolean.class).observe((AppCompatActivity) contextRef.get(), this::onLanRefresh);
        FunctionDataHelper.getInstance().getBusLiveData("KEY_HTTP_READY", String.class).observe((AppCompatActivity) contextRef.get(), this::onHttpReady);
        FunctionDataHelper.getInstance().getBusLiveData("KEY_NEXT_CLIP", Boolean.class).observe((AppCompatActivity) contextRef.get(), this::onNextClip);
        FunctionDataHelper.getInstance().getBusLiveData("KEY_LAST_CLIP", Boolean.class).observe((AppCompatActivity) contextRef.get(), this::onLastClip);
        timeAxis.setOnSlideListener(new ReplayTimeAxisView.OnSlideListener() {
            @Override
            public void onSlide(long nowStamp, long scrollStamp, float offsetRatio) {
                if (scrollStamp != 0 && selectedGroup != null && scrollStamp == selectedGroup.tsStart / 1000) {
                    if (callback != null && paused)
                        callback.onProgressChanged(offsetRatio);
                } else {
                    dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(nowStamp)));
                    // findGroupByStart works in milliseconds, hence the factor of 1000.
                    selectedGroup = findGroupByStart(scrollStamp * 1000);
                    if (callback != null && paused)
                        callback.onGroupSelected(selectedGroup);
                    // Crossing into another day loads it without clearing, so the segments of both
                    // days stay on the axis.
                    if (!TimeUtils.isSameDay(calendarTime.getTimeInMillis(), nowStamp)) {
                        calendarTime.setTimeInMillis(nowStamp);
                        refreshLayout.setRefreshing(true);
                        loadRecords(false);
                    }
                }
            }

            @Override
            public void onRangeSelected(long min, long max) {
                // The range ends are stored as given and later compared with segment timestamps in
                // milliseconds.
                selectStart = min;
                selectEnd = max;
            }

            @Override
            public void onUnitChanged(int unitSeconds) {
                // Keeps the selected tab in step when the axis changes its own scale.
                syncTabToUnit();
            }
        });
        accuracyTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map to seconds per axis unit: 0 to 360, 1 to 240, 2 to 180, 3 to
                // 60, 4 to 36 and 5 to 12; syncTabToUnit applies the reverse mapping.
                int position = accuracyTabs.getSelectedTabPosition();
                if (position == 0) {
                    timeAxis.setUnitSeconds(360);
                } else if (position == 1) {
                    timeAxis.setUnitSeconds(240);
                } else if (position == 2) {
                    timeAxis.setUnitSeconds(180);
                } else if (position == 3) {
                    timeAxis.setUnitSeconds(60);
                } else if (position == 4) {
                    timeAxis.setUnitSeconds(36);
                } else if (position == 5) {
                    timeAxis.setUnitSeconds(12);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Source switches go through onNavItemSelected.
        modeNav.setOnNavigationItemSelectedListener(item -> onNavItemSelected(item));
    }

    /**
     * Asks the loader which state applies to the current source mode, then loads the record dates
     * for NORMAL only. The source mode is handed to the loader before the query is made.
     */
    private void loadUiMode() {
        replaySource.setSourceMode(sourceMode);
        refreshLayout.setRefreshing(true);
        replaySource.loadUiMode(camera, new ResultCallback<RECORD_UI_MODE>() {
            private void refreshCalendar() {
                // Dates are fetched in cloud mode, for the primary flavor, for cameras that are
                // not battery cameras, or when the camera's link is already up. Otherwise
                // getCalendar is left to onHttpReady.
                if (sourceMode == RecordLoader.MODE_CLOUD || ApiConfig.isPrimaryFlavor() || !camera.isBatteryCamera() || MainApplication.getInstance().getSessionManager().isLinkConnected(camera.deviceId)) {
                    getCalendar();
                }
            }

            @Override
            public void onSuccess(RECORD_UI_MODE data) {
                uiMode = data;
                applyUiMode(uiMode);
                if (callback != null && paused) {
                    callback.onUiModeChanged(data);
                }
                if (data == RECORD_UI_MODE.NORMAL) {
                    // The wait runs on a plain thread and the follow-up is posted back to the UI
                    // thread; the finally block makes the date load happen even if the sleep is
                    // interrupted.
                    new Thread(() -> {
                        try {
                            // short delay before the calendar is loaded
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            ((AppCompatActivity) contextRef.get()).runOnUiThread(() -> refreshCalendar());
                        }
                    }).start();
                } else {
                    // No dates are loaded for the other states, so the spinner stops here.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Advances the axis on each playback tick, passing the flag through unchanged.
     */
    private void onTimelineChanged(Boolean accelerate) {
        timeAxis.tick(accelerate);
    }

    /**
     * Loads the days that have recordings, jumps to the newest one, and loads its segments into an
     * emptied list.
     */
    private void getCalendar() {
        String host = camera.getCloudStorUrl();
        if (sourceMode == RecordLoader.MODE_LOCAL) {
            if (media instanceof VlcMedia) {
                VlcMedia vlcMedia = (VlcMedia) media;
                host = "127.0.0.1:" + vlcMedia.getLocalTFPort();
            } else {
                refreshLayout.setRefreshing(false);
                return;
            }
        }
        replaySource.loadRecordDates(host, camera, new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                dateList = data;
                // Eight-character date strings sort chronologically as plain strings, so the last
                // entry is the newest day.
                Collections.sort(dateList, String::compareTo);
                // calendarTime is rebuilt as the current time in the camera time zone; with no
                // dates it stays on today.
                calendarTime = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                if (dateList.size() > 0) {
                    int year = Integer.parseInt(dateList.get(dateList.size() - 1).substring(0, 4));
                    // Calendar months start at zero, so a month field of "03" becomes 2.
                    int month = Integer.parseInt(dateList.get(dateList.size() - 1).substring(4, 6)) - 1;
                    int day = Integer.parseInt(dateList.get(dateList.size() - 1).substring(6, 8));
                    StringBuilder nowDateBuilder = new StringBuilder();
                    String nowDate = nowDateBuilder.append(year)
                            .append(month < 9 ? "0" : "")
                            .append(month + 1)
                            .append(day < 10 ? "0" : "")
                            .append(day)
                            .toString();
                    // Moves calendarTime to midnight of the newest recorded day.
                    calendarTime.set(year, month, day);
                    calendarTime.set(Calendar.HOUR_OF_DAY, 0);
                    calendarTime.set(Calendar.SECOND, 0);
                    calendarTime.set(Calendar.MINUTE, 0);
                    calendarTime.set(Calendar.MILLISECOND, 0);
                }
                dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(calendarTime.getTimeInMillis())));
                // A true reset empties the segment list before the day is loaded.
                loadRecords(true);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                refreshLayout.setRefreshing(false);
                resetTimeline();
            }
        });
    }

    /**
     * Previous segment: with a selection, the entry just before it in the sorted list, or null if
     * it is first or no longer listed; without a selection, the last segment that starts before
     * the axis centre.
     */
    private GroupListBean.GroupInfo getLastM3u8Info() {
        if (groupList == null || groupList.size() == 0)
            return null;

        GroupListBean.GroupInfo lastM3u8Info = null;
        long currentTimeStamp = timeAxis.getMidTimeStamp();
        for (int i = 0; i < groupList.size(); i++) {
            if (selectedGroup != null) {
                if (groupList.get(i).tsStart == selectedGroup.tsStart && i > 0) {
                    return groupList.get(i - 1);
                }
            } else if (groupList.get(i).tsStart < currentTimeStamp)
                lastM3u8Info = groupList.get(i);
        }
        return lastM3u8Info;
    }

    /**
     * Next segment: with a selection, the entry just after it, or null if it is last or no longer
     * listed; without a selection, the first segment that starts after the axis centre.
     */
    private GroupListBean.GroupInfo getNextM3u8Info() {
        if (groupList == null || groupList.size() == 0)
            return null;


        long currentTimeStamp = timeAxis.getMidTimeStamp();
        for (int i = 0; i < groupList.size(); i++) {
            if (selectedGroup != null) {
                if (groupList.get(i).tsStart == selectedGroup.tsStart && i < groupList.size() - 1) {
                    return groupList.get(i + 1);
                }
            } else if (groupList.get(i).tsStart > currentTimeStamp) {
                return groupList.get(i);
            }
        }
        return null;
    }

    /**
     * Ignores a calendar equal to the current one, where Calendar.equals also compares zone and
     * settings; otherwise shows that day and reloads it from an empty list.
     */
    private void onCalendarChanged(Calendar calendar) {
        if (!calendarTime.equals(calendar)) {
            calendarTime = calendar;
            dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(calendarTime.getTimeInMillis())));
            refreshLayout.setRefreshing(true);
            loadRecords(true);
        }
    }

    /**
     * Only a true value acts: it switches to local mode and reruns the state query without
     * clearing the existing records.
     */
    private void onLanRefresh(Boolean produceAnomaly) {
        if (produceAnomaly) {
            sourceMode = RecordLoader.MODE_LOCAL;
            loadUiMode();
        }
    }

    /**
     * Acts only when the ready id matches this camera and the player is a VlcMedia; battery
     * cameras then fetch their dates from here.
     */
    private void onHttpReady(String result) {
        if (!TextUtils.isEmpty(result) && TextUtils.equals(result, camera.deviceId) && media instanceof VlcMedia) {
            VlcMedia vlcMedia = (VlcMedia) media;
            vlcMedia.initReplay();
            if (camera.isBatteryCamera()) {
                getCalendar();
            }
        }
    }

    private void onNextClip(Boolean result) {
        if (result) {
            GroupListBean.GroupInfo groupInfo = getNextM3u8Info();
            if (groupInfo == null) {
                ToastUtils.show(R.string.play_no_video);
            } else {
                // The old centre is saved before moving, so the day check compares the old
                // position with the new one.
                long midTimeStamp = timeAxis.getMidTimeStamp();
                selectedGroup = groupInfo;
                if (callback != null && paused)
                    callback.onGroupSelected(groupInfo);
                if (selectedGroup != null) {
                    dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(selectedGroup.tsStart)));
                    timeAxis.setMidTimeStamp(selectedGroup.tsStart);
                    // Moving to a segment on another day loads that day and merges it into the
                    // list.
                    if (!TimeUtils.isSameDay(selectedGroup.tsStart, midTimeStamp)) {
                        calendarTime.setTimeInMillis(selectedGroup.tsStart);
                        refreshLayout.setRefreshing(true);
                        loadRecords(false);
                    }
                }
            }
        }
    }

    /**
     * Mirrors onNextClip, stepping backward through getLastM3u8Info.
     */
    private void onLastClip(Boolean result) {
        if (result) {
            GroupListBean.GroupInfo groupInfo = getLastM3u8Info();
            if (groupInfo == null) {
                ToastUtils.show(R.string.play_no_video);
            } else {
                long midTimeStamp = timeAxis.getMidTimeStamp();
                selectedGroup = groupInfo;
                if (callback != null && paused)
                    callback.onGroupSelected(groupInfo);
                if (selectedGroup != null) {
                    timeAxis.setMidTimeStamp(selectedGroup.tsStart);
                    dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(selectedGroup.tsStart)));
                    if (!TimeUtils.isSameDay(selectedGroup.tsStart, midTimeStamp)) {
                        calendarTime.setTimeInMillis(selectedGroup.tsStart);
                        refreshLayout.setRefreshing(true);
                        loadRecords(false);
                    }
                }
            }
        }
    }

    /**
     * Switching to cloud clears all records before reloading, while switching to local keeps them.
     * A battery camera without a link is only asked to connect, and the state query is not run
     * from here in that case. Returning true accepts every selection.
     */
    private boolean onNavItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_page_cloud && sourceMode != RecordLoader.MODE_CLOUD) {
            if (callback != null && paused)
                callback.onSourceChanged(RecordLoader.MODE_CLOUD);
            sourceMode = RecordLoader.MODE_CLOUD;
            clearRecords();
            loadUiMode();
            return true;
        }

        if (item.getItemId() == R.id.action_page_local && sourceMode != RecordLoader.MODE_LOCAL) {
            if (callback != null && paused)
                callback.onSourceChanged(RecordLoader.MODE_LOCAL);
            sourceMode = RecordLoader.MODE_LOCAL;
            if (camera.isBatteryCamera()) {
                refreshLayout.setRefreshing(true);
                if (MainApplication.getInstance().getSessionManager().isLinkConnected(camera.deviceId)) {
                    loadUiMode();
                } else {
                    MainApplication.getInstance().getSessionManager().connectIfIdle(camera.deviceId);
                }
            } else {
                loadUiMode();
            }
        }
        return true;
    }

    /**
     * Only the close button id dismisses the dialog.
     */
    private void onHelpCloseClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            if (helpDialog != null && helpDialog.isShowing()) {
                helpDialog.dismiss();
            }
        }
    }

    /**
     * Clears the selection and centres the axis on midnight of calendarTime's day without changing
     * the drawn segments.
     */
    private void resetTimeline() {
        selectedGroup = null;
        if (callback != null && paused)
            callback.onGroupSelected(null);
        timeAxis.setMidTimeStamp(TimeUtils.getDayStart(calendarTime.getTimeInMillis(), camera.getTimeConfig().getTzName()));
    }

    /**
     * Setting the range to -1 marks that nothing is picked, and downloadRecords refuses such a
     * range.
     */
    private void clearRecords() {
        selectedGroup = null;
        selectStart = -1;
        selectEnd = -1;
        dateList.clear();
        groupList.clear();
        timeAxis.setRecordList(null);
    }

    /**
     * Selects the tab for the axis's current scale; a scale not in the table falls back to tab 0.
     */
    private void syncTabToUnit() {
        int unitSeconds = timeAxis.getCurrentUnitSeconds();
        TabLayout.Tab selectTab = accuracyTabs.getTabAt(0);
        if (unitSeconds == 12) {
            selectTab = accuracyTabs.getTabAt(5);
        } else if (unitSeconds == 36) {
            selectTab = accuracyTabs.getTabAt(4);
        } else if (unitSeconds == 60) {
            selectTab = accuracyTabs.getTabAt(3);
        } else if (unitSeconds == 180) {
            selectTab = accuracyTabs.getTabAt(2);
        } else if (unitSeconds == 240) {
            selectTab = accuracyTabs.getTabAt(1);
        } else if (unitSeconds == 360) {
            selectTab = accuracyTabs.getTabAt(0);
        }
        accuracyTabs.selectTab(selectTab);
    }

    /**
     * Shows exactly one of the three bars, except that the navigation bar stays hidden when
     * tfTabVisible is false.
     */
    private void showToolbarView(View view) {
        modeNav.setVisibility(view == modeNav && tfTabVisible ? View.VISIBLE : View.GONE);
        downloadCard.setVisibility(view == downloadCard ? View.VISIBLE : View.GONE);
        deleteCard.setVisibility(view == deleteCard ? View.VISIBLE : View.GONE);
    }

    /**
     * Layout inflated for this control.
     */
    @Override int getLayoutId() {
        return R.layout.view_record_control_web;
    }
    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_tab_Replay);
    }

    /**
     * The order matters: views must already be bound, the time zone and calendar are set before
     * the axis uses them, replaySource exists before loadUiMode calls it, and listeners are
     * attached last.
     */
    @Override
    public void setup() {
        tfTabVisible = camera != null && camera.isShowTfCardTab() && !camera.isShare();
        timeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play);
        showToolbarView(modeNav);
        this.timeZoneId = camera.getTimeConfig().getTzName();
        calendarTime = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        timeAxis.setMidTimeStamp(TimeUtils.getDayStart(calendarTime.getTimeInMillis(), camera.getTimeConfig().getTzName()));
        timeAxis.setTimeZone(timeZoneId);
        dateText.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(calendarTime.getTimeInMillis())));
        switchToolbarMode(MODE_DEFAULT);
        syncTabToUnit();
        replaySource = new RecordLoader(contentView.getContext());

        loadUiMode();
        bindListeners();
    }

    /**
     * Looks up every view field; the refresh layout is disabled so a pull cannot start it, and
     * this class drives it only through setRefreshing.
     */
    @Override
    void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setEnabled(false);
        contentScroll = view.findViewById(R.id.content_record);
        topLayout = view.findViewById(R.id.layout_top);
        cloudEmptyLayout = view.findViewById(R.id.view_cloud_empty_content);
        notJoinScroll = view.findViewById(R.id.content_cloud_not_join);
        joinButton = view.findViewById(R.id.btn_cloud_join);
        dateText = view.findViewById(R.id.tv_date);
        tipsIcon = view.findViewById(R.id.iv_tips);
        deleteIcon = view.findViewById(R.id.iv_delete);
        downloadIcon = view.findViewById(R.id.iv_download);
        timeAxis = view.findViewById(R.id.replay_time);
        accuracyTabs = view.findViewById(R.id.tl_timeline_accuracy);
        modeNav = view.findViewById(R.id.bnv_mode);
        downloadCard = view.findViewById(R.id.cv_download);
        deleteCard = view.findViewById(R.id.cv_delete);
        downloadButton = view.findViewById(R.id.btn_download);
        deleteButton = view.findViewById(R.id.btn_delete);
        deleteDayButton = view.findViewById(R.id.btn_delete_day);
    }

    /**
     * Back is intercepted while the download or delete bar shows, or while the navigation bar is
     * INVISIBLE: the toolbar returns to default and the close is blocked. In default mode the
     * navigation bar is VISIBLE, or GONE with both cards GONE, so the close goes ahead.
     */
    @Override
    protected boolean shouldBlockClose() {
        if (modeNav.getVisibility() != View.VISIBLE && (modeNav.getVisibility() != View.GONE || downloadCard.getVisibility() != View.GONE || deleteCard.getVisibility() != View.GONE)) {
            switchToolbarMode(MODE_DEFAULT);
            return true;
        }
        return false;
    }

    /**
     * Dispatches by view id; the date label opens the calendar screen with a copy of the day list,
     * passing 0 for cloud mode and 1 for local mode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_date) {
            CalendarActivity.start((Activity) contextRef.get(), camera.getTimeConfig().getTzName(), replaySource.getCalendarConfig(), dateList == null ? null : new ArrayList<>(dateList), calendarTime, sourceMode == RecordLoader.MODE_CLOUD ? 0 : 1);
        } else if (id == R.id.iv_download) {
            switchToolbarMode(MODE_DOWNLOAD);
        } else if (id == R.id.iv_delete) {
            switchToolbarMode(MODE_DELETE);
        } else if (id == R.id.iv_tips) {
            showHelpDialog();
        } else if (id == R.id.btn_download) {
            downloadRecords();
        } else if (id == R.id.btn_delete_day) {
            deleteDayRecords();
        } else if (id == R.id.btn_delete) {
            deleteSelectedRecords();
        } else if (id == R.id.tv_cloud_introduction) {
            boolean isFree = false;
            try {
                // The tag is expected to hold a Boolean; a missing or different tag throws on the
                // cast or unboxing, and isFree stays false.
                isFree = (Boolean) v.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }                Intent intent = new Intent(getContext(), CloudAboutActivity.class);
            intent.putExtra("isFree", isFree);
            getContext().startActivity(intent);
        } else if (id == R.id.btn_cloud_join) {
            HomeActivity.start(getContext(), 2);
        }
    }

    /**
     * In the NORMAL state the callback receives CANCEL on resume, whatever the paused flag is.
     */
    @Override
    public void resume() {
        super.resume();
        if (uiMode == RECORD_UI_MODE.NORMAL) {
            if (callback != null)
                callback.onUiModeChanged(RECORD_UI_MODE.CANCEL);
        }
    }

    /**
     * Removes each bus entry that bindListeners observes.
     */
    @Override
    public void onStart() {
        super.onStart();
        FunctionDataHelper.getInstance().removeLiveData("KEY_TIMELINE");
        FunctionDataHelper.getInstance().removeLiveData("KEY_CALENDAR");
        FunctionDataHelper.getInstance().removeLiveData("KEY_LAN_REFRESH");
        FunctionDataHelper.getInstance().removeLiveData("KEY_HTTP_READY");
        FunctionDataHelper.getInstance().removeLiveData("KEY_NEXT_CLIP");
        FunctionDataHelper.getInstance().removeLiveData("KEY_LAST_CLIP");
    }

    public void setCallback(PlaybackControl callback) {
        this.callback = callback;
    }

    /**
     * Also sets the inherited paused flag, which every callback notification in this class
     * requires except those in resume and onDestroy.
     */
    public void setRecordOnly(boolean recordOnly) {
        paused = true;
        this.recordOnly = recordOnly;
    }

    /**
     * Hands the final state to the callback, along with the current segment when the state is
     * NORMAL; unlike onPause, it does not check paused.
     */
    @Override
    public void onDestroy() {
        if (callback != null) {
            callback.onUiModeChanged(uiMode);
            if (uiMode == RECORD_UI_MODE.NORMAL) {
                callback.onGroupSelected(selectedGroup);
            }
        }
    }

    /**
     * Sends the same report as onDestroy, but only while paused is set.
     */
    @Override
    public void onPause() {
        if (callback != null && paused) {
            callback.onUiModeChanged(uiMode);
            if (uiMode == RECORD_UI_MODE.NORMAL) {
                callback.onGroupSelected(selectedGroup);
            }
        }
    }
}
