/*
 * Lets the user edit two floodlight timing periods for one cached camera and saves them to the
 * device when leaving the screen. initData deep-copies the camera's floodlight config, so every
 * edit goes to that copy. The time pickers, week-day dialogs and switches each write into the
 * policy whose number is 1 or 2, then call refreshPeriodViews to redraw both periods from the
 * copy. Pressing back sends the copy through DeviceApi, and the cached camera takes the copy only
 * if the call succeeds. refreshPeriodViews touches the views bound in initView, so initView has to
 * run before initData.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.jalvinex.base.common.ObjectCopier;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.FloodLightConfig;
import net.jalvinex.wansviewplus.support.core.bean.FloodLightTimePolicies;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.dialog.TimePickerDialog;
import net.jalvinex.wansviewplus.support.customview.dialog.WeekDaysDialog;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

/**
 * Period 1 and period 2 are handled by parallel fields and methods. They differ only in which view
 * they update and which policy number they match.
 */
public class TimingLightSettingActivity extends BaseTittleActivity {

    private SwitchCompat switchPeriodOne;
    private SwitchCompat switchPeriodTwo;

    private LinearLayout layoutPeriodOne;
    private LinearLayout layoutPeriodTwo;

    private RelativeLayout itemStartOne;
    private RelativeLayout itemEndOne;
    private RelativeLayout itemRepeatOne;
    private RelativeLayout itemStartTwo;
    private RelativeLayout itemEndTwo;
    private RelativeLayout itemRepeatTwo;

    private TextView startTimeOne;
    private TextView endTimeOne;
    private TextView repeatTimeOne;
    private TextView startTimeTwo;
    private TextView endTimeTwo;
    private TextView repeatTimeTwo;

    /**
     * Pickers are created lazily on the first tap and then reused. Each one's listener is bound to
     * a fixed policy number when it is created.
     */
    private TimePickerDialog startPickerOne;
    private TimePickerDialog startPickerTwo;
    private TimePickerDialog endPickerOne;
    private TimePickerDialog endPickerTwo;

    /**
     * Built in initData from the week days the loaded policies already have. They stay null if no
     * policy with that number exists.
     */
    private WeekDaysDialog repeatDialogOne;
    private WeekDaysDialog repeatDialogTwo;

    private DeviceApi cameraApi;
    private Camera camera;
    private String deviceId;
    /**
     * Deep copy of the cached camera's config that this screen edits. Null when the device or its
     * config is not cached, and then no period is filled in.
     */
    private FloodLightConfig floodLightConfig;

