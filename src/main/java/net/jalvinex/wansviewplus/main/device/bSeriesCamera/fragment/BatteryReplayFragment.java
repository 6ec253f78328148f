/*
 * Shows recorded playback for one device. The fragment builds a CameraPlayView2 in replay mode
 * above its empty-state panels, sends full-screen changes to the host activity, and posts timeline
 * flags to a shared live-data bus. The lifecycle order carries the setup: onAttach takes the
 * activity and its title text view, and onCreateView inflates and binds the panels.
 * onActivityCreated then reads the device id, looks up the camera and creates the APIs, adds the
 * player, and finally binds listeners that need both the player and the panels. Panel clicks
 * request a calendar refresh, hand off to cloud joining through EventBus, or open the cloud
 * information and purchase screens.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.CloudEvent;
import net.jalvinex.wansviewplus.event.CloudEventConstants;
import net.jalvinex.wansviewplus.link.LinkManager;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.cloud.CloudAboutActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudPlanBuyActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView.CameraPlayView2;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView.PlayerHost;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.playback.BatteryPlayCallback;
import net.jalvinex.wansviewplus.main.device.function.FunctionDataHelper;
import net.jalvinex.wansviewplus.main.device.function.controlView.record.RECORD_UI_MODE;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.CalendarActivity;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.RecordApi;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

public class BatteryReplayFragment extends BaseReplayFragment implements View.OnClickListener, PlayerHost, LinkInfo.MessageCallback {
    /**
     * Created in addPlayer and nulled in onDestroy. stopPlayback, getMedia and setDate dereference
     * it without a check, so they are valid only between onActivityCreated and onDestroy.
     */
    private CameraPlayView2 player;
    private BatteryPlayActivity activity;
    private CloudStorageApi lanApi;
    private RecordApi cloudApi;
    private Camera camera;


    private String deviceId;
    private BatteryPlayCallback playCallback;
    /**
     * Stays null until setUiMode; while it is null, hideEmptyStates leaves the panels as they are.
     */
    private RECORD_UI_MODE uiMode;
    private boolean autoPlay = true;
    private boolean loaded = true;
    private boolean paused = false;
    private long lastTime = 0;
    /**
     * Holds the playback position in whole seconds; timeChanged is raised only when onTimeChange
     * crosses into a new second.
     */
    private int currentSecond = 0;
    private boolean timeChanged = false;
    private TextView dateText;
    private FrameLayout dateLayout;
    private List<GroupListBean.GroupInfo> groups = new ArrayList<>();
    private LoadingDialog loadingDialog = LoadingDialog.getInstance();
    private LinearLayout playRoot, tfEmptyGroup, tfNotLanGroup, cloudEmptyGroup;
    private LinearLayout cloudNotJoinGroup;
    private FrameLayout lanRefreshLayout;
    private TextView tfErrorText, cloudNoteContentText, cloudNoteTitleText, cloudIntroText;
    private AppCompatButton cloudBuyButton;
    private Button joinButton;

    /**
     * The value 2 makes the calendar screen open with type 0; any other value gives type 1.
     */
    private int cloudType = 2;
    /**
     * Passed unchanged to the calendar screen as keepDays.
     */
    private int keepDays = 0;
    private boolean loadingState = false;
    private List<CloudStorageOrderBean.CloudStorageOrder> storageOrders = new ArrayList<>();
    private List<String> recordDates;
    private LinkManager helper;

    private void initDateViews() {
        // Called from onAttach, so the title view comes from the host activity before this
        // fragment has a view of its own.
        dateText = activity.getTitleText();
    }

    private void initApi() {
        camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        cloudApi = new CloudStorageApi(activity);
        lanApi = new CloudStorageApi(activity);
    }

    private void bindListeners() {
        joinButton.setOnClickListener(this);
        lanRefreshLayout.setOnClickListener(this);
        cloudBuyButton.setOnClickListener(this);
        cloudIntroText.setOnClickListener(this);
        // This fragment is the player's PlayerHost, so position updates arrive in onTimeChange.
        player.setTimeListener(this);
        player.setListener(new CameraPlayView2.PlaybackListener() {
            @Override
            public void onEnterFullScreen() {
                activity.collapseContent();
            }

            @Override
            public void onExitFullScreen() {
                activity.expandContent();
            }

            @Override
            public void onPermissionRequired() {

            }

            @Override
            public void onTimeUpdate(boolean b) {
                // postValue hands the flag to the "KEY_TIMELINE" live data, which delivers it to
                // observers on the main thread.
                FunctionDataHelper.getInstance().getBusLiveData("KEY_TIMELINE", boolean.class).postValue(b);
            }
        });
    }

    private void addPlayer() {
        // A new wrapper is made on each call: full width, with height following the player.
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (player == null) {
            player = new CameraPlayView2(activity, camera, 1);
            // A new player hides its own time progress bar and starts replay at once.
            player.setTimeProgressVisibility(View.GONE);
            player.replayVideo();
        }
        frameLayout.addView(player.getRootView());
        // Index 0 places the player above the empty-state groups inside ll_play_root.
        playRoot.addView(frameLayout, 0);
        // Only a controller set through setController before onActivityCreated receives
        // onPlayerReady.
        if (playCallback != null) {
            playCallback.onPlayerReady();
        }
    }

    private void bindViews(View rootView) {

        playRoot = rootView.findViewById(R.id.ll_play_root);
        tfEmptyGroup = rootView.findViewById(R.id.ll_tf_empty);
        tfNotLanGroup = rootView.findViewById(R.id.ll_tf_not_lan);
        cloudEmptyGroup = rootView.findViewById(R.id.ll_cloud_empty);
        cloudNotJoinGroup = rootView.findViewById(R.id.ll_cloud_not_join);
        joinButton = rootView.findViewById(R.id.btn_cloud_join);
        lanRefreshLayout = rootView.findViewById(R.id.fl_lan_refresh);
        tfErrorText = rootView.findViewById(R.id.tv_tf_error);
        cloudNoteContentText = rootView.findViewById(R.id.tv_cloud_note_content);
        cloudNoteTitleText = rootView.findViewById(R.id.tv_cloud_note_title);
        cloudBuyButton = rootView.findViewById(R.id.btn_cloud_buy);
        cloudIntroText = rootView.findViewById(R.id.tv_cloud_introduction);
    }

    public static BatteryReplayFragment newInstance(String deviceId) {
        BatteryReplayFragment fragment = new BatteryReplayFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideEmptyStates() {
        // The early return applies until both a mode is set and the views are bound. After that,
        // all four panels are hidden whatever the mode is.
        if (uiMode == null || tfEmptyGroup == null || tfNotLanGroup == null || cloudNotJoinGroup == null || cloudEmptyGroup == null) {
            return;
        }
        tfEmptyGroup.setVisibility(View.GONE);
        tfNotLanGroup.setVisibility(View.GONE);
        cloudEmptyGroup.setVisibility(View.GONE);
        cloudNotJoinGroup.setVisibility(View.GONE);
    }

    @Override
    public void onZoomChanged(float value) {
        // Only positive values seek; 0 or a negative value leaves the position unchanged.
        if (player != null && value > 0) {
            player.seekTo(value);
        }
    }

    @Override
    public void setGroup(GroupListBean.GroupInfo k) {
        if (player != null) {
            player.showGroupInfo(k);
        }
    }

    @Override
    public void setUiMode(RECORD_UI_MODE mode) {
        this.uiMode = mode;
        hideEmptyStates();
    }

    @Override
    public void stopPlayback() {
        player.exitFullScreen();
    }

    @Override
    public CustomMedia getMedia() {
        return player.getVideoView().getCustomMedia();
    }

    @Override
    public void setDate(Calendar calendar) {
        player.pausePlayer();
    }

    @Override
    public void setController(BatteryPlayCallback controller) {
        // This stores the callback in playCallback, which addPlayer uses, rather than in the
        // inherited controller field.
        this.playCallback = controller;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
        initApi();
        addPlayer();
        bindListeners();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (BatteryPlayActivity) context;
        // The activity reference is assigned on the line above, so the title view lookup can use
        // it.
        initDateViews();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_lan_refresh:
                // Posts true to the "KEY_CALENDAR" live data for observers to refresh the date
                // list.
                FunctionDataHelper.getInstance().getBusLiveData("KEY_CALENDAR", boolean.class).postValue(true);
                break;
            case R.id.btn_cloud_join:
                // The activity is finished first, and the join request is then handed off as a
                // CloudEvent on the default bus.
                activity.finish();
                EventBus.getDefault().post(new CloudEvent(2, CloudEventConstants.JOIN_CLOUD));
                break;
            case R.id.tv_cloud_introduction:
                Intent intent = new Intent(activity, CloudAboutActivity.class);
                intent.putExtra("type", 0);
                activity.startActivity(intent);
                break;
            case R.id.btn_cloud_buy:
                Intent intent2 = new Intent(activity, CloudPlanBuyActivity.class);
                intent2.putExtra("type", 0);
                startActivity(intent2);
                break;
            case R.id.ll_middle_date:
                // recordDates is copied into an ArrayList because putStringArrayListExtra takes
                // that type; null passes through as null. The result returns under request code
                // 10.
                Intent intent1 = new Intent(activity, CalendarActivity.class);
                intent1.putExtra("type", cloudType == 2 ? 0 : 1);
                intent1.putExtra("tzName", camera.getTimeConfig().getTzName());
                intent1.putExtra("keepDays", keepDays);
                intent1.putStringArrayListExtra("recordDates", recordDates == null ? null : new ArrayList<>(recordDates));
                startActivityForResult(intent1, 10);
                break;
        }
    }

    @Override
    public void onConnectFail(String str, int i) {
        // Only code -1 dismisses the "LOADING" dialog; other failure codes leave it showing.
        if (i == -1) {
            loadingDialog.dismiss("LOADING", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_replay, null);
        bindViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopPlaybackAsync();
        }
        player = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing player is touched. It releases its resources, is marked to start again,
        // and shows its cover image with the play icons reset.
        if (player != null && player.isPlaying()) {
            player.releaseResources();
            player.setPendingStart(true);
            player.resetPlayIcons();
            player.showCoverImage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // By resume time the views are bound, so the panels get hidden once setUiMode has supplied
        // a mode.
        hideEmptyStates();
    }

    @Override
    public void onTimeChange(long j) {
        // Milliseconds are truncated to seconds. For example, 12345 ms gives 12, and a later 12900
        // ms is still 12, so nothing changes; 13001 ms gives 13 and sets timeChanged.
        int i = (int) (j / 1000);
        if (currentSecond != i) {
            currentSecond = i;
            timeChanged = true;
        }
    }

    @Override
    public int getPlayMode() {
        // Always reports play mode 0, and isLoading always reports false.
        return 0;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onConnectSuccess(String str, int i) {
    }

    @Override
    public void onStateChanged(int i) {
    }
}
