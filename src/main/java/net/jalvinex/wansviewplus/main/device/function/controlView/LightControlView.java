/*
 * Shows a camera's light mode as two mutually exclusive toggles and a status label, and sends
 * changes to the device. bindViews wires both toggles to onCheckedChanged. setup must run after
 * it, because it creates the DeviceApi and draws the stored camera.lightMode. A toggle change goes
 * through setLightMode or setPirMode. Each shows a blocking loading dialog, calls the same device
 * endpoint with a numeric mode, and on success stores that mode as a string in camera.lightMode
 * and redraws through updateLightUi.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.customview.CheckableImageView;
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;

public class LightControlView extends AbstractControlView implements CheckableImageView.CheckListener {

    private CheckableImageView lightImage;
    private CheckableImageView pirImage;
    private TextView lightText;
    private DeviceApi cameraApi;

    public LightControlView(Context context) {
        super(context);
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_light_control);
    }

    @Override
    void bindViews(View contentView) {
        lightImage = contentView.findViewById(R.id.func_light_image);
        pirImage = contentView.findViewById(R.id.func_pir_image);
        lightText = contentView.findViewById(R.id.func_light_text);

        lightImage.setCheckListener(this);
        pirImage.setCheckListener(this);
    }

    @Override
    public void setup() {
        cameraApi = new DeviceApi(getContext());
        updateLightUi(camera.lightMode);
    }

    @Override
    public void onDestroy() {
        // Redraws the widgets from the stored camera.lightMode, using the same rules as setup.
        updateLightUi(camera.lightMode);
    }

    @Override
    int getLayoutId() {
        return R.layout.view_light_control;
    }

    @Override
    public void onCheckedChanged(AppCompatImageView v, boolean checked) {
        int id = v.getId();
        if (id == R.id.func_light_image) {
            boolean b = checked;
            // While isCameraOnline() is false a toggle sends nothing and shows no dialog.
            if (isCameraOnline()) {
                setLightMode(b);
            }
        } else if (id == R.id.func_pir_image) {
            boolean b = checked;
            if (isCameraOnline()) {
                setPirMode(b);
            }
        }
    }

    private void setLightMode(boolean on) {
        LoadingDialog.getInstance().show("LOADING", getContext());
        // Mode 1 turns the light on and 0 turns it off. On failure only the dialog is dismissed,
        // so camera.lightMode keeps its previous value.
        cameraApi.setLightMode(camera.deviceId, on ? 1 : 0, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                camera.lightMode = on ? "1" : "0";
                updateLightUi(on ? "1" : "0");
            }

            @Override
            public void onFail(int code, String message) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
            }
        });
    }

    private void setPirMode(boolean on) {
        LoadingDialog.getInstance().show("LOADING", getContext());
        // The PIR toggle uses the same setLightMode endpoint with mode 2, so switching PIR on
        // replaces light mode 1. Switching it off sends 0, as the light toggle does.
        cameraApi.setLightMode(camera.deviceId, on ? 2 : 0, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
                camera.lightMode = on ? "2" : "0";
                updateLightUi(on ? "2" : "0");
            }

            @Override
            public void onFail(int code, String message) {
                LoadingDialog.getInstance().dismiss("LOADING", 0);
            }
        });
    }

    /**
     * An empty or null mode leaves the widgets as they are. "0" clears both toggles and "1" checks
     * only the light toggle. Any other value, such as "2" from setPirMode(true), checks only the
     * PIR toggle while the label reads closed.
     */
    private void updateLightUi(String lightMode) {
        if (TextUtils.isEmpty(lightMode)) {
            return;
        }
        if (TextUtils.equals("0", lightMode.toLowerCase())) {
            lightImage.setChecked(false);
            pirImage.setChecked(false);
            lightText.setText(getResources().getString(R.string.play_lightmode_close));
        } else if (TextUtils.equals("1", lightMode.toLowerCase())) {
            lightImage.setChecked(true);
            pirImage.setChecked(false);
            lightText.setText(getResources().getString(R.string.play_lightmode_open));
        } else {
            lightImage.setChecked(false);
            pirImage.setChecked(true);
            lightText.setText(getResources().getString(R.string.play_lightmode_close));
        }
    }

}
