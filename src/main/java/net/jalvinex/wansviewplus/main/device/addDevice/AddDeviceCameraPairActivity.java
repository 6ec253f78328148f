/*
 * Builds a JSON payload of the entered Wi-Fi name, the password and the account uid, then draws it
 * as a 512-pixel QR code for the camera to scan. A BindWatcher polls for two minutes meanwhile. A
 * JSON or encoding error goes straight to the failure screen. A bind opens AddSuccessfullyActivity
 * with an empty master id; a timeout opens the failure screen. The ssid and password arrive as
 * extras from AddDeviceWifiSettingActivity.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceWifiSettingActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.addDevice.AddSuccessfullyActivity;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairing: shows a QR code with the Wi-Fi name, password and the account for the camera to read,
 * then waits (2 min) for the camera to bind itself to the account. Tapping the code shows it
 * full-screen.
 */
public class AddDeviceCameraPairActivity extends AddStepActivity implements BindWatcher.Listener {
    private BindWatcher watcher;
    /**
     * Kept so that a tap can compress the same image to PNG bytes for the full-screen view.
     */
    private Bitmap qrBitmap;

    /** The code needs the Wi-Fi, so this asks for it first; that screen opens this one with it. */
    public static void start(Context context, String deviceId, int deviceType, boolean isBind) {
        AddDeviceWifiSettingActivity.start(context, deviceId, deviceType, isBind);
    }

    @Override
    protected void initData() {
        getToolbar().setTittle(getResources().getString(R.string.add_pair_nav));
        stepText.setText(R.string.add_pair_tips);
        nextButton.setEnabled(false);
        JSONObject content = new JSONObject();
        try {
            content.put("ssid", getIntent().getStringExtra("ssid"));
            content.put("pwd", getIntent().getStringExtra("password"));
            content.put("uid", AccountHelper.getInstance().getUid());
            qrBitmap = encode(content.toString(), 512);
            stepImage.setImageBitmap(qrBitmap);
        } catch (JSONException | WriterException e) {
            openFailure();
            return;
        }
        stepImage.setOnClickListener(v -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument is ignored and the code stays exactly as
            // drawn.
            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            AddDeviceQRcodeActivity.Companion.start(this, out.toByteArray());
        });
        watcher = new BindWatcher(deviceId, this);
        watcher.start(120);
    }

    /**
     * Copies ZXing's bit matrix into a size-by-size bitmap: set cells black, the rest white.
     * Pixels are stored row by row, so (x, y) sits at y*size+x. For example, (3, 2) lands at index
     * 1027 when size is 512.
     */
    public static Bitmap encode(String text, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onBound(String id) {
        AddSuccessfullyActivity.start(this, "", id, isBind, deviceType);
        finish();
    }

    @Override
    public void onTimeout() {
        openFailure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (watcher != null) {
            watcher.stop();
        }
    }
}