    /**
     * The id passed here is read back in initData under the same "deviceId" key and used to look
     * up the camera in the device cache.
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, TimingLightSettingActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected int setBackgroundColor() {
        return new ContextWrapper(this).getColor(R.color.blue_light);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timing_light_setting;
    }

    @Override
    protected void initData() {
        // Created before the intent is read, so saveConfig can use it even if no camera is found.
        cameraApi = new DeviceApi(this);
        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("deviceId");
            camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (camera != null && camera.floodlightConfig != null) {
                // Copied so that edits which are never saved, or whose save fails, leave the
                // cached camera's config unchanged.
                floodLightConfig = (FloodLightConfig) ObjectCopier.deepCopy(camera.floodlightConfig);
            }
        }
        if (floodLightConfig != null) {
            // An empty or missing policy list is replaced with two policies, numbered 1 and 2,
            // each from 000000 to 235959 on days 1 through 7. This lets both periods be shown and
            // edited.
            if (floodLightConfig.getTimePolicies() == null || floodLightConfig.getTimePolicies().size() == 0) {
                FloodLightTimePolicies timeOne = new FloodLightTimePolicies(
                        1, 0, "on", "000000", "235959",
                        Arrays.asList(1, 2, 3, 4, 5, 6, 7));
                FloodLightTimePolicies timeTwo = new FloodLightTimePolicies(
                        2, 1, "on", "000000", "235959",
                        Arrays.asList(1, 2, 3, 4, 5, 6, 7));
                List<FloodLightTimePolicies> timePolicies = new ArrayList<>();
                timePolicies.add(timeOne);
                timePolicies.add(timeTwo);
                floodLightConfig.setTimePolicies(timePolicies);
            }
            // Only policies numbered 1 or 2 get a repeat dialog. Any other number is ignored here
            // and in every handler below.
            for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
                if (tp.getNo() == 1) {
                    repeatDialogOne = new WeekDaysDialog(this, tp.getWeekDays());
                }
                if (tp.getNo() == 2) {
                    repeatDialogTwo = new WeekDaysDialog(this, tp.getWeekDays());
                }
            }
            // Sets the switches before initListener attaches their listeners, so this first fill
            // does not loop back into updatePeriodOneEnable or updatePeriodTwoEnable.
            refreshPeriodViews(floodLightConfig);
        }
    }

    @Override
    protected void initListener() {
        itemStartOne.setOnClickListener(this);
        itemEndOne.setOnClickListener(this);
        itemRepeatOne.setOnClickListener(this);
        itemStartTwo.setOnClickListener(this);
        itemEndTwo.setOnClickListener(this);
        itemRepeatTwo.setOnClickListener(this);

        // The listeners fire on user taps and also when refreshPeriodViews calls setChecked with a
        // different value. That second call changes nothing, because the policy already holds that
        // state.
        switchPeriodOne.setOnCheckedChangeListener((buttonView, isChecked) -> updatePeriodOneEnable(buttonView, isChecked));
        switchPeriodTwo.setOnCheckedChangeListener((buttonView, isChecked) -> updatePeriodTwoEnable(buttonView, isChecked));

        if (repeatDialogOne != null) {
            // Guarded because the dialogs exist only when initData found a config with matching
            // policies. This relies on initData running before this method.
            repeatDialogOne.setOnWeekDaysSelectedListener(repeatDays -> setPeriodOneWeekDays(repeatDays));
        }
        if (repeatDialogTwo != null) {
            repeatDialogTwo.setOnWeekDaysSelectedListener(repeatDays -> setPeriodTwoWeekDays(repeatDays));
        }
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.set_timing_light));
        getToolbar().setLeftImg(R.mipmap.ic_back);

        switchPeriodOne = (SwitchCompat) findViewById(R.id.sc_time_period_one);
        switchPeriodTwo = (SwitchCompat) findViewById(R.id.sc_time_period_two);

        layoutPeriodOne = (LinearLayout) findViewById(R.id.layout_time_period_one);
        layoutPeriodTwo = (LinearLayout) findViewById(R.id.layout_time_period_two);

        itemStartOne = (RelativeLayout) findViewById(R.id.item_start_one);
        itemEndOne = (RelativeLayout) findViewById(R.id.item_end_one);
        itemRepeatOne = (RelativeLayout) findViewById(R.id.item_repeat_one);
        itemStartTwo = (RelativeLayout) findViewById(R.id.item_start_two);
        itemEndTwo = (RelativeLayout) findViewById(R.id.item_end_two);
        itemRepeatTwo = (RelativeLayout) findViewById(R.id.item_repeat_two);

        startTimeOne = (TextView) findViewById(R.id.tv_start_time_one);
        endTimeOne = (TextView) findViewById(R.id.tv_end_time_one);
        repeatTimeOne = (TextView) findViewById(R.id.tv_repeat_time_one);
        startTimeTwo = (TextView) findViewById(R.id.tv_start_time_two);
        endTimeTwo = (TextView) findViewById(R.id.tv_end_time_two);
        repeatTimeTwo = (TextView) findViewById(R.id.tv_repeat_time_two);
    }

    @Override
    public void onBackPressed() {
        saveConfig();
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.item_start_one:
                // The field may still be null here. The helper then creates the picker and stores
                // it back into the field for this number.
                showStartTimePicker(startPickerOne, 1);
                break;
            case R.id.item_end_one:
                showEndTimePicker(endPickerOne, 1);
                break;
            case R.id.item_repeat_one:
                if (repeatDialogOne != null && !repeatDialogOne.isShowing()) {
                    repeatDialogOne.show();
                }
                break;
            case R.id.item_start_two:
                showStartTimePicker(startPickerTwo, 2);
                break;
            case R.id.item_end_two:
                showEndTimePicker(endPickerTwo, 2);
                break;
            case R.id.item_repeat_two:
                if (repeatDialogTwo != null && !repeatDialogTwo.isShowing()) {
                    repeatDialogTwo.show();
                }
                break;
        }
    }

    /**
     * Shows nothing unless a config with a policy list is loaded. The picker opens on the policy's
     * stored start hour and minute, and the seconds are dropped. For example, "083000" opens at 8
     * and 30. If the policy is missing or its start time is empty, "000000" is used, which opens
     * at 0 and 0.
     */
    private void showStartTimePicker(TimePickerDialog pickerDialog, int no) {
        if (floodLightConfig != null && floodLightConfig.getTimePolicies() != null) {
            // Assigning the parameter does not change the field. So the new dialog is stored
            // explicitly by number, and any number other than 1 goes into the period-two field.
            if (pickerDialog == null) {
                pickerDialog = new TimePickerDialog(this);
                pickerDialog.setOnTimeSelectedListener(time -> {
                    updateStartTime(no, time);
                });
                if (no == 1) {
                    startPickerOne = pickerDialog;
                } else {
                    startPickerTwo = pickerDialog;
                }
            }
            if (floodLightConfig != null && floodLightConfig.getTimePolicies() != null) {
                String defStartTime = "000000";
                for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
                    if (tp.getNo() == no) {
                        if (!TextUtils.isEmpty(tp.getStartTime())) {
                            defStartTime = tp.getStartTime();
                        }
                        break;
                    }
                }
                // Assumes the stored time has at least four leading digits in HHmmss form. The
                // hour comes from characters 0–1 and the minute from characters 2–3.
                pickerDialog.setTime(Integer.parseInt(defStartTime.substring(0, 2)),
                        Integer.parseInt(defStartTime.substring(2, 4)));
                if (!pickerDialog.isShowing()) {
                    pickerDialog.show();
                }
            }
        }
    }


    /**
     * Works the same way as showStartTimePicker but reads and writes the end time, caching into
     * endPickerOne or endPickerTwo.
     */
    private void showEndTimePicker(TimePickerDialog pickerDialog, int no) {
        if (floodLightConfig != null && floodLightConfig.getTimePolicies() != null) {
            if (pickerDialog == null) {
                pickerDialog = new TimePickerDialog(this);
                pickerDialog.setOnTimeSelectedListener(time -> {
                    updateEndTime(no, time);
                });
                if (no == 1) {
                    endPickerOne = pickerDialog;
                } else {
                    endPickerTwo = pickerDialog;
                }
            }
            if (floodLightConfig != null && floodLightConfig.getTimePolicies() != null) {
                String defEndTime = "000000";
                for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
                    if (tp.getNo() == no) {
                        if (!TextUtils.isEmpty(tp.getEndTime())) {
                            defEndTime = tp.getEndTime();
                        }
                        break;
                    }
                }
                pickerDialog.setTime(Integer.parseInt(defEndTime.substring(0, 2)),
                        Integer.parseInt(defEndTime.substring(2, 4)));
                if (!pickerDialog.isShowing()) {
                    pickerDialog.show();
                }
            }
        }

    }

    /*修改开始时间*/
    private void updateStartTime(int no, String time) {
        // Reached only through a picker, and pickers open only when the config and its policy list
        // are non-null. The string from the picker is stored unchanged, and only the first policy
        // with this number is changed.
        for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
            if (tp.getNo() == no) {
                tp.setStartTime(time);
                break;
            }
        }
        refreshPeriodViews(floodLightConfig);
    }

    /*修改结束时间*/
    private void updateEndTime(int no, String time) {
        // Same route and preconditions as updateStartTime, but for the end time.
        for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
            if (tp.getNo() == no) {
                tp.setEndTime(time);
                break;
            }
        }
        refreshPeriodViews(floodLightConfig);
    }

    /**
     * Stores the list from the dialog as given. refreshPeriodViews later sorts that same list in
     * place.
     */
    private void setPeriodOneWeekDays(List<Integer> weekDays) {
        if (floodLightConfig.getTimePolicies() != null) {
            for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
                if (tp.getNo() == 1) {
                    tp.setWeekDays(weekDays);
                    break;
                }
            }
        }
        refreshPeriodViews(floodLightConfig);
    }


    private void setPeriodTwoWeekDays(List<Integer> weekDays) {
        if (floodLightConfig.getTimePolicies() != null) {
            for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
                if (tp.getNo() == 2) {
                    tp.setWeekDays(weekDays);
                    break;
                }
            }
        }
        refreshPeriodViews(floodLightConfig);
    }


    /**
     * The switch state becomes 1 or 0 on the period-one policy. The redraw then shows or hides
     * that period's detail layout.
     */
    private void updatePeriodOneEnable(CompoundButton buttonView, boolean isChecked) {
        if (floodLightConfig.getTimePolicies() != null) {
            for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
                if (tp.getNo() == 1) {
                    tp.setEnable(isChecked ? 1 : 0);
                    break;
                }
            }
        }
        refreshPeriodViews(floodLightConfig);
    }

    /**
     * Same as updatePeriodOneEnable, for the policy numbered 2.
     */
    private void updatePeriodTwoEnable(CompoundButton buttonView, boolean isChecked) {
        if (floodLightConfig.getTimePolicies() != null) {
            for (FloodLightTimePolicies tp : floodLightConfig.getTimePolicies()) {
                if (tp.getNo() == 2) {
                    tp.setEnable(isChecked ? 1 : 0);
                    break;
                }
            }
        }
        refreshPeriodViews(floodLightConfig);
    }

    /**
     * Redraws both periods from the given config. A period whose number is missing from the list
     * keeps whatever the views already show.
     */
    private void refreshPeriodViews(FloodLightConfig config) {
        List<FloodLightTimePolicies> timePolicies = config.getTimePolicies();
        if (timePolicies != null && timePolicies.size() > 0) {
            for (int i = 0; i < timePolicies.size(); i++) {
                FloodLightTimePolicies timePolicy = timePolicies.get(i);
                if (timePolicy.getNo() == 1) {
                    // An enable value other than 1 counts as off, unchecks the switch and
                    // collapses the detail rows with GONE.
                    switchPeriodOne.setChecked(timePolicy.getEnable() == 1 ? true : false);
                    layoutPeriodOne.setVisibility(timePolicy.getEnable() == 1 ? View.VISIBLE : View.GONE);

                    // Only a six-character HHmmss value with no colon is reformatted. The seconds
                    // are cut and a colon is put after the hour, so "235959" becomes "23:59".
                    // Anything else shows "00:00".
                    if (!TextUtils.isEmpty(timePolicy.getStartTime()) && timePolicy.getStartTime().length() == 6 && !timePolicy.getStartTime().contains(":")) {
                        StringBuilder sb = new StringBuilder(timePolicy.getStartTime().substring(0, timePolicy.getStartTime().length() - 2));
                        startTimeOne.setText(sb.insert(2, ":"));
                    } else {
                        startTimeOne.setText("00:00");
                    }
                    if (!TextUtils.isEmpty(timePolicy.getEndTime()) && timePolicy.getEndTime().length() == 6 && !timePolicy.getEndTime().contains(":")) {
                        StringBuilder sb = new StringBuilder(timePolicy.getEndTime().substring(0, timePolicy.getEndTime().length() - 2));
                        endTimeOne.setText(sb.insert(2, ":"));
                    } else {
                        endTimeOne.setText("00:00");
                    }

                    // Seven entries are shown as the "every day" text, counted without checking
                    // which days they are. Otherwise the days are sorted in place and each is
                    // looked up at index day − 1 in TimeUtils.weekDays. So days are expected to
                    // run from 1 to 7, and [5, 1] shows the names at indices 0 and 4 in that
                    // order. A null list leaves the previous text in place.
                    if (timePolicy.getWeekDays() != null) {
                        if (timePolicy.getWeekDays().size() == 7) {
                            repeatTimeOne.setText(R.string.set_everyday);
                        } else {
                            Collections.sort(timePolicy.getWeekDays());
                            StringBuilder daysTxt = new StringBuilder();
                            for (Integer day : timePolicy.getWeekDays()) {
                                daysTxt.append(TimeUtils.weekDays[day - 1]).append(" ");
                            }
                            repeatTimeOne.setText(daysTxt.toString());
                        }
                    }
                }
                // Mirrors the period-one branch above, writing into the period-two views.
                if (timePolicy.getNo() == 2) {
                    switchPeriodTwo.setChecked(timePolicy.getEnable() == 1 ? true : false);
                    layoutPeriodTwo.setVisibility(timePolicy.getEnable() == 1 ? View.VISIBLE : View.GONE);

                    if (!TextUtils.isEmpty(timePolicy.getStartTime()) && timePolicy.getStartTime().length() == 6 && !timePolicy.getStartTime().contains(":")) {
                        StringBuilder sb = new StringBuilder(timePolicy.getStartTime().substring(0, timePolicy.getStartTime().length() - 2));
                        startTimeTwo.setText(sb.insert(2, ":"));
                    } else {
                        startTimeTwo.setText("00:00");
                    }
                    if (!TextUtils.isEmpty(timePolicy.getEndTime()) && timePolicy.getEndTime().length() == 6 && !timePolicy.getEndTime().contains(":")) {
                        StringBuilder sb = new StringBuilder(timePolicy.getEndTime().substring(0, timePolicy.getEndTime().length() - 2));
                        endTimeTwo.setText(sb.insert(2, ":"));
                    } else {
                        endTimeTwo.setText("00:00");
                    }

                    if (timePolicy.getWeekDays() != null) {
                        if (timePolicy.getWeekDays().size() == 7) {
                            repeatTimeTwo.setText(R.string.set_everyday);
                        } else {
                            // Sorting changes the policy's own list, so the saved config also
                            // carries the sorted order.
                            Collections.sort(timePolicy.getWeekDays());
                            StringBuilder daysTxt = new StringBuilder();
                            for (Integer day : timePolicy.getWeekDays()) {
                                daysTxt.append(TimeUtils.weekDays[day - 1]).append(" ");
                            }
                            repeatTimeTwo.setText(daysTxt.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Every path ends in finish(). On a request failure the edits are dropped and the cached
     * camera keeps its old config.
     */
    private void saveConfig() {
        if (camera == null || floodLightConfig == null) {
            finish();
        }
        // The "LOADING" tag shown here must match the one passed to dismiss on each exit path
        // below.
        progressDialogManager.show("LOADING", this);
        if (floodLightConfig == null) {
            progressDialogManager.dismiss("LOADING", 0);
            finish();
            return;
        }
        Logger.log(TAG, floodLightConfig.toString());
        // The deep-copied config is sent as a whole, including any default policies that initData
        // created.
        cameraApi.setFloodLightConfig(deviceId, floodLightConfig, new ResultCallback<Object>() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                progressDialogManager.dismiss("LOADING", 0);
                finish();
            }

            @Override
            public void onSuccess(Object object) {
                progressDialogManager.dismiss("LOADING", 0);
                // The cached camera now holds this screen's edited copy, so other screens that
                // read the device cache see the saved periods.
                camera.floodlightConfig = floodLightConfig;
                finish();
            }
        });

    }
}
