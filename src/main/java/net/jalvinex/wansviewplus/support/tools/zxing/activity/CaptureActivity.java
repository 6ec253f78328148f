package net.jalvinex.wansviewplus.support.tools.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.GSeriesGateway.addDevice.AddGControlActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceCameraSettingActivity;

/**
 * QR scanner of the add flow. Frames are decoded with ZXing (onFrame); the camera preview is the
 * device's and is not run here, so a frame or an already decoded text (onDecoded) is handed in.
 * The code read is the device id: type 14 (gateway) goes on to AddGControlActivity, others to the
 * camera setting step.
 */
public class CaptureActivity extends BaseTittleActivity {
    private int type;
    private boolean isBind;

    public static void start(Activity activity, int type, boolean isBind) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isBind", isBind);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.add_scan_nav));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        type = getIntent().getIntExtra("type", 14);
        isBind = getIntent().getBooleanExtra("isBind", true);
    }

    /** Decodes one camera frame; returns whether it held a code. */
    public boolean onFrame(Bitmap frame) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        try {
            onDecoded(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels)))).getText());
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    public void onDecoded(String text) {
        String deviceId = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (type == 14) {
            AddGControlActivity.start(this, deviceId, isBind);
        } else {
            AddDeviceCameraSettingActivity.start(this, deviceId, type, isBind);
        }
        finish();
    }
}
