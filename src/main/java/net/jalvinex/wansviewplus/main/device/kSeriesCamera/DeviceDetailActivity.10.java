package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.camera.CloudDirectionLayout;
import net.jalvinex.wansviewplus.support.customview.camera.ImageView16To9;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

/**
 * Deprecated detail screen for one camera. It combines live view, replay, cloud and TF states and
 * is its own click, video, message and refresh listener.
 */
@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener, VideoChangeLitener, LinkInfo.MessageAdvancedCallback,
        VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {

    // 0 while in fullscreen; back then leaves fullscreen first
    public int orientation = 1;
    /**
     * At 0, back leaves the screen. Other values let back first step out of the replay settings
     * layout into mode 1.
     */
    private int viewMode;
    /**
     * Latches on the first buffer callback so the poor-network notice and its delayed reset are
     * scheduled once instead of on every buffer update.
     */
    private boolean isConnected = false;
    private int recordingState;
    private long startTime;

    // Defaults for the date picker result
    private int selectedYear, selectedMonth, selectedDay;

    private FrameLayout aspectRatioContainer;
    private FrameLayout tittleSetting;
    private FrameLayout tittleHelp;
    private View tittleDot;
    private TextView tittleText;
    private TabLayout videoMode;
    private LinearLayout layoutCloudEmpty;
    private TextView tvCloudNoteTitle;
    private TextView tvCloudNoteContent;
    private ImageView ivCloudImage;
    private LinearLayout layoutCloudNotJoin;
    private TextView tvCloudIntroduction;
    private Button btnCloudBuy;
    private Button btnCloudBuyDirect;
    private Button btnCloudJoin;
    private LinearLayout layoutTfEmpty;
    private TextView tvTfError;
    private LinearLayout layoutTfNotLan;
    private FrameLayout frameTfLanRefresh;

    private LinearLayout cloudFileContent;
    private FrameLayout frameTop;

    private VideoView4to3 mPlayer;

    private ImageView16To9 mCoverBackground;
    private RelativeLayout layoutTopBar;
    private ImageView backImageFull;
    private RadioGroup layoutResizeType;
    private RadioButton rbResize100;
    private RadioButton rbResizeFull;
    private RelativeLayout layoutTopBarPortrait;
    private RelativeLayout layoutTopBarReplayPortrait;
    private LinearLayout layoutTopBarReplay;
    private LinearLayout layoutTopBarLive;

    private TextView tvQuality;
    private TextView tvWhiteLight;
    private ImageView ivFullScreen;
    private ImageView ivFullScreenReplay;
    private TextView tvSpeed;
    private CloudDirectionLayout directionLayout;

    private RelativeLayout topHintRecordRP;
    private RelativeLayout topHintSpeakRP;

    private TextView tvRecordTime;
    private LinearLayout layoutProgress;
    private TextView tvProgressHint;
    private ImageView ivPrePlay;

    private LinearLayout layoutPreRecord;
    private LinearLayout layoutOffline;
    private LinearLayout layoutOff;
    private FrameLayout frameRefresh;
    private FrameLayout frameRefreshOff;
    private TextView tvOfflineHelp;

    private FrameLayout bottomFrameMiddle;

    private LinearLayout layoutActionButton;

    private ImageView ivVoice;
    private ImageView ivVoiceFullScreen;

    private ImageView ivSpeak;
    private ImageView ivFullScreenSpeak;

    private ImageView ivVideo;
    private ImageView ivfullScreenVideo;

    private ImageView ivSnapshot;
    private ImageView ivFullScreenSnapshot;

    private LinearLayout layoutSelectDate;
    private ImageView ivVoiceReplay;
    private ImageView ivFullScreenVoiceReplay;

    private ImageView ivPlayReplay;
    private ImageView ivSnapshotReplay;
    private ImageView ivFullScreenSnapshotReplay;

    private TextView tvSelectDate;
    private LinearLayout layoutReplay;

    private FrameLayout bottomFrameLayout;

    private LinearLayout layoutBottom;
    private BottomNavigationBar bottomNavigationBar;
    private LinearLayout downloadLayout;
    private LinearLayout confirmDeleteLayout;

    private Button btnConfirm;
    private Button btnDeleteToday;
    private Button btnDeleteAll;

    private ConstraintLayout bottomReplayLayout;
    private ReplayTimeAxisView preReplayTimeView;
    private FrameLayout frameDeleteConfirm;
    private FrameLayout frameDownloadConfirm;
    private TextView cloudReplayHint;

    private ConstraintLayout normalBottomLayout;
    private FrameLayout layoutBottomSetting;
    private LottieAnimationView studyView;
    private RelativeLayout layoutTransformPlay;
    private Button btnHibernate;
    private Button btnSolve;
    private LinearLayout layoutInternetIsNormal;
    private ImageView ivInternetClose;

    @Override
    protected void initView() {
        aspectRatioContainer = findViewById(R.id.fl_back);

        tittleSetting = findViewById(R.id.fl_setting);

        tittleHelp = findViewById(R.id.fl_help);

        tittleDot = findViewById(R.id.view_dot);

        tittleText = findViewById(R.id.tv_tittle);

        videoMode = findViewById(R.id.tl_tittle);

        layoutCloudEmpty = findViewById(R.id.ll_cloud_empty);

        tvCloudNoteTitle = findViewById(R.id.tv_cloud_note_title);

        tvCloudNoteContent = findViewById(R.id.tv_cloud_note_content);

        ivCloudImage = findViewById(R.id.iv_cloud_image);

        layoutCloudNotJoin = findViewById(R.id.ll_cloud_not_join);

        tvCloudIntroduction = findViewById(R.id.tv_cloud_introduction);

        btnCloudBuy = findViewById(R.id.btn_cloud_buy);

        btnCloudBuyDirect = findViewById(R.id.btn_cloud_buy_direct);

        btnCloudJoin = findViewById(R.id.btn_cloud_join);

        layoutTfEmpty = findViewById(R.id.ll_tf_empty);

        tvTfError = findViewById(R.id.tv_tf_error);

        layoutTfNotLan = findViewById(R.id.ll_tf_not_lan);

        frameTfLanRefresh = findViewById(R.id.fl_lan_refresh);

        cloudFileContent = findViewById(R.id.layout_content);

        frameTop = findViewById(R.id.fl_content_top);

        mPlayer = findViewById(R.id.layout_video);
        // Initialised right after lookup, before anything else in this screen touches the player.
        mPlayer.init();

        mCoverBackground = findViewById(R.id.iv_cover);

        layoutTopBar = findViewById(R.id.rl_live_top);

        backImageFull = findViewById(R.id.iv_back_full);

        layoutResizeType = findViewById(R.id.rg_adapter);

        rbResize100 = findViewById(R.id.rb_100);

        rbResizeFull = findViewById(R.id.rb_full);

        layoutTopBarPortrait = findViewById(R.id.rl_live_portrait);

        layoutTopBarReplayPortrait = findViewById(R.id.rl_replay_portrait);

        layoutTopBarReplay = findViewById(R.id.ll_replay_fullscreen);

        layoutTopBarLive = findViewById(R.id.ll_live_fullscreen);

        tvQuality = findViewById(R.id.tv_quality);

        tvWhiteLight = findViewById(R.id.tv_white_light);

        ivFullScreen = findViewById(R.id.iv_fullscreen);

        ivFullScreenReplay = findViewById(R.id.iv_fullscreen_replay);

        tvSpeed = findViewById(R.id.tv_speed);

        directionLayout = findViewById(R.id.cdl_fullscreen);

        topHintRecordRP = findViewById(R.id.rl_top_hint_record);

        topHintSpeakRP = findViewById(R.id.rl_top_hint_speak);

        tvRecordTime = findViewById(R.id.tv_record_time);

        layoutProgress = findViewById(R.id.ll_progress);

        tvProgressHint = findViewById(R.id.tv_progress_hint);

        ivPrePlay = findViewById(R.id.iv_play_landscape);

        layoutPreRecord = findViewById(R.id.ll_replay);

        layoutOffline = findViewById(R.id.ll_offline);

        layoutOff = findViewById(R.id.ll_off);

        frameRefresh = findViewById(R.id.fl_refresh);

        frameRefreshOff = findViewById(R.id.fl_refresh_off);

        tvOfflineHelp = findViewById(R.id.tv_offline_help);

        bottomFrameMiddle = findViewById(R.id.fl_content_middle);

        layoutActionButton = findViewById(R.id.ll_middle_action);

        ivVoice = findViewById(R.id.iv_middle_voice);

        ivVoiceFullScreen = findViewById(R.id.iv_fullscreen_voice);

        ivSpeak = findViewById(R.id.iv_middle_speak);

        ivFullScreenSpeak = findViewById(R.id.iv_fullscreen_speak);

        ivVideo = findViewById(R.id.iv_middle_video);

        ivfullScreenVideo = findViewById(R.id.iv_fullscreen_video);

        ivSnapshot = findViewById(R.id.iv_middle_snapshot);

        ivFullScreenSnapshot = findViewById(R.id.iv_fullscreen_snapshot);

        layoutSelectDate = findViewById(R.id.ll_middle_date);

        ivVoiceReplay = findViewById(R.id.iv_middle_voice_replay);

        ivFullScreenVoiceReplay = findViewById(R.id.iv_fullscreen_voice_replay);

        ivPlayReplay = findViewById(R.id.iv_middle_play);

        ivSnapshotReplay = findViewById(R.id.iv_middle_snapshot_replay);

        ivFullScreenSnapshotReplay = findViewById(R.id.iv_fullscreen_snapshot_replay);

        tvSelectDate = findViewById(R.id.tv_middle_date);

        layoutReplay = findViewById(R.id.ll_middle_action_replay);

        bottomFrameLayout = findViewById(R.id.fl_content_bottom);

        layoutBottom = findViewById(R.id.ll_bottom_view);

        bottomNavigationBar = findViewById(R.id.bottom_bar);

        downloadLayout = findViewById(R.id.ll_download);

        confirmDeleteLayout = findViewById(R.id.ll_delete);

        btnConfirm = findViewById(R.id.btn_download);

        btnDeleteToday = findViewById(R.id.btn_delete_day);

        btnDeleteAll = findViewById(R.id.btn_delete);

        bottomReplayLayout = findViewById(R.id.ll_bottom_replay);

        preReplayTimeView = findViewById(R.id.replay_time);

        frameDeleteConfirm = findViewById(R.id.fl_delete);

        frameDownloadConfirm = findViewById(R.id.fl_download);

        cloudReplayHint = findViewById(R.id.tv_replay_bottom_hint);

        normalBottomLayout = findViewById(R.id.rl_bottom_normal);

        layoutBottomSetting = findViewById(R.id.layout_bottom);

        studyView = findViewById(R.id.lav_scale);
        studyView.j(true);

        layoutTransformPlay = findViewById(R.id.rl_cover_hibernate);

        btnHibernate = findViewById(R.id.btn_hibernate);

        btnSolve = findViewById(R.id.btn_solve);

        layoutInternetIsNormal = findViewById(R.id.ll_no_wifi);

        ivInternetClose = findViewById(R.id.iv_no_wifi_close);

        // Posted to the root view so the aspect ratio is computed on a later main-thread pass,
        // once the views just looked up have been laid out and have real sizes.
        getRootView().post(() -> adjustAspectRatio());

    }


    /**
     * Request code 10 carries a picked date back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10) {
            // Each missing extra falls back to the current selection, so a partial result only
            // changes the fields it sends.
            int year = data.getIntExtra("year", selectedYear);
            int month = data.getIntExtra("month", selectedMonth);
            int day = data.getIntExtra("day", selectedDay);
            // An invalid date is dropped before playback is stopped, so the current stream keeps
            // running.
            if (TimeUtils.isInvalidDate(year, month, day)) {
                return;
            }
            // Playback stops before the new date is applied, so the old stream does not keep
            // playing under the new day.
            stopPlayback();
            setSelectedDate(year, month, day);
        }
    }

    @Override
    public void onBackPressed() {
        // Fullscreen is left first, whatever the view mode.
        if (orientation == 0) {
            exitFullScreen();
            return;
        }
        // In mode 0, or while the bottom navigation bar is visible, back behaves normally and
        // leaves the screen.
        if (viewMode == 0) {
            super.onBackPressed();
            return;
        }
        if (bottomNavigationBar.isShown()) {
            super.onBackPressed();
            return;
        }
        // The replay settings layout is closed instead of leaving. Both confirm panels are hidden
        // and the time axis is put back into Play mode before returning to mode 1, so no panel or
        // selection mode survives the switch.
        if (layoutBottomSetting.isShown()) {
            confirmDeleteLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            preReplayTimeView.setCurrentMode(ReplayTimeAxisView.Mode.Play);
            switchViewMode(1, 1);
            return;
        }
        // Any other state with a non-zero mode and no bottom bar or settings layout leaves
        // normally.
        super.onBackPressed();
    }

    /**
     * Any buffering ends the talk session first.
     */
    @Override
    public void onBufferChanged(float percent) {
        stopTalk5();
        // The flag is set before posting, so buffer updates that arrive while it stays true do not
        // stack more notices or timers.
        if (!isConnected) {
            isConnected = true;
            updateStatusPanel(true, getString(R.string.play_poor_network_condition));
            // After 5000 ms (5 s) the play state is reset. The handler is bound to the thread
            // delivering this callback.
            new Handler().postDelayed(() -> resetPlayState(), 5000L);
        }
    }
}
