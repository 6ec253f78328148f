/*
 * Runs the bottom sheet of camera functions on a playback screen. A three-column grid of entries
 * sits in the host container, and one panel at a time is shown in a content container driven by
 * BottomSheetBehavior. attach stores the camera and media, registers for lifecycle events and
 * builds the FunctionBean list, while setup creates the grid and adapter and hides the sheet. A
 * click on an entry, or openFunction, gets or builds the control view for its tag, tags it and
 * expands the sheet with it. Collapsing the sheet resumes that view and empties the container;
 * views stay cached per tag until the activity is destroyed.
 */
package net.jalvinex.wansviewplus.main.device.function;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.cloud.CloudNavigation;
import net.jalvinex.wansviewplus.main.device.function.callback.OnCloseListener;
import net.jalvinex.wansviewplus.main.device.function.callback.PlaybackControl;
import net.jalvinex.wansviewplus.main.device.function.callback.IndexCallback;
import net.jalvinex.wansviewplus.main.device.function.controlView.AbstractControlView;
import net.jalvinex.wansviewplus.main.device.function.controlView.AngleControlView;
import net.jalvinex.wansviewplus.main.device.function.controlView.DynamicControlView;
import net.jalvinex.wansviewplus.main.device.function.controlView.GardenLightControlView;
import net.jalvinex.wansviewplus.main.device.function.controlView.PtzControlView;
import net.jalvinex.wansviewplus.main.device.function.controlView.TalkModeControlView;
import net.jalvinex.wansviewplus.main.device.function.controlView.VoiceChangeControlView;
import net.jalvinex.wansviewplus.main.device.function.controlView.WhistleControlView;
import net.jalvinex.wansviewplus.main.device.function.controlView.ZoomControlView;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.bean.FunctionBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.tools.ClickThrottle;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

public class FunctionViewController implements LifecycleObserver, View.OnClickListener, OnCloseListener, IndexCallback {

    /**
     * Each activityRef.get() call below expects the activity to still be reachable.
     */
    private final WeakReference<Activity> activityRef;
    private final ArrayList<FunctionBean> functionBeans = new ArrayList<>();
    /**
     * Control views are cached by function tag, so reopening a function reuses the same instance.
     */
    private final ArrayMap<String, AbstractControlView> controlViews = new ArrayMap<>();
    private final ClickThrottle clickThrottle = new ClickThrottle();
    private ViewGroup contentContainer;
    private ViewGroup hostContainer;
    private ViewGroup.LayoutParams contentLayoutParams;
    private BottomSheetBehavior<View> sheetBehavior;

    private FunctionAdapter adapter;
    private Camera camera;
    private CustomMedia media;
    private PlaybackControl talkModeCallback;
    private IndexCallback stateListener;

