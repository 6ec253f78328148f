/*
 * Drives the siren panel of a camera control screen: a whistle toggle and an auto-policy toggle,
 * both backed by the camera's SirenConfig. setup creates the DeviceApi and draws both toggles from
 * camera.sirenConfig. A click sends the change to the device behind a shared loading dialog, and
 * the panel is redrawn only after the device accepts it. While the view is paused, an RxJava chain
 * reads the siren config from the device every two seconds on an io thread and redraws on the main
 * thread; resume and onStop dispose that chain. The config field is loaded by getWhistleStatus, so
 * that method must run before getPirStatus.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.SirenConfig;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

import org.json.JSONException;

public class WhistleControlView extends AbstractControlView{
    private LinearLayout whistlePirLayout;
    private ImageView whistleImage,whistlePirImage;
    private TextView whistleText,whistlePirText;
    private LottieAnimationView animationView;
    private LoadingDialog dialogManager;
    /**
     * One tag is shared by both toggles, so a click made while a request is pending reuses the
     * dialog that is already showing instead of opening a second one.
     */
    private final String dialogTag = "SHOW_DIALOG";
    private DeviceApi deviceApi;
    /**
     * Working copy loaded from camera.sirenConfig by getWhistleStatus; it is written back to
     * camera.sirenConfig only after a successful request.
     */
    private SirenConfig config;
    /**
     * Non-null only while polling runs; it is set back to null on dispose so the next pause can
     * start a new chain.
     */
    private Disposable pollingSubscription;

    public WhistleControlView(Context context) {
        super(context);
        this.dialogManager = LoadingDialog.getInstance();
    }

    /**
     * 获取当前状态
     */
    private int getPirStatus() {
        // Returns 1 only when an auto policy exists and its enable flag is exactly "1"; any other
        // value, including null, gives 0. It reads config without loading it, so getWhistleStatus
        // must have run first, as it does in setup.
        return (config.getAutoPolicy()!=null && TextUtils.equals(config.getAutoPolicy().getEnable(), "1"))?1:0;
    }

    private boolean getWhistleStatus() {
        // When the camera has no config, a default is built with toggle "off" and a disabled
        // policy whose single source is "action-detect"; this default stays local until a set
        // request succeeds.
        config = camera.sirenConfig;
        if (config == null) {
            List<String> src = new ArrayList<>();
            src.add("action-detect");
            config = new SirenConfig("off", new SirenConfig.AutoPolicy("0", src));
        }

        if (config.getAutoPolicy() == null) {
            List<String> src = new ArrayList<>();
            src.add("action-detect");
            config.setAutoPolicy(new SirenConfig.AutoPolicy("0", src));
        }

        // True only for the exact string "on".
        return config.getToggle().equals("on");
    }

    private void setAnimation(boolean show){
        if(show){
            animationView.playAnimation();
        }else{
            animationView.cancelAnimation();
            // Cancelling leaves the animation on whatever frame it stopped at; resetting progress
            // to 0 shows the first frame as the idle state.
            animationView.setProgress(0);
        }
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_alarm_whistle);
    }

    @Override
    public void setup() {
        deviceApi = new DeviceApi(contextRef.get());
        // getWhistleStatus runs first because it loads config, which getPirStatus then reads.
        updateWhistleView(getWhistleStatus());
        updatePirView(getPirStatus());
    }

    @Override
    void bindViews(View view) {
        whistlePirLayout = (LinearLayout) view.findViewById(R.id.layout_whistle_pir);
        whistleImage = (ImageView) view.findViewById(R.id.iv_whistle_image);
        whistlePirImage = (ImageView) view.findViewById(R.id.iv_whistle_pir_image);
        whistleText = (TextView) view.findViewById(R.id.tv_whistle_text);
        whistlePirText = (TextView) view.findViewById(R.id.tv_whistle_pir_text);
        animationView = (LottieAnimationView) view.findViewById(R.id.lav_animation);
        this.whistleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current state again from camera.sirenConfig and requests the opposite.
                boolean isOn = !getWhistleStatus();
                setWhistleEnabled(isOn);
            }
        });
        this.whistlePirImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPirStatus only returns 0 or 1, so each click flips the policy.
                int pirStatus = getPirStatus();
                if(pirStatus == 1){
                    setPirEnabled(false);
                }else if (pirStatus == 0){
                    setPirEnabled(true);
                }
            }
        });
    }

    private void setPirEnabled(boolean isOn) {
        // The loading dialog is shown unless one under the same tag is already showing.
        if (dialogManager.getDialog(dialogTag) == null || !dialogManager.getDialog(dialogTag).isShowing()) {
            dialogManager.show(dialogTag, contextRef.get());
        }
        // The flag is changed before the request because the whole config is sent. onFail restores
        // the opposite value, which is the previous one, since the click handler always requests a
        // flip.
        config.getAutoPolicy().setEnable(isOn?"1":"0");
        deviceApi.setSirenConfig(camera.deviceId, config, new ResultCallback<Object>() {
            @Override
            public void onFail(int status, String reason) {
                dialogManager.dismiss(dialogTag, 1);
                config.getAutoPolicy().setEnable(isOn ? "0" : "1");
                ToastUtils.show(reason);
            }

            @Override
            public void onSuccess(Object o) {
                dialogManager.dismiss(dialogTag, 1);
                // Only at this point does the edited config become the camera's shared siren
                // state.
                camera.sirenConfig = config;
                updatePirView(isOn?1:0);
            }
        });
    }

    private void setWhistleEnabled(boolean isOn) {

            if (dialogManager.getDialog(dialogTag) == null || !dialogManager.getDialog(dialogTag).isShowing()) {
                dialogManager.show(dialogTag, contextRef.get());
            }
            // Unlike the policy path, config is not touched until the device confirms, so a
            // failure needs no rollback.
            deviceApi.setSirenToggle(camera.deviceId, isOn, new ResultCallback<Object>() {
                @Override
                public void onFail(int status, String reason) {
                    dialogManager.dismiss(dialogTag, 1);
                    ToastUtils.show(reason);
                }

                @Override
                public void onSuccess(Object o) {
                    dialogManager.dismiss(dialogTag, 1);
                    config.setToggle(isOn ? "on" : "off");
                    camera.sirenConfig = config;

                    updateWhistleView(isOn);
                    setAnimation(isOn);
                }
            });

    }

    private void updatePirView(int pirStatus) {
        // Shared cameras hide the policy row entirely and skip the icon update.
        this.whistlePirLayout.setVisibility(camera.isShare()? View.GONE:View.VISIBLE);
        if(!camera.isShare()){
            String text = contentView.getContext().getString(R.string.play_whistle_detective);
            // 1 shows the on icon, 0 the off icon, and any other value a third icon; the label
            // text is the same in every case.
            if (pirStatus == 1) {
                whistlePirImage.setImageResource(R.mipmap.ic_pir_whistle_on);
            }else if (pirStatus == 0){
                whistlePirImage.setImageResource(R.mipmap.ic_pir_whistle_off);
            }else {
                whistlePirImage.setImageResource(R.mipmap.ic_pir_whistle_light);
            }
            whistlePirText.setText(text);
        }


    }

    private void updateWhistleView(boolean isOn) {
        String text = "";
        if (isOn) {
            text = contentView.getContext().getString(R.string.play_whistle_on);
            whistleImage.setImageResource(R.mipmap.ic_whistle_on);
        }else {
            text = contentView.getContext().getString(R.string.play_whistle_off);
            whistleImage.setImageResource(R.mipmap.ic_whistle_off);
        }
        whistleText.setText(text);
        setAnimation(isOn);
    }

    @Override
    public void onStop() {
        // Stops the polling chain; resetting to null lets a later pause start a fresh one.
        if (pollingSubscription != null && !pollingSubscription.isDisposed()) {
            pollingSubscription.dispose();
            pollingSubscription = null;
        }

    }

    @Override
    public void resume() {
        super.resume();
        // Coming back to the foreground ends the polling started in pause; the view keeps the last
        // config it applied.
        if (pollingSubscription != null && !pollingSubscription.isDisposed()) {
            pollingSubscription.dispose();
            pollingSubscription = null;
        }
    }

    private SirenConfig fetchSirenConfig(Integer i) throws JSONException {
        // The argument only fits the map step. The device gateway is read synchronously on the
        // calling thread, which is an io thread inside the polling chain.
        return deviceApi.getSirenConfig(camera.getGatewayUrl(), camera.deviceId);
    }

    private void applySirenConfig(SirenConfig config) {
        // Stores the fetched config as the camera's state, then redraws through getWhistleStatus,
        // so config points at the new value before getPirStatus reads it.
        if (config != null) {
            camera.sirenConfig = config;
            updateWhistleView(getWhistleStatus());
            updatePirView(getPirStatus());
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Only one chain runs at a time: a second pause while polling is active does nothing.
        if (pollingSubscription == null) {
            pollingSubscription = Observable.just(1)
                    .map((i) -> fetchSirenConfig(i))
                    .retryWhen((attempts) -> {
                        // Any error waits 2 seconds and then resubscribes, so errors never reach
                        // subscribe, which has no error handler. This includes a failed fetch, and
                        // also a null result, which RxJava 2's map turns into an error.
                        return attempts.flatMap(throwable -> Observable.timer(2L, TimeUnit.SECONDS));
                    })
                    .repeatWhen((result) -> {
                        // After each successful fetch completes, the chain waits 2 seconds and
                        // runs again. That gives one read about every 2 seconds plus the fetch
                        // time, until the chain is disposed.
                        return result.delay(2L, TimeUnit.SECONDS);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((config) -> applySirenConfig(config));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces camera with the cached entry for the same device id, then redraws both toggles
        // from that entry's siren config.
        camera = MainApplication.getInstance().getDeviceCache().get(camera.deviceId);
        updateWhistleView(getWhistleStatus());
        updatePirView(getPirStatus());
    }

    @Override
    public void onPause() {
        // Also requires this.paused to be set; if pause has already started a chain, this does
        // nothing.
        if (pollingSubscription == null && this.paused) {
            pollingSubscription = Observable.just(1)
                    .map((i) -> refetchSirenConfig(i))
                    .retryWhen((attempts) -> {
                        return attempts.flatMap(throwable -> Observable.timer(2L, TimeUnit.SECONDS));
                    })
                    .repeatWhen((result) -> {
                        return result.delay(2L, TimeUnit.SECONDS);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((config) -> applyRefreshedSirenConfig(config));
        }

    }

    private SirenConfig refetchSirenConfig(Integer i) throws JSONException {
        // Same synchronous read as fetchSirenConfig, used by the chain started from onPause.
        return deviceApi.getSirenConfig(camera.getGatewayUrl(), camera.deviceId);
    }

    private void applyRefreshedSirenConfig(SirenConfig config) {
        // Handles results of the onPause chain the same way applySirenConfig handles its own.
        if (config != null) {
            camera.sirenConfig = config;
            updateWhistleView(getWhistleStatus());
            updatePirView(getPirStatus());
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.view_whistle;
    }
}
