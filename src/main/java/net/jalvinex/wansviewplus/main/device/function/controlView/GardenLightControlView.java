/*
 * Controls a camera floodlight with an on/off toggle, a brightness slider, and shortcuts to the
 * motion-light and timing-light settings. setup makes sure camera.floodlightConfig is non-null,
 * and refreshView draws every control from that config. User changes go out through setFloodlight,
 * whose success writes toggle and brightness back into the same config and redraws. A background
 * chain started from pause or onPause fetches the config from the camera's gateway roughly every
 * two seconds and stores each non-null result. resume and onStop dispose that chain.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DetectiveLightSettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.TimingLightSettingActivity;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.AutoPolicy;
import net.jalvinex.wansviewplus.support.core.bean.FloodLightConfig;
import net.jalvinex.wansviewplus.support.core.bean.FloodLightTimePolicies;
import net.jalvinex.wansviewplus.support.customview.CheckableImageView;
import net.jalvinex.wansviewplus.support.customview.GradientSlider.GradientSlider;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.tools.Logger;

import org.json.JSONException;

/**
 * Implements CheckListener so lightToggle reports taps to onCheckedChanged.
 */
public class GardenLightControlView extends AbstractControlView implements CheckableImageView.CheckListener {
    private DeviceApi floodlightApi;
    /**
     * Handle of the polling chain. Null means no chain is running, which is what pause and onPause
     * test before starting one.
     */
    private Disposable subscription;
    private TextView brightnessText;
    private TextView lightText;
    private TextView pirText;
    private TextView timingText;
    private CheckableImageView lightToggle;
    private ImageView pirIcon;
    private ImageView timingIcon;
    private GradientSlider brightnessSlider;


