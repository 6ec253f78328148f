/*
 * Drives a camera's replay panel. It asks a RecordLoader for the UI state, then for the days that
 * have recordings, then for one day's clips, and draws those clips as bars on a
 * ReplayTimeAxisView. The source is either cloud storage or the camera's card, which is reached
 * through a local port of the VlcMedia player; dataSourceMode picks which URL each request uses.
 * The slide, next/previous-clip, calendar, download and delete handlers all read and rewrite the
 * shared state: groupList, selectedGroup, currentCalendar and the selected range. Changes of
 * selection, seek position, UI state and source go out through the PlaybackControl callback,
 * mostly only while paused is set. setup needs the views that bindViews looks up, and it creates
 * the loader before anything else uses it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.download.DownloadManager;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.CloudAboutActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudPlanBuyActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudPlanConfirmActivity;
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
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.EventTracker;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/**
 * Clicks are routed through onClick, but bindListeners attaches them and only setup calls it, so
 * no view reacts to taps before setup has run.
 */
public class RecordControlView extends AbstractControlView implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private ConstraintLayout contentRecord;
    private FrameLayout layoutTop;
    private LinearLayout cloudEmptyContent, cloudNotJoinContent;
    private TextView cloudNoteTitle, cloudNoteContent, cloudIntroduction;
    private AppCompatButton btnCloudBuy, btnCloudBuyDirect, btnCloudJoin;
    private TextView tvDate;
    private ImageView ivTips;
    private ImageView ivDelete;
    private ImageView ivDownload;
    private ReplayTimeAxisView replayTimeAxis;
    private TabLayout timelineTabs;
    private BottomNavigationView modeNavigation;
    private CardView downloadCard;
    private CardView deleteCard;
    private AppCompatButton btnDownload;
    private AppCompatButton btnDelete;
    private AppCompatButton btnDeleteDay;
    /**
     * Built on the first help tap and reused after that; its close icon dismisses it through
     * onHelpCloseClicked.
     */
    private CustomDialog helpDialog;
    /**
     * Created in setup. Every date, clip, UI-state and delete request goes through it, so handlers
     * that use it depend on setup having run.
     */
    private RecordLoader recordLoader;
    /**
     * Camera time zone name, captured in setup. deleteDayRecords and getCalendar build their
     * calendars in this zone.
     */
    private String timeZoneId;
    /**
     * Day being shown. loadRecords fetches this day, and in cloud mode it checks the day against
     * dateList first. The slide, calendar and clip handlers move it when the user lands on another
     * day.
     */
    private Calendar currentCalendar;
    /**
     * Receives selection, seek, UI state and source changes.
     */
    private PlaybackControl callback;

    /**
     * Bounds of the window chosen on the axis, set by onRangeSelected and compared directly with
     * clip timestamps in milliseconds. clearRecordState sets both to -1, which downloadRecords
     * treats as no selection.
     */
    private long rangeStart;
    private long rangeEnd;
    private int dataSourceMode = RecordLoader.MODE_CLOUD;
    //当前播放记录
    private GroupListBean.GroupInfo selectedGroup;
    //当前日期的所有视频
    private final List<GroupListBean.GroupInfo> groupList = new ArrayList<>();
    //有录像的日期
    private List<String> dateList = new ArrayList<>();
    /**
     * When true, the back and slide controls stay hidden in normal mode, and applyUiMode reveals
     * record content only for the NORMAL state.
     */
    private boolean recordOnly = false;
    /**
     * Recomputed in setup. When false, the mode navigation stays hidden even in normal panel mode;
     * see showPanelFor.
     */
    private boolean tfTabVisible = true;

    /**
     * Last state returned by loadUiMode. onPause and onDestroy report it, and resume checks it.
     */
    private RECORD_UI_MODE uiMode = RECORD_UI_MODE.NORMAL;

    public RecordControlView(Context context) {
        super(context);
    }

    /**
     * Lets a close go through only from normal mode. While the download or delete card is open, it
     * returns to normal mode instead and reports the close as blocked.
     */
    @Override
    protected boolean shouldBlockClose() {
        if (modeNavigation.getVisibility() == View.VISIBLE) {
            return false;
        }

        // Nothing is shown, as in normal mode when tfTabVisible hides the navigation, so closing
        // is allowed.
        if (modeNavigation.getVisibility() == View.GONE && downloadCard.getVisibility() == View.GONE && deleteCard.getVisibility() == View.GONE) {
            return false;
        }

        setPanelMode(0);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_date) {
            // Hands the calendar screen a copy of the recorded days, so dateList itself is not
            // shared. The last argument is 0 for cloud and 1 for the card.
            CalendarActivity.start((Activity) contextRef.get(), camera.getTimeConfig().getTzName(), recordLoader.getCalendarConfig(), dateList == null ? null : new ArrayList<>(dateList),
                    currentCalendar, dataSourceMode == RecordLoader.MODE_CLOUD ? 0 : 1);
        } else if (v.getId() == R.id.iv_download) {
            setPanelMode(1);
        } else if (v.getId() == R.id.iv_delete) {
            setPanelMode(2);
        } else if (v.getId() == R.id.iv_tips) {
            showHelpDialog();
        } else if (v.getId() == R.id.btn_download) {
            downloadRecords();
        } else if (v.getId() == R.id.btn_delete_day) {
            deleteDayRecords();
        } else if (v.getId() == R.id.btn_delete) {
            deleteSelectedRecords();
        } else if (v.getId() == R.id.tv_cloud_introduction) {
            // The tag is set to true or false by applyUiMode. If it was never set, the unboxing
            // cast throws, the exception is caught, and free stays false.
            boolean free = false;
            try {
                free = (boolean) v.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getContext(), CloudAboutActivity.class);
            intent.putExtra("isFree", free);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.btn_cloud_buy) {
            if (ApiConfig.isChinaFlavor()) {
                // A true tag comes only from the new-user branch of applyUiMode, so in the China
                // flavor only new users reach the confirm screen.
                if (btnCloudBuy.getTag() != null && (boolean) btnCloudBuy.getTag()) {
                    CloudPlanConfirmActivity.start(getContext(), true);
                } else {
                    getContext().startActivity(new Intent(getContext(), CloudPlanBuyActivity.class));
                }
            } else {
                getContext().startActivity(new Intent(getContext(), CloudPlanBuyActivity.class));
            }
            // Logged for every buy tap, whichever screen was opened.
            EventTracker.getInstance(getContext()).logClickEvent(EventTracker.cloudBuyStartNum, 1);
        } else if (v.getId() == R.id.btn_cloud_buy_direct) {

            Intent intent = new Intent(getContext(), CloudPlanBuyActivity.class);
            intent.putExtra("isDirect", true);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.btn_cloud_join) {
            HomeActivity.start(getContext(), 2);
        }
    }

    @Override
    public void resume() {
        super.resume();
        // While records are shown, resume sends CANCEL to the callback rather than the stored
        // state.
        if (uiMode == RECORD_UI_MODE.NORMAL) {
            if (callback != null) {
                callback.onUiModeChanged(RECORD_UI_MODE.CANCEL);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Drops anything held under the six bus keys that bindListeners observes.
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

    public void setRecordOnly(boolean recordOnly) {
        // Also sets paused. This turns on the callback notifications in this class that check
        // paused.
        paused = true;
        this.recordOnly = recordOnly;
    }

    @Override
    public void onDestroy() {
        // Reports the final UI state and, in NORMAL, the clip left selected, which may be null.
        // Unlike onPause, this does not check paused.
        if (callback != null) {
            callback.onUiModeChanged(uiMode);
            if (uiMode == RECORD_UI_MODE.NORMAL) {
                callback.onRecordSelected(selectedGroup);
            }
        }
    }

    @Override
    public void onPause() {
        // Sends the same report as onDestroy, but only while paused is set.
        if (callback != null && paused) {
            callback.onUiModeChanged(uiMode);
            if (uiMode == RECORD_UI_MODE.NORMAL) {
                callback.onRecordSelected(selectedGroup);
            }
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.view_record_control;
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_tab_Replay);
    }

    private void showHelpDialog() {
        if (helpDialog == null) {
            // Not cancelable, so the close icon handled by onHelpCloseClicked is how it is
            // dismissed. The width 327 is passed to the builder as is.
            helpDialog = new CustomDialog.ActionDialogBuilder(getContext()).setCancelable(false)
                    .setLayout(R.layout.dialog_timeline_help)
                    .setWidth(327)
                    .setViewClickListener(R.id.iv_close, view -> {
                        onHelpCloseClicked(view);
                    })
                    .build();
        }
        if (!helpDialog.isShowing()) {
            helpDialog.show();
        }
    }

    private void applyUiMode(RECORD_UI_MODE contentVisible) {
        // In record-only mode, only NORMAL reveals the record content; every other state just
        // hides the top bar. The panel returns to normal mode in both cases.
        if (recordOnly) {
            if (contentVisible == RECORD_UI_MODE.NORMAL) {
                layoutTop.setVisibility(View.VISIBLE);
                contentRecord.setVisibility(View.VISIBLE);
                cloudEmptyContent.setVisibility(View.GONE);
                cloudNotJoinContent.setVisibility(View.GONE);
            } else {
                layoutTop.setVisibility(View.INVISIBLE);
            }
            setPanelMode(0);
        } else {
            if (contentVisible == RECORD_UI_MODE.NORMAL) {
                layoutTop.setVisibility(View.VISIBLE);
                contentRecord.setVisibility(View.VISIBLE);
                cloudEmptyContent.setVisibility(View.GONE);
                cloudNotJoinContent.setVisibility(View.GONE);
                // Outside record-only mode, only NORMAL resets the panel; the other states leave
                // the panel as it was.
                setPanelMode(0);
            } else if (contentVisible == RECORD_UI_MODE.NO_CLOUD) {
                layoutTop.setVisibility(View.VISIBLE);
                contentRecord.setVisibility(View.GONE);
                cloudEmptyContent.setVisibility(View.VISIBLE);
                cloudNotJoinContent.setVisibility(View.GONE);

                // The new-user flag is stored per account, under a key formatted with the user id,
                // and reads as false when never written.
                boolean newUser = (Boolean) PreferenceStore.getInstance(getContext(), "ACCOUNT").get(String.format("IS_CLOUD_NEW_USER_%1$s", AccountManager.getInstance().getUserId()), false);
                // Three texts, in order of priority: a subsidy, then the new-user trial, then an
                // expired plan. The subsidy branch leaves the button and introduction tags as they
                // were.
                if (callback != null && callback.hasSubsidy()) {
                    cloudNoteTitle.setText(R.string.cloud_add_subsidy_list);
                    // The discount percent is formatted into the string with a % appended; for
                    // example, 30 becomes 30%.
                    cloudNoteContent.setText(String.format(getContext().getString(R.string.cloud_subsidy_detail), callback.getDiscountPercent() + "%"));
                    btnCloudBuy.setText(R.string.cloud_storage_re_subscribe);
                } else if (newUser) {
                    cloudNoteTitle.setText(R.string.cloud_storage_experience);
                    cloudNoteContent.setText(R.string.cloud_storage_empty);
                    if (ApiConfig.isChinaFlavor()) {
                        // The trial price 0.99 is formatted into the button text, and a second
                        // button for direct purchase is shown.
                        btnCloudBuy.setText(String.format(getContext().getString(R.string.cloud_storage_free_trial_cn), "0.99"));
                        btnCloudBuyDirect.setVisibility(View.VISIBLE);
                    } else {
                        btnCloudBuy.setText(R.string.cloud_storage_start_free);
                    }
                    // onClick reads these tags back: true sends the buy tap to the confirm screen
                    // in the China flavor and marks the introduction as free.
                    btnCloudBuy.setTag(true);
                    cloudIntroduction.setTag(true);
                } else {
                    cloudNoteTitle.setText(R.string.cloud_storage_plan_expired);
                    cloudNoteContent.setText(R.string.cloud_storage_empty);
                    btnCloudBuy.setText(R.string.cloud_storage_re_subscribe);
                    // False tags route the buy tap to the plan purchase screen and open the
                    // introduction without the free flag.
                    btnCloudBuy.setTag(false);
                    cloudIntroduction.setTag(false);
                }
                cloudIntroduction.setText(R.string.cloud_storage_learn_more);
                btnCloudBuy.setBackgroundResource(R.drawable.shape_blue_fill);
            } else if (contentVisible == RECORD_UI_MODE.NOT_JOIN) {
                layoutTop.setVisibility(View.VISIBLE);
                contentRecord.setVisibility(View.GONE);
                cloudEmptyContent.setVisibility(View.GONE);
                cloudNotJoinContent.setVisibility(View.VISIBLE);
            } else if (contentVisible == RECORD_UI_MODE.NOT_IN_LAN) {
                // NOT_IN_LAN and NO_TF only hide the top bar; the content views keep their
                // previous visibility.
                layoutTop.setVisibility(View.INVISIBLE);
            } else if (contentVisible == RECORD_UI_MODE.NO_TF) {
                layoutTop.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void setPanelMode(int mode) {
        // Mode 1 opens the download card and mode 2 the delete card. Any other value returns to
        // normal playback mode.
        if (mode == 1) {
            setTittleVisible(View.VISIBLE);
            setTittle(R.string.play_title_download);
            setBackVisible(View.VISIBLE);
            ivDownload.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);

            // Download and delete both switch the axis to its DownLoad mode and hide both action
            // icons until normal mode is restored.
            replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad);
            showPanelFor(downloadCard);
        } else if (mode == 2) {
            setTittleVisible(View.VISIBLE);
            setTittle(R.string.play_title_delete);
            setBackVisible(View.VISIBLE);
            ivDownload.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad);

            showPanelFor(deleteCard);
        } else {
            setTittleVisible(View.VISIBLE);
            setTittle(R.string.play_tab_Replay);
            // Back and slide controls stay hidden in record-only mode. The delete icon is hidden
            // for shared cameras.
            setBackVisible(recordOnly ? View.GONE : View.VISIBLE);
            setSlideVisible(recordOnly ? View.GONE : View.VISIBLE);
            ivDownload.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(camera.isShare() ? View.GONE : View.VISIBLE);
            replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play);

            showPanelFor(modeNavigation);
        }
    }

    private void deleteSelectedRecords() {
        if (groupList == null || groupList.size() == 0) {
            ToastUtils.show(R.string.me_no_videos);
            return;
        }

        GroupListBean.GroupInfo first = null;
        GroupListBean.GroupInfo last = null;
        boolean find = false;
        List<GroupListBean.GroupInfo> delete = new ArrayList<>();
        // Keeps every clip that overlaps the selected window, counting the edges; first and last
        // are the earliest and latest of these in list order. Example: clips 10:00–10:05,
        // 10:05–10:10 and 10:20–10:25 with a window of 10:03–10:07 give first = the 10:00 clip and
        // last = the 10:05 clip.
        for (GroupListBean.GroupInfo info : groupList) {
            if (info.tsEnd < rangeStart || info.tsStart > rangeEnd) {
                //没找到片段，舍弃
            } else {
                if (!find) {
                    find = true;
                    first = info;
                }
                delete.add(info);
                last = info;
            }
        }

        if (first == null) {
            ToastUtils.show(R.string.me_no_videos);
            return;
        }

        // A deletion may not span days: the first clip's start and the last clip's end must fall
        // on the same day, or nothing is sent.
        if (!TimeUtils.isSameDay(first.tsStart, last.tsEnd)) {
            ToastUtils.show(R.string.play_delete_too_long);
            return;
        }

        refreshLayout.setRefreshing(true);
        String url = camera.getCloudStorUrl();
        // Card mode needs the VlcMedia local port. With any other player, the request is dropped
        // and the spinner stopped.
        if (dataSourceMode == RecordLoader.MODE_LOCAL) {
            if (media instanceof VlcMedia) {
                VlcMedia vlcMedia = (VlcMedia) media;
                url = "127.0.0.1:" + vlcMedia.getLocalTFPort();
            } else {
                refreshLayout.setRefreshing(false);
                return;
            }
        }
        // Only the bounds, first and last, go to the loader; the delete list is kept for the local
        // update after success.
        recordLoader.deleteRecords(url, camera, first, last, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                refreshLayout.setRefreshing(false);
                setPanelMode(0);
                ToastUtils.show(R.string.common_success);
                // Bars are rebuilt in seconds from the clips that were not deleted, before
                // groupList itself is changed.
                List<Pair<Long, Long>> pairList = new ArrayList<>();
                for (GroupListBean.GroupInfo info : groupList) {
                    if (delete.contains(info)) {
                        continue;
                    } else {
                        pairList.add(new Pair<>(info.tsStart / 1000, info.tsEnd / 1000));
                    }
                }
                replayTimeAxis.setRecordList(pairList);
                if (delete.size() > 0) {
                    groupList.removeAll(delete);

                    if (groupList.size() > 0) {
                        // groupList stays sorted by start, so this selects the latest remaining
                        // clip and centres the axis on it.
                        selectedGroup = groupList.get(groupList.size() - 1);
                        replayTimeAxis.setMidTimeStamp(selectedGroup.tsStart);
                        if (callback != null && paused) {
                            callback.onRecordSelected(groupList.get(groupList.size() - 1));
                        }
                    } else {
                        selectedGroup = null;
                        // With no clips left, the axis is centred on the start of the day that
                        // holds rangeStart.
                        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(rangeStart, camera.getTimeConfig().getTzName()));
                        if (callback != null && paused) {
                            callback.onRecordSelected(null);
                        }
                    }
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                // On failure, the panel still returns to normal mode and the server message is
                // shown; groupList and the bars are unchanged.
                refreshLayout.setRefreshing(false);
                setPanelMode(0);
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Clips that do not start inside the window from start to end are left out of the list. The request is
     * bounded by the first and last clip that remain.
     */
    private void deleteDayRecords() {
        if (groupList == null || groupList.size() == 0) {
            ToastUtils.show(R.string.me_no_videos);
            return;
        }

        List<GroupListBean.GroupInfo> delete = new ArrayList<>();
        // Builds midnight of the shown day in the camera zone, then adds one day. For example, a
        // clip starting at 23:58 and ending at 00:03 the next day is inside, and one starting at
        // 00:01 the next day is not.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(currentCalendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long end = calendar.getTimeInMillis();
        for (GroupListBean.GroupInfo info : groupList) {
            if (info.tsStart < start || info.tsStart >= end) {
                continue;
            } else {
                delete.add(info);
            }
        }

        if (delete.size() == 0) {
            ToastUtils.show(R.string.me_no_videos);
            return;
        }

        refreshLayout.setRefreshing(true);
        String url = camera.getCloudStorUrl();
        if (dataSourceMode == RecordLoader.MODE_LOCAL) {
            if (media instanceof VlcMedia) {
                VlcMedia vlcMedia = (VlcMedia) media;
                url = "127.0.0.1:" + vlcMedia.getLocalTFPort();
            } else {
                refreshLayout.setRefreshing(false);
                return;
            }
        }
        // groupList is sorted by start, so the first and last kept clips bound the whole day's
        // deletion.
        recordLoader.deleteRecords(url, camera, delete.get(0), delete.get(delete.size() - 1), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                refreshLayout.setRefreshing(false);
                setPanelMode(0);
                ToastUtils.show(R.string.common_success);
                if (delete.size() > 0) {
                    groupList.removeAll(delete);
                }
                // groupList may still hold clips of other days merged in by loadRecords(false);
                // their bars are redrawn as well.
                List<Pair<Long, Long>> pairList = new ArrayList<>();
                for (GroupListBean.GroupInfo info : groupList) {
                    pairList.add(new Pair<>(info.tsStart / 1000, info.tsEnd / 1000));
                }
                replayTimeAxis.setRecordList(pairList);
                // The selection is cleared, and the axis is centred on the midnight computed
                // above.
                selectedGroup = null;
                replayTimeAxis.setMidTimeStamp(start);
                if (callback != null && paused) {
                    callback.onRecordSelected(null);
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                refreshLayout.setRefreshing(false);
                setPanelMode(0);
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * 下载选中时间范围内的录像（最长10分钟）
     */
    private void downloadRecords() {
        // A range must be selected and last at most 600000 ms. For example, 10:00:00 to 10:10:00
        // passes and 10:00:00 to 10:10:01 does not.
        if (rangeStart == -1 || rangeEnd == -1 || rangeEnd - rangeStart > 10 * 60 * 1000) {
            ToastUtils.showSnackbar(contentView, R.string.play_download_too_long);
            return;
        }

        // With no clips loaded, nothing happens and the card stays open. Otherwise the panel
        // returns to normal mode before any clip is checked.
        if (groupList != null && groupList.size() > 0) {
            setPanelMode(0);
            List<GroupListBean.GroupInfo> groupInfoList = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            for (GroupListBean.GroupInfo info : groupList) {
                long startTS = info.tsStart;
                long endTS = info.tsEnd;
                // A clip is taken if it crosses the window start, crosses its end, or lies
                // strictly inside it. A clip covering the whole window matches the first test.
                if ((startTS < rangeStart && endTS > rangeStart) || (startTS < rangeEnd && endTS > rangeEnd)
                        || (startTS > rangeStart && endTS < rangeEnd)) {
                    if (TextUtils.isEmpty(info.did)) {
                        // Empty device ids are filled from the camera; this writes into the clip
                        // object held in groupList.
                        info.did = camera.deviceId;//补充参数
                    }
                    groupInfoList.add(info);
                }
            }

            if (groupInfoList.size() == 0) {
                ToastUtils.showSnackbar(contentView, R.string.common_error);
            } else {
                // The task key is the first clip's start and the last clip's end in milliseconds,
                // joined with no separator.
                builder.append(groupInfoList.get(0).tsStart).append(groupInfoList.get(groupInfoList.size() - 1).tsEnd);
                // Passes the player's local card port, read by casting media to VlcMedia.
                DownloadManager.getInstance().addTask(groupInfoList, builder.toString(), 1, ((VlcMedia) media).getLocalTFPort());
            }
        }
    }


    /**
     * 获取对应时间的videoInfo
     */
    private GroupListBean.GroupInfo findRecordAt(long s) {
        if (groupList == null || groupList.size() == 0) {
            return null;
        }
        for (int i = 0; i < groupList.size(); i++) {
            long startTS = groupList.get(i).tsStart;
            // Matches on the exact start time in milliseconds. loadRecords uses this to skip clips
            // already held, and the slide handler uses it to map a bar back to its clip.
            if (startTS == s) {
                return groupList.get(i);
            }
        }
        return null;
    }

    /**
     * 加载当前日期的录像列表
     */
    private void loadRecords(boolean clearList) {
        // With clearList false, clips already loaded are kept, so several days can build up on the
        // axis; duplicates are dropped by start time below.
        if (clearList) {
            groupList.clear();
        }
        if (dataSourceMode == RecordLoader.MODE_CLOUD) {
            // In cloud mode, days missing from dateList get no request. The key is four year
            // digits, two month digits and two day digits, the same layout getCalendar parses.
            String date = String.format(Locale.US, "%tY%<tm%<td", currentCalendar);
            if (!dateList.contains(date)) {
                refreshLayout.setRefreshing(false);
                //当前是No Record
                selectedGroup = null;
                if (callback != null && paused) {
                    callback.onRecordSelected(null);
                }
                // Centres the axis on the start of the shown day, so the axis shows the empty day
                // instead of the previous position.
                replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(currentCalendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));
                return;
            }
        }
        String url = camera.getCloudStorUrl();
        // In card mode without a VlcMedia player, the method returns before any request.
        if (dataSourceMode == RecordLoader.MODE_LOCAL) {
            if (media instanceof VlcMedia) {
                VlcMedia vlcMedia = (VlcMedia) media;
                url = "127.0.0.1:" + vlcMedia.getLocalTFPort();
            } else {
                return;
            }
        }
        // Requests the whole day, from its start to its end in the camera's time zone, and also
        // passes the calendar's own time.
        recordLoader.loadGroupList(url, camera, currentCalendar.getTimeInMillis(), TimeUtils.getDayStart(currentCalendar.getTimeInMillis(), camera.getTimeConfig().getTzName()),
                TimeUtils.getDayEnd(currentCalendar.getTimeInMillis(), camera.getTimeConfig().getTzName()), new ResultCallback<GroupListBean>() {
                    @Override
                    public void onSuccess(GroupListBean groupListBean) {
                        refreshLayout.setRefreshing(false);
                        if (groupListBean != null && groupListBean.groups != null && groupListBean.groups.size() > 0) {
                            for (GroupListBean.GroupInfo g : groupListBean.groups) {
                                // Clips whose start time is already in groupList are skipped, so
                                // repeated loads of one day do not duplicate bars.
                                if (findRecordAt(g.tsStart) == null) {
                                    groupList.add(g);
                                }
                            }
                            //先排个序
                            Collections.sort(groupList, (o1, o2) -> Long.compare(o1.tsStart, o2.tsStart));

                            // Bars are in seconds: milliseconds divided by 1000 with truncation,
                            // so 90500 ms becomes 90.
                            List<Pair<Long, Long>> barList = new ArrayList<>();
                            for (int i = 0; i < groupList.size(); i++) {
                                Pair<Long, Long> pair = new Pair<>(groupList.get(i).tsStart / 1000, groupList.get(i).tsEnd / 1000);
                                barList.add(pair);
                            }

                            //选中最后一个
                            GroupListBean.GroupInfo info = groupList.get(groupList.size() - 1);

                            // The newest clip after sorting is selected and centred, then reported
                            // through the callback while paused is set.
                            replayTimeAxis.setRecordList(barList);
                            replayTimeAxis.setMidTimeStamp(info.tsStart);

                            selectedGroup = info;
                            if (callback != null && paused) {
                                callback.onRecordSelected(info);
                            }
                        } else {
                            // An empty result is handled like a failure; clips already held in
                            // groupList stay on the axis.
                            resetToLatestRecord();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        refreshLayout.setRefreshing(false);
                        resetToLatestRecord();
                    }
                });
    }

    @Override
    public void setup() {
        // The card tab is offered only for non-shared cameras that report it. This must be set
        // before showPanelFor below reads it.
        tfTabVisible = camera != null && camera.isShowTfCardTab() && !camera.isShare();
        replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play);

        showPanelFor(modeNavigation);

        // timeZoneId is assigned inline from the camera and then reused for currentCalendar and
        // the axis.
        currentCalendar = Calendar.getInstance(TimeZone.getTimeZone((timeZoneId = camera.getTimeConfig().getTzName())));
        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(currentCalendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));
        replayTimeAxis.setTimeZone(timeZoneId);
        tvDate.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(currentCalendar.getTimeInMillis())));

        setPanelMode(0);
        // Synced before bindListeners adds the tab listener, so this first selection does not
        // write a unit back to the axis.
        syncAccuracyTab();

        // The loader must exist before loadModeData, which starts the chain: UI state, then days,
        // then clips.
        recordLoader = new RecordLoader(contentView.getContext());
        loadModeData();

        bindListeners();
    }

    @Override
    void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        // Refresh is driven only in code; each request sets it on and each callback turns it off.
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        //禁用手势下拉
        refreshLayout.setEnabled(false);

        contentRecord = view.findViewById(R.id.content_record);
        layoutTop = view.findViewById(R.id.layout_top);

        cloudEmptyContent = view.findViewById(R.id.content_cloud_empty);
        cloudNotJoinContent = view.findViewById(R.id.content_cloud_not_join);
        cloudNoteTitle = view.findViewById(R.id.tv_cloud_note_title);
        cloudNoteContent = view.findViewById(R.id.tv_cloud_note_content);
        cloudIntroduction = view.findViewById(R.id.tv_cloud_introduction);
        btnCloudBuy = view.findViewById(R.id.btn_cloud_buy);
        btnCloudJoin = view.findViewById(R.id.btn_cloud_join);
        btnCloudBuyDirect = view.findViewById(R.id.btn_cloud_buy_direct);

        tvDate = view.findViewById(R.id.tv_date);
        ivTips = view.findViewById(R.id.iv_tips);
        ivDelete = view.findViewById(R.id.iv_delete);
        ivDownload = view.findViewById(R.id.iv_download);
        replayTimeAxis = view.findViewById(R.id.replay_time);
        timelineTabs = view.findViewById(R.id.tl_timeline_accuracy);
        modeNavigation = view.findViewById(R.id.bnv_mode);

        downloadCard = view.findViewById(R.id.cv_download);
        deleteCard = view.findViewById(R.id.cv_delete);
        btnDownload = view.findViewById(R.id.btn_download);
        btnDelete = view.findViewById(R.id.btn_delete);
        btnDeleteDay = view.findViewById(R.id.btn_delete_day);
    }

    private void bindListeners() {
        tvDate.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivTips.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnDeleteDay.setOnClickListener(this);
        cloudIntroduction.setOnClickListener(this);
        btnCloudBuy.setOnClickListener(this);
        btnCloudJoin.setOnClickListener(this);
        btnCloudBuyDirect.setOnClickListener(this);

        // Bus observers are tied to the hosting activity's lifecycle, so contextRef must hold an
        // AppCompatActivity.
        FunctionDataHelper.getInstance().getBusLiveData("KEY_TIMELINE", boolean.class).observe((AppCompatActivity) contextRef.get(), this::onTimelineChanged);

        FunctionDataHelper.getInstance().getBusLiveData("KEY_CALENDAR", Calendar.class).observe((AppCompatActivity) contextRef.get(), this::onCalendarChanged);

        FunctionDataHelper.getInstance().getBusLiveData("KEY_LAN_REFRESH", boolean.class).observe((AppCompatActivity) contextRef.get(), this::onLanRefresh);

        FunctionDataHelper.getInstance().getBusLiveData("KEY_HTTP_READY", String.class).observe((AppCompatActivity) contextRef.get(), this::onHttpReady);
        FunctionDataHelper.getInstance().getBusLiveData("KEY_NEXT_CLIP", Boolean.class).observe((AppCompatActivity) contextRef.get(), this::onNextClip);
        FunctionDataHelper.getInstance().getBusLiveData("KEY_LAST_CLIP", Boolean.class).observe((AppCompatActivity) contextRef.get(), this::onLastClip);

        replayTimeAxis.setOnSlideListener(new ReplayTimeAxisView.OnSlideListener() {
            @Override
            public void onSlide(long ts, long startTime, float fraction) {
                // startTime is in seconds. A zero start, no selection, or a start that differs
                // from the selected clip means the centre moved onto another clip or a gap, so
                // selection and date follow ts. Otherwise the move stays inside the current clip
                // and becomes a seek by fraction.
                if (startTime == 0 || selectedGroup == null || startTime != selectedGroup.tsStart / 1000) {
                    //当跳转到了别的片段，更新日期等信息
                    tvDate.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(ts)));
                    // startTime is turned back into milliseconds for the exact match; a gap yields
                    // null.
                    selectedGroup = findRecordAt(startTime * 1000);
                    if (callback != null && paused) {
                        callback.onRecordSelected(selectedGroup);
                    }
                    // Crossing into another day loads that day without clearing, so earlier days
                    // remain on the axis.
                    if (!TimeUtils.isSameDay(currentCalendar.getTimeInMillis(), ts)) {
                        currentCalendar.setTimeInMillis(ts);
                        refreshLayout.setRefreshing(true);
                        loadRecords(false);
                    }
                } else {
                    if (callback != null && paused) {
                        callback.onSeek(fraction);
                    }
                }
            }

            @Override
            public void onRangeSelected(long ts, long timestamp) {
                // The window bounds are stored as given; downloadRecords and deleteSelectedRecords
                // compare them with clip timestamps.
                rangeStart = ts;
                rangeEnd = timestamp;
            }

            @Override
            public void onUnitChanged(int seconds) {
                // Keeps the tab strip in step when the axis changes its own unit.
                syncAccuracyTab();
            }
        });

        timelineTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab index to seconds per unit: 0 is 360, 1 is 240, 2 is 180, 3 is 60, 4 is 36
                // and 5 is 12. syncAccuracyTab holds the reverse table, and both must change
                // together.
                int position = timelineTabs.getSelectedTabPosition();
                if (position == 0) {
                    replayTimeAxis.setUnitSeconds(360);
                } else if (position == 1) {
                    replayTimeAxis.setUnitSeconds(240);
                } else if (position == 2) {
                    replayTimeAxis.setUnitSeconds(180);
                } else if (position == 3) {
                    replayTimeAxis.setUnitSeconds(60);
                } else if (position == 4) {
                    replayTimeAxis.setUnitSeconds(36);
                } else if (position == 5) {
                    replayTimeAxis.setUnitSeconds(12);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        modeNavigation.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(item));
    }

    /**
     * 根据camera的类型来加载数据
     */
    private void loadModeData() {
        // Each call restarts the chain for the current source: UI state first, then, if NORMAL,
        // the recorded days after a delay.
        recordLoader.setSourceMode(dataSourceMode);
        refreshLayout.setRefreshing(true);
        recordLoader.loadUiMode(camera, new ResultCallback<RECORD_UI_MODE>() {
            @Override
            public void onSuccess(RECORD_UI_MODE data) {

                uiMode = data;
                applyUiMode(data);
                if (callback != null && paused) {
                    callback.onUiModeChanged(data);
                }
                if (data == RECORD_UI_MODE.NORMAL) {
                    // Waits 2000 ms on a plain thread, then posts to the UI thread. The finally
                    // block makes the post happen even if the sleep is interrupted.
                    new Thread(() -> {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            ((AppCompatActivity) contextRef.get()).runOnUiThread(() -> {
                                // The day list is fetched for cloud, the global flavor,
                                // non-battery cameras, or a battery camera whose link is up. Other
                                // cases rely on onHttpReady, which calls getCalendar for battery
                                // cameras.
                                if (dataSourceMode == RecordLoader.MODE_CLOUD
                                        || ApiConfig.isGlobalFlavor()
                                        || !camera.isBatteryCamera()
                                        || MainApplication.getInstance().getSessionManager().isLinkConnected(camera.deviceId)) {
                                    getCalendar();
                                }
                            });
                        }
                    }).start();
                } else {
                    // States other than NORMAL load no records, so the spinner stops here.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void onTimelineChanged(Boolean aBoolean) {
        replayTimeAxis.tick(aBoolean);
    }

    private void getCalendar() {
        String url = camera.getCloudStorUrl();
        if (dataSourceMode == RecordLoader.MODE_LOCAL) {
            if (media instanceof VlcMedia) {
                VlcMedia vlcMedia = (VlcMedia) media;
                url = "127.0.0.1:" + vlcMedia.getLocalTFPort();
            } else {
                refreshLayout.setRefreshing(false);
                return;
            }
        }
        recordLoader.loadRecordDates(url, camera, new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                dateList = data;
                // The dates have a fixed width of year, month and day digits, so string order is
                // time order and the last entry is the latest day.
                Collections.sort(dateList, String::compareTo);
                // Starts from now in the camera zone, so with no dates the shown day is today.
                currentCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                if (dateList.size() > 0) {
                    int year = Integer.parseInt(dateList.get(dateList.size() - 1).substring(0, 4));
                    // Calendar months count from 0, so the two month digits are reduced by one;
                    // for example, 07 becomes 6.
                    int month = Integer.parseInt(dateList.get(dateList.size() - 1).substring(4, 6)) - 1;
                    int date = Integer.parseInt(dateList.get(dateList.size() - 1).substring(6, 8));
                    StringBuilder builder = new StringBuilder();
                    builder.append(year).append(month < 9 ? 0 : "").append(month + 1).append(date < 10 ? 0 : "").append(date);
                    // Moves the calendar to midnight of the latest recorded day.
                    currentCalendar.set(year, month, date);
                    currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    currentCalendar.set(Calendar.SECOND, 0);
                    currentCalendar.set(Calendar.MINUTE, 0);
                    currentCalendar.set(Calendar.MILLISECOND, 0);
                }

                tvDate.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(currentCalendar.getTimeInMillis())));
                // Reloads with a cleared list, since the source or the day may have changed.
                loadRecords(true);
            }

            @Override
            public void onFail(int errCode, String msg) {
                refreshLayout.setRefreshing(false);
                resetToLatestRecord();
            }
        });
    }


    private GroupListBean.GroupInfo getLastM3u8Info() {
        if (groupList == null || groupList.size() == 0) {
            return null;
        }

        // With a selection, returns the clip just before it, or null when it is first or not
        // found. Without one, returns the latest clip starting before the axis centre.
        GroupListBean.GroupInfo prevInfo = null;
        long mid = replayTimeAxis.getMidTimeStamp();
        for (int i = 0; i < groupList.size(); i++) {
            if (selectedGroup != null) {
                if (groupList.get(i).tsStart == selectedGroup.tsStart && i > 0) {
                    prevInfo = groupList.get(i - 1);
                    return prevInfo;
                }
            } else {
                if (groupList.get(i).tsStart < mid) {
                    prevInfo = groupList.get(i);
                }
            }
        }
        return prevInfo;
    }

    private GroupListBean.GroupInfo getNextM3u8Info() {
        if (groupList == null || groupList.size() == 0) {
            return null;
        }

        // With a selection, returns the clip just after it, or null when it is last or not found.
        // Without one, returns the first clip starting after the axis centre.
        GroupListBean.GroupInfo nextInfo = null;
        long mid = replayTimeAxis.getMidTimeStamp();
        for (int i = 0; i < groupList.size(); i++) {
            if (selectedGroup != null) {
                if (groupList.get(i).tsStart == selectedGroup.tsStart && i < groupList.size() - 1) {
                    nextInfo = groupList.get(i + 1);
                    return nextInfo;
                }
            } else {
                if (groupList.get(i).tsStart > mid) {
                    nextInfo = groupList.get(i);
                    return nextInfo;
                }
            }
        }
        return nextInfo;
    }

    private void onCalendarChanged(Calendar calendar) {
        // An equal calendar triggers no reload; a different one replaces the shown day and reloads
        // with a cleared list.
        if (!currentCalendar.equals(calendar)) {
            currentCalendar = calendar;
            tvDate.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(calendar.getTimeInMillis())));
            refreshLayout.setRefreshing(true);
            loadRecords(true);
        }
    }

    private void onLanRefresh(Boolean aBoolean) {
        // Switches to card mode and restarts the chain. Unlike the navigation handler, it keeps
        // dateList, groupList and the range.
        if (aBoolean) {
            dataSourceMode = RecordLoader.MODE_LOCAL;

            loadModeData();
        }
    }

    private void onHttpReady(String deviceId) {
        // Reacts only to the event for this camera and only with a VlcMedia player. Replay is
        // initialised before battery cameras fetch their day list.
        if (!TextUtils.isEmpty(deviceId) && TextUtils.equals(deviceId, camera.deviceId)) {
            if (media instanceof VlcMedia) {
                VlcMedia vlcMedia = (VlcMedia) media;
                vlcMedia.initReplay();
                if (camera.isBatteryCamera()) {
                    getCalendar();
                }
            }
        }
    }

    private void onNextClip(Boolean aBoolean) {
        if (aBoolean) {
            GroupListBean.GroupInfo info = getNextM3u8Info();
            if (info == null) {
                ToastUtils.show(R.string.play_no_video);
            } else {
                // The old centre is captured before the axis moves, so the day check compares the
                // old and new positions.
                long midTimeStamp = replayTimeAxis.getMidTimeStamp();
                selectedGroup = info;
                if (callback != null && paused) {
                    callback.onRecordSelected(info);
                }
                if (selectedGroup != null) {
                    tvDate.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(selectedGroup.tsStart)));
                    replayTimeAxis.setMidTimeStamp(selectedGroup.tsStart);
                    // Moving to a clip on another day makes it the shown day and loads it without
                    // clearing the list.
                    if (!TimeUtils.isSameDay(selectedGroup.tsStart, midTimeStamp)) {
                        currentCalendar.setTimeInMillis(selectedGroup.tsStart);
                        refreshLayout.setRefreshing(true);
                        loadRecords(false);
                    }
                }
            }
        }
    }

    private void onLastClip(Boolean aBoolean) {
        if (aBoolean) {
            GroupListBean.GroupInfo info = getLastM3u8Info();
            if (info == null) {
                ToastUtils.show(R.string.play_no_video);
            } else {
                // Same steps as onNextClip, using the previous clip instead.
                long midTimeStamp = replayTimeAxis.getMidTimeStamp();
                selectedGroup = info;
                if (callback != null && paused) {
                    callback.onRecordSelected(info);
                }
                if (selectedGroup != null) {
                    replayTimeAxis.setMidTimeStamp(selectedGroup.tsStart);
                    tvDate.setText(TimeUtils.formatDisplayDate(TimeUtils.formatDate(selectedGroup.tsStart)));
                    if (!TimeUtils.isSameDay(selectedGroup.tsStart, midTimeStamp)) {
                        currentCalendar.setTimeInMillis(selectedGroup.tsStart);
                        refreshLayout.setRefreshing(true);
                        loadRecords(false);
                    }
                }
            }
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_page_cloud) {
            // Choosing the current source does nothing. The callback hears about a change before
            // the mode field is switched and the state is cleared.
            if (dataSourceMode != RecordLoader.MODE_CLOUD) {
                if (callback != null && paused) {
                    callback.onSourceModeChanged(RecordLoader.MODE_CLOUD);
                }
                dataSourceMode = RecordLoader.MODE_CLOUD;
                clearRecordState();
                loadModeData();
            }
        }
        if (item.getItemId() == R.id.action_page_local) {
            if (dataSourceMode != RecordLoader.MODE_LOCAL) {
                if (callback != null && paused) {
                    callback.onSourceModeChanged(RecordLoader.MODE_LOCAL);
                }
                dataSourceMode = RecordLoader.MODE_LOCAL;

                clearRecordState();
                // A battery camera without a link only gets a connect request, with the spinner
                // left running; loadModeData is not called here in that case.
                if (camera.isBatteryCamera()) {
                    refreshLayout.setRefreshing(true);
                    if (MainApplication.getInstance().getSessionManager().isLinkConnected(camera.deviceId)) {
                        loadModeData();
                    } else {
                        MainApplication.getInstance().getSessionManager().connectIfIdle(camera.deviceId);
                    }
                } else {
                    //加载
                    loadModeData();
                }

            }
        }
        // Returns true for every item, so the navigation marks the tapped item as selected.
        return true;
    }

    private void onHelpCloseClicked(View v) {
        if (v.getId() == R.id.iv_close) {
            if (helpDialog != null && helpDialog.isShowing()) {
                helpDialog.dismiss();
            }
        }
    }

    /**
     * 清除选中的录像，时间轴回到当天起点
     */
    private void resetToLatestRecord() {
        // groupList and the drawn bars are left untouched, so clips already loaded stay visible.
        selectedGroup = null;
        if (callback != null && paused) {
            callback.onRecordSelected(null);
        }
        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(currentCalendar.getTimeInMillis(), camera.getTimeConfig().getTzName()));
    }

    private void clearRecordState() {
        // Used when the source changes: -1 marks no range for downloadRecords, and the axis is
        // given a null list.
        selectedGroup = null;
        rangeStart = -1;
        rangeEnd = -1;
        dateList.clear();
        groupList.clear();
        replayTimeAxis.setRecordList(null);
    }

    private void syncAccuracyTab() {
        int currentSeconds = replayTimeAxis.getCurrentUnitSeconds();
        // Unit values not in the table fall back to tab 0.
        TabLayout.Tab targetTab = timelineTabs.getTabAt(0);
        if (currentSeconds == 12) {
            targetTab = timelineTabs.getTabAt(5);
        } else if (currentSeconds == 36) {
            targetTab = timelineTabs.getTabAt(4);
        } else if (currentSeconds == 60) {
            targetTab = timelineTabs.getTabAt(3);
        } else if (currentSeconds == 180) {
            targetTab = timelineTabs.getTabAt(2);
        } else if (currentSeconds == 240) {
            targetTab = timelineTabs.getTabAt(1);
        } else if (currentSeconds == 360) {
            targetTab = timelineTabs.getTabAt(0);
        }
        // Selecting a different tab runs the listener from bindListeners, which writes the
        // matching unit back to the axis.
        timelineTabs.selectTab(targetTab);
    }

    private void showPanelFor(View target) {
        // Exactly one of the three is shown, except that the mode navigation also stays hidden
        // when tfTabVisible is false.
        modeNavigation.setVisibility(target == modeNavigation && tfTabVisible ? View.VISIBLE : View.GONE);
        downloadCard.setVisibility(target == downloadCard ? View.VISIBLE : View.GONE);
        deleteCard.setVisibility(target == deleteCard ? View.VISIBLE : View.GONE);
    }

}