    public FunctionViewController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }


    /**
     * Returns the cached view for the tag after calling its onDestroy, or builds a new one for a
     * known tag and caches it. A new view is wired with the current camera, media and this
     * controller as close listener. Camera and media are taken at creation time, and setMedia
     * updates cached views later.
     */
    private AbstractControlView createControlView(String tag) {
        AbstractControlView controlView = controlViews.get(tag);
        if (controlView == null) {
            switch (tag) {
                case "TALK_MODE":
                    controlView = new TalkModeControlView(activityRef.get());
                    ((TalkModeControlView) controlView).setTalkModeCallback(this);
                    break;
                case "ZOOM":
                    controlView = new ZoomControlView(activityRef.get());
                    break;
                case "VOICE_CHANGE":
                    controlView = new VoiceChangeControlView(activityRef.get());
                    break;
                case "ALARM_WHISTLE":
                    controlView = new WhistleControlView(activityRef.get());
                    break;
                case "LIGHT_CONTROL":
                    controlView = new GardenLightControlView(activityRef.get());
                    break;
                case "PTZ":
                    controlView = new PtzControlView(activityRef.get());
                    break;
                case "POSITION":
                    controlView = new AngleControlView(activityRef.get());
                    break;
                case "RECORD":
                    // The record panel comes from CloudNavigation and receives the playback
                    // callback, so attach or setTalkModeCallback should run before this tag is
                    // first opened.
                    controlView = CloudNavigation.createRecordControl(activityRef.get(), talkModeCallback);
                    break;
                case "ACTIVE":
                    controlView = new DynamicControlView(activityRef.get());
                    break;
            }
            controlView.setCamera(camera);
            controlView.setMedia(media);
            controlView.setCloseListener(this);
            controlView.setup();
            controlViews.put(tag, controlView);
        } else {
            controlView.onDestroy();
        }
        return controlView;
    }

    /**
     * The panel on display is the first child of the content container, and its view tag is the
     * function tag set in onClick or openFunction; null means nothing is shown.
     */
    private String getCurrentTag() {
        View view = contentContainer.getChildAt(0);
        if (view == null) {
            return null;
        }

        final Object tag = view.getTag();
        if (tag == null) {
            return null;
        }

        return (String) tag;
    }

    /**
     * With a peek height of 0 the collapsed state leaves no panel visible, and the state change
     * then runs the cleanup in sheetCallback.
     */
    private void collapseSheet() {
        if (this.sheetBehavior == null) {
            return;
        }
        if (this.sheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            Logger.d("BottomSheetCallback", "onStateChanged:" + newState);
            // Only the collapsed state does work: the panel that was showing gets resume() and the
            // container is emptied, so the next showContent starts from an empty container. The
            // expanded state is listed but does nothing.
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                case BottomSheetBehavior.STATE_COLLAPSED:
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        final String tag = getCurrentTag();
                        for (Map.Entry<String, AbstractControlView> entry : controlViews.entrySet()) {
                            if (entry.getKey().equals(tag)) {
                                entry.getValue().resume();
                            }
                        }

                        contentContainer.removeAllViews();
                    }
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    private void refreshFunctions() {
        addActiveFunction();
        addFunctions();
    }

    /**
     * Clears camera, media and the cache, so any later createControlView builds new views.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onActivityDestroy() {
        for (AbstractControlView controlView : controlViews.values()) {
            controlView.onStart();
        }
        camera = null;
        media = null;
        controlViews.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onActivityResume() {
        for (AbstractControlView controlView : controlViews.values()) {
            controlView.onPause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onActivityStart() {
        for (AbstractControlView controlView : controlViews.values()) {
            controlView.onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onActivityStop() {
        for (AbstractControlView controlView : controlViews.values()) {
            controlView.onStop();
        }
    }

    /**
     * The layout params are made once, sized to the host container's height at the first show, and
     * then reused, so later size changes of the host are not picked up.
     */
    private void showView(View view) {
        if (contentLayoutParams == null) {
            contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayoutParams.height = hostContainer.getHeight();
        }

        contentContainer.addView(view, contentLayoutParams);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The ACTIVE entry is added first and is always enabled, so it is the first grid cell whether
     * or not a camera is set.
     */
    private void addActiveFunction() {
        FunctionBean bean = new FunctionBean("ACTIVE", R.drawable.selector_entrance_active, activityRef.get().getString(R.string.alert_nav), true);
        functionBeans.add(bean);
    }

    private void addFunctions() {
        if (camera == null) {
            return;
        }
        // True for a camera that is not shared; it gates the POSITION entry below.
        boolean isShare = !camera.isShare();

        // Replay is enabled when cloud replay is not disabled and the camera is either owned or
        // shared with the stored MASTER_CAMERA_HAS_CLOUD flag for its device id set; that flag
        // defaults to false.
        FunctionBean replayFunctionBean = new FunctionBean("RECORD", R.drawable.selector_entrance_record, activityRef.get().getString(R.string.play_tab_Replay), !ApiConfig.isCloudReplayDisabled() && (!camera.isShare() || (camera.isShare() && ((boolean) PreferenceStore.getInstance(activityRef.get(), "ACCOUNT").get("MASTER_CAMERA_HAS_CLOUD" + camera.deviceId, false)))));

        FunctionBean ptzFunctionBean = new FunctionBean("PTZ", R.drawable.selector_entrance_console, activityRef.get().getString(R.string.play_tab_Console), camera.hasPtz());
        FunctionBean positionFunctionBean = new FunctionBean("POSITION", R.drawable.selector_entrance_position, activityRef.get().getString(R.string.play_tab_View), camera.hasPtz() && isShare);
        FunctionBean lightFunctionBean = new FunctionBean("LIGHT_CONTROL", R.drawable.selector_entrance_light_control, activityRef.get().getString(R.string.play_light_control), camera.capability.isSupportFloodlight());
        FunctionBean whistleFunctionBean = new FunctionBean("ALARM_WHISTLE", R.drawable.selector_entrance_whistle, activityRef.get().getString(R.string.play_alarm_whistle), camera.capability.isSupportSiren());
        FunctionBean voiceFunctionBean = new FunctionBean("VOICE_CHANGE", R.drawable.selector_entrance_voice_change, activityRef.get().getString(R.string.play_voice_change), (camera.deviceType == 6 || camera.deviceType == 5));
        FunctionBean zoomFunctionBean = new FunctionBean("ZOOM", R.drawable.selector_entrance_zoom, activityRef.get().getString(R.string.play_zoom), camera.isSupportZoom() || camera.isSupportFocus());
        FunctionBean talkModeFunctionBean = new FunctionBean("TALK_MODE", R.drawable.selector_entrance_talk_mode, activityRef.get().getString(R.string.play_talk_mode), camera.isSupportFullDuplex());
        // Talk mode 1 starts the entry with the tap icon, matching the icon onIndexChanged picks
        // for a non-zero index.
        if (camera.getCurrentTalkMode() == 1) {
            talkModeFunctionBean.setFunctionSrc(R.drawable.selector_entrance_talk_mode_tap);
        }

        // The add order is the grid order after ACTIVE; disabled beans are kept here but dropped
        // by the adapter.
        functionBeans.add(replayFunctionBean);
        functionBeans.add(ptzFunctionBean);
        functionBeans.add(positionFunctionBean);
        functionBeans.add(lightFunctionBean);
        functionBeans.add(whistleFunctionBean);
        functionBeans.add(voiceFunctionBean);
        functionBeans.add(zoomFunctionBean);
        functionBeans.add(talkModeFunctionBean);
    }

    /**
     * Does nothing while no sheet exists or while a panel is already expanded, so a second
     * function cannot replace an open one until the sheet collapses.
     */
    private void showContent(View view) {
        if (sheetBehavior == null) {
            return;
        }

        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            return;
        }

        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        // Deferred with post, so showView runs on a later pass of the UI thread rather than inside
        // this call.
        hostContainer.post(() -> showView(view));
    }

    @Override
    public void onClose() {
        collapseSheet();
    }

    public void setTalkModeCallback(PlaybackControl callback) {
        this.talkModeCallback = callback;
    }

    public void setStateListener(IndexCallback stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Forwards the index to the outer listener, then swaps the TALK_MODE icon and has the adapter
     * rebind that one item. Index 0 gives the normal icon and any other index gives the tap icon.
     * The adapter is created in setup, so setup must run before this is called.
     */
    @Override
    public void onIndexChanged(int index) {
        if (stateListener != null) {
            stateListener.onIndexChanged(index);
        }

        for (FunctionBean bean : functionBeans) {
            if (TextUtils.equals(bean.getTag(), "TALK_MODE")) {
                if (index == 0) {
                    bean.setFunctionSrc(R.drawable.selector_entrance_talk_mode);
                } else {
                    bean.setFunctionSrc(R.drawable.selector_entrance_talk_mode_tap);
                }
                adapter.notifyTagChanged("TALK_MODE");
                break;
            }
        }
    }

    /**
     * Puts a new three-column RecyclerView with 8 dp margins into the host, replacing its
     * children. It then makes the content container a bottom sheet with peek height 0 that starts
     * hidden. The adapter takes a filtered copy of functionBeans at this point, so only beans
     * present now are shown.
     */
    public void setup(ViewGroup hostContainer, ViewGroup contentContainer) {
        this.contentContainer = contentContainer;
        this.hostContainer = hostContainer;

        RecyclerView recyclerView = new RecyclerView(activityRef.get());
        adapter = new FunctionAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(activityRef.get(), 3));
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setListener(this);
        adapter.setItems(functionBeans);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(DisplayUtils.dpToPx(activityRef.get(), 8), DisplayUtils.dpToPx(activityRef.get(), 8), DisplayUtils.dpToPx(activityRef.get(), 8), DisplayUtils.dpToPx(activityRef.get(), 8));
        recyclerView.setLayoutParams(params);
        hostContainer.removeAllViews();
        hostContainer.addView(recyclerView);

        this.sheetBehavior = BottomSheetBehavior.from(this.contentContainer);
        this.sheetBehavior.setFitToContents(true);
        this.sheetBehavior.setPeekHeight(0);
        this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.addBottomSheetCallback(sheetCallback);
    }

    /**
     * Hides the talk mode view and hands createControlView to CloudNavigation as the factory for
     * the record view, so panels built there share this controller's cache.
     */
    public void bindControls(ViewGroup recordView, ViewGroup function_item_talk_mode) {
        function_item_talk_mode.setVisibility(View.GONE);
        CloudNavigation.attachRecordView(recordView, this::createControlView);
    }

    public void attach(Camera device, CustomMedia customMedia, Lifecycle lifecycle, PlaybackControl talkModeCallback) {
        this.camera = device;
        this.media = customMedia;
        lifecycle.addObserver(this);
        setTalkModeCallback(talkModeCallback);

        refreshFunctions();
    }

    @Override
    public void onClick(View v) {
        // A click too close to the previous one is dropped, and markClick records only clicks that
        // get through.
        if (clickThrottle.isFastClick()) {
            return;
        }

        clickThrottle.markClick();
        // This is the function tag that FunctionAdapter set on the item view.
        String tag = (String) v.getTag();
        AbstractControlView controlView = createControlView(tag);
        // Tagging the panel is what lets getCurrentTag find it when the sheet collapses.
        controlView.setTag(tag);
        controlView.pause();
        Logger.d("FunctionViewController", "-------contentView.addView()--v.getTag()--");
        showContent(controlView);
    }

    public void reset() {
        functionBeans.clear();
        refreshFunctions();
    }

    /**
     * Stores media for views built later and pushes it into every cached view.
     */
    public void setMedia(CustomMedia media) {
        this.media = media;
        for (AbstractControlView controlView : controlViews.values()) {
            controlView.setMedia(media);
        }
    }

    /**
     * Follows the same path as a click but without the throttle, for opening a function by tag
     * from code.
     */
    public void openFunction(@FuncTypeDef String tag) {
        AbstractControlView controlView = createControlView(tag);
        controlView.setTag(tag);
        controlView.pause();
        Logger.d("FunctionViewController", "-------contentView.addView()-p-v.getTag()--");
        showContent(controlView);
    }
}