    public GardenLightControlView(Context context) {
        super(context);
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_light_control);
    }

    @Override
    public void setup() {
        floodlightApi = new DeviceApi(getContext());
        if (camera.floodlightConfig == null) {
            // default config until the device reports its own
            FloodLightTimePolicies timePolicies1 = new FloodLightTimePolicies(1, 0, "on", "000000", "235900", Arrays.asList(1, 2, 3, 4, 5, 6, 7));
            // The two time policies are built with identical values except their first argument, 1
            // and 2, each listing all seven weekday numbers.
            FloodLightTimePolicies timePolicies2 = new FloodLightTimePolicies(2, 0, "on", "000000", "235900", Arrays.asList(1, 2, 3, 4, 5, 6, 7));
            AutoPolicy autoPolicy = new AutoPolicy(0, 60, Collections.singletonList("action-detect"));
            camera.floodlightConfig = new FloodLightConfig("off", 20, autoPolicy, Arrays.asList(timePolicies1, timePolicies2));
        }
        refreshView(camera.floodlightConfig);
    }

    @Override
    void bindViews(View view) {
        lightToggle = view.findViewById(R.id.func_light_image);
        brightnessSlider = view.findViewById(R.id.slider_brightness);
        lightText = view.findViewById(R.id.func_light_text);
        pirText = view.findViewById(R.id.func_pir_text);
        timingText = view.findViewById(R.id.func_timing_text);
        brightnessText = view.findViewById(R.id.text_brightness);
        pirIcon = view.findViewById(R.id.func_pir_image);
        timingIcon = view.findViewById(R.id.func_timing_image);
        // Toggle taps go to onCheckedChanged, while the icons open the settings screens.
        lightToggle.setCheckListener(this);
        pirIcon.setOnClickListener(this::openDetectiveSetting);
        timingIcon.setOnClickListener(this::openTimingSetting);
        // Dragging the slider only updates the label. The request waits for onStopTrackingTouch,
        // so one drag sends one request.
        brightnessSlider.addOnChangeListener(this::onBrightnessChanged);
        brightnessSlider.addOnSliderTouchListener(new GradientSlider.TouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull GradientSlider slider) {

            }

            @Override
            public void onStopTrackingTouch(@NonNull GradientSlider slider) {
                // Releasing the slider always requests the light on, with the current slider
                // value, and only while the camera is online.
                if (isCameraOnline()) {
                    setFloodlight(true);
                }
            }
        });
    }

    private void refreshView(FloodLightConfig config) {
        // Shared cameras hide both setting icons and their labels, even when config is null.
        pirIcon.setVisibility(camera.isShare() ? View.GONE : View.VISIBLE);
        timingIcon.setVisibility(camera.isShare() ? View.GONE : View.VISIBLE);
        pirText.setVisibility(camera.isShare() ? View.GONE : View.VISIBLE);
        timingText.setVisibility(camera.isShare() ? View.GONE : View.VISIBLE);
        if (config != null) {
            // Setting the check without a callback keeps redraws, including poll results, from
            // firing onCheckedChanged and sending a request back to the device.
            lightToggle.setCheckedWithoutCallback(config.isToggle());
            lightText.setText(config.isToggle()
                    ? getResources().getString(R.string.play_lightmode_open)
                    : getResources().getString(R.string.play_lightmode_close));
            if (!camera.isShare()) {
                pirIcon.setImageResource(config.isAutoPolicyEnable() ? R.mipmap.ic_pir_light_on : R.mipmap.ic_pir_light_off);
                timingIcon.setImageResource(config.isTimePolicyEnable() ? R.mipmap.ic_timing_light_on : R.mipmap.ic_timing_light_off);
            }
            // With brightness control, the thumb is shown, the slider is enabled only while the
            // light is on, and it reflects the configured brightness. Without it, the thumb is
            // hidden and both slider and label are fixed at 100, whatever the config holds.
            if (camera.capability.isSupportFloodlightBrightCtrl()) {
                brightnessSlider.setThumbVisible(true);
                brightnessSlider.setEnabled(config.isToggle());
                brightnessSlider.setValue(config.getBrightness());
                brightnessText.setText(String.format(getResources().getString(R.string.play_brightness), config.getBrightness()));
            } else {
                brightnessSlider.setThumbVisible(false);
                brightnessSlider.setValue(100);
                brightnessText.setText(String.format(getResources().getString(R.string.play_brightness), 100));
            }
        }
    }

    private void openDetectiveSetting(View v) {
        DetectiveLightSettingActivity.start(getContext(), camera.deviceId);
    }

    private void openTimingSetting(View v) {
        TimingLightSettingActivity.start(getContext(), camera.deviceId);
    }

    /**
     * Only user moves update the label, because refreshView sets the text itself after a
     * programmatic setValue.
     */
    private void onBrightnessChanged(GradientSlider slider, float value, boolean fromUser) {
        if (fromUser) {
            // The float is truncated for display: 47.8 shows as 47.
            brightnessText.setText(String.format(getResources().getString(R.string.play_brightness), (int) value));
        }
    }

    /**
     * Runs on an io thread inside the polling chain. The Integer is the value emitted by
     * Observable.just(1). A JSONException becomes an error that retryWhen answers by retrying two
     * seconds later.
     */
    private FloodLightConfig loadConfig(Integer i) throws JSONException {
        return floodlightApi.getFloodlightConfig(camera.getGatewayUrl(), camera.deviceId);
    }

    /**
     * Null results are ignored, so the last known config stays on screen.
     */
    private void onConfigLoaded(FloodLightConfig config) {
        if (config != null) {
            camera.floodlightConfig = config;
            refreshView(config);
        }
    }

    /**
     * Starts polling. retryWhen resubscribes two seconds after any error, and repeatWhen
     * resubscribes two seconds after each success, so the chain runs until it is disposed.
     */
    @Override
    public void pause() {
        super.pause();
        // The null check keeps repeated pause calls from starting a second polling chain.
        if (subscription == null) {
            // poll the floodlight config every two seconds, retrying after errors
            subscription = Observable.just(1)
                    .map(this::loadConfig)
                    .retryWhen(errors -> errors
                            .flatMap(throwable -> Observable.timer(2, TimeUnit.SECONDS)))
                    .repeatWhen(completions -> completions.delay(2, TimeUnit.SECONDS))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onConfigLoaded);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts a similar chain, but only when the inherited paused flag is set and no chain is
        // running. reloadConfig and onConfigReloaded do the same work as loadConfig and
        // onConfigLoaded.
        if (subscription == null && paused) {
            subscription = Observable.just(1)
                    .map(this::reloadConfig)
                    .retryWhen(errors -> errors
                            .flatMap(throwable -> Observable.timer(2, TimeUnit.SECONDS)))
                    .repeatWhen(completions -> completions.delay(2, TimeUnit.SECONDS))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onConfigReloaded);
        }
    }

    @Override
    public void onDestroy() {
        // Replaces camera with the device cache's entry for the same deviceId. If that entry has
        // no config, it gets the setup defaults except brightness 1 instead of 20, and is then
        // redrawn.
        camera = MainApplication.getInstance().getDeviceCache().get(camera.deviceId);
        if (camera.floodlightConfig == null) {
            FloodLightTimePolicies timePolicies1 = new FloodLightTimePolicies(1, 0, "on", "000000", "235900", Arrays.asList(1, 2, 3, 4, 5, 6, 7));
            FloodLightTimePolicies timePolicies2 = new FloodLightTimePolicies(2, 0, "on", "000000", "235900", Arrays.asList(1, 2, 3, 4, 5, 6, 7));
            AutoPolicy autoPolicy = new AutoPolicy(0, 60, Collections.singletonList("action-detect"));
            camera.floodlightConfig = new FloodLightConfig("off", 1, autoPolicy, Arrays.asList(timePolicies1, timePolicies2));
        }
        refreshView(camera.floodlightConfig);
    }

    @Override
    public void onStop() {
        // Clearing the field lets the next pause or onPause begin polling again.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Stopping polling on resume and clearing the handle lets a later pause start a new chain.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    private void onConfigReloaded(FloodLightConfig config) {
        if (config != null) {
            camera.floodlightConfig = config;
            refreshView(config);
        }
    }

    private FloodLightConfig reloadConfig(Integer i) throws JSONException {
        return floodlightApi.getFloodlightConfig(camera.getGatewayUrl(), camera.deviceId);
    }

    /**
     * Sends the requested state with the slider value truncated to an int, while the loading
     * dialog is shown under the "LOADING" key.
     */
    private void setFloodlight(final boolean enable) {
        LoadingDialog.getInstance().show("LOADING", getContext());
        floodlightApi.setFloodlightState(camera.deviceId, enable, (int) brightnessSlider.getValue(), new ResultCallback<Object>() {
            @Override
            public void onFail(int code, String error) {
                // On failure only the dialog closes. The stored config is untouched, so the next
                // redraw or poll shows the device's last known state.
                LoadingDialog.getInstance().dismiss("LOADING", 0);
            }

            @Override
            public void onSuccess(Object o) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                // Writes into camera.floodlightConfig, which setup makes non-null. The redraw then
                // enables or disables the slider to match the new toggle.
                camera.floodlightConfig.setToggle(enable);
                camera.floodlightConfig.setBrightness((int) brightnessSlider.getValue());
                refreshView(camera.floodlightConfig);
                Logger.d("GardenLightControlView", camera.floodlightConfig);
            }
        });
    }

    @Override
    public void onCheckedChanged(AppCompatImageView v, boolean isChecked) {
        // Only the light toggle acts. Taps while the camera is offline send no request.
        switch (v.getId()) {
            case R.id.func_light_image:
                if (isCameraOnline()) {
                    setFloodlight(isChecked);
                }
                break;
            default:
                break;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.view_garden_light_control;
    }
}
