/*
 * Walks the add-device flows under Robolectric by following each started intent and building the
 * next screen from it. The main test signs in, reaches the type list from the home screen, and
 * goes through the camera and Wi-Fi screens. It decodes the pairing QR code with ZXing, then adds
 * the camera on the test server so that pairing completes and the home list shows it. Other tests
 * cover a type routed to Wi-Fi entry first, the outdoor type's cable path, and a gateway QR scan.
 * Lists are measured and laid out by hand so their view holders exist before their rows are
 * clicked.
 */
package net.jalvinex.wansviewplus.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.AddDeviceSelectActivity;
import net.jalvinex.wansviewplus.main.device.GSeriesGateway.addDevice.AddGControlActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceCameraPairActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceModeActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddSelectLightActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.cable.AddDeviceCableConfirmActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.cable.AddDeviceCableWaitingActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.cable.AddDeviceDiscoveryActivity;
import net.jalvinex.wansviewplus.support.core.bean.DeviceSearchBean;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceCameraSettingActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceWifiSettingActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.addDevice.AddSuccessfullyActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.DeviceAddNavigator;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.customview.dialog.CloudPurchaseDialog;
import net.jalvinex.wansviewplus.support.tools.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adding a camera from the device tab's type list through Wi-Fi and QR pairing (Home then
 * offers cloud storage); scanning a gateway's code.
 */
public class AddDeviceTest extends AppTestBase {

    /**
     * Creates the account on the test server and signs in through UserApiUnit, waiting until
     * onSuccess sets the flag; any failure becomes an AssertionError.
     */
    private void signIn(String user) {
        server.addAccount(user, "Secret123");
        AtomicBoolean done = new AtomicBoolean();
        new UserApiUnit(app).signin(user, "Secret123", new ResultCallback<SigninBean>() {
            @Override
            public void onSuccess(SigninBean result) {
                done.set(true);
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        idleUntil(done::get);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call checks and
     * consumes exactly one launch; the class name is compared because the component holds the
     * target class.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setup runs the activity through create, start and resume, so the returned screen has its
     * views inflated.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void fromTheDeviceTabChoosesATypeAndPairsTheCameraByWifiQrCode() throws Exception {
        signIn("adder@dev.example");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab's add button and the empty list's both open the type list.
        home.findViewById(R.id.tv_add_device).performClick();
        // This first intent is only checked and consumed, so the second button's intent is the
        // next one in the queue.
        next(home, AddDeviceSelectActivity.class);
        // The empty-list button is waited for because it only shows once the home screen has
        // loaded an empty device list.
        idleUntil(() -> home.findViewById(R.id.btn_add_first_device).isShown());
        home.findViewById(R.id.btn_add_first_device).performClick();
        AddDeviceSelectActivity select = open(AddDeviceSelectActivity.class, next(home, AddDeviceSelectActivity.class));
        RecyclerView list = select.findViewById(R.id.rv_devices);
        // Without an explicit measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        // Exactly two types are offered: position 0 is the PTZ camera, which this test follows,
        // and position 1 is the outdoor camera used in a later test.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains(select.getString(R.string.add_device_ptz)));
        assertTrue(texts(list.findViewHolderForAdapterPosition(1).itemView).contains(select.getString(R.string.add_device_outdoor)));
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();

        AddDeviceCameraSettingActivity setting = open(AddDeviceCameraSettingActivity.class, next(select, AddDeviceCameraSettingActivity.class));
        setting.findViewById(R.id.btn_flash).performClick();

        AddDeviceWifiSettingActivity wifi = open(AddDeviceWifiSettingActivity.class, next(setting, AddDeviceWifiSettingActivity.class));
        wifi.findViewById(R.id.btn_next).performClick();
        // With the Wi-Fi name and password still empty, next starts no screen; filling both lets
        // the same click go on to pairing.
        assertNull(shadowOf(wifi).getNextStartedActivity());
        ((EditText) wifi.findViewById(R.id.et_wifi_name)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText("pw123456");
        wifi.findViewById(R.id.btn_next).performClick();

        Intent pairIntent = next(wifi, AddDeviceCameraPairActivity.class);
        // The pair screen receives type 2 from the Wi-Fi screen.
        assertEquals(2, pairIntent.getIntExtra("type", 0));
        AddDeviceCameraPairActivity pair = open(AddDeviceCameraPairActivity.class, pairIntent);
        // The QR image on the pair screen is read back as a bitmap and decoded; its text must
        // carry the entered name and password as JSON "ssid" and "pwd" fields.
        Bitmap qr = ((BitmapDrawable) ((ImageView) pair.findViewById(R.id.iv_step)).getDrawable()).getBitmap();
        String content = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(luminance(qr)))).getText();
        assertTrue(content, content.contains("\"ssid\":\"HomeNet\"") && content.contains("\"pwd\":\"pw123456\""));

        // The camera reads the code and binds itself to the account.
        idleUntil(() -> server.lastRequest("/device-list") != null);
        // The device is added only after the pair screen has asked for the device list at least
        // once, so the screen has to ask again to find NEW1.
        server.addDevice("adder@dev.example", "{deviceId:'NEW1', aliasName:'Front door', deviceType:2, deviceMode:'K3C'}");
        // peek leaves the intent in the queue, so next can still check and consume it below.
        idleUntil(() -> shadowOf(pair).peekNextStartedActivity() != null);
        Intent done = next(pair, AddSuccessfullyActivity.class);
        assertEquals("NEW1", done.getStringExtra("deviceId"));
        AddSuccessfullyActivity success = open(AddSuccessfullyActivity.class, done);
        // The success screen's step text includes the new camera's alias, which comes from the
        // server's device record.
        assertTrue(((TextView) success.findViewById(R.id.tv_step)).getText().toString().contains("Front door"));

        // Home offers cloud storage for the new camera, and its list shows it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CloudPurchaseDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView devices = home.findViewById(R.id.rv_device_list);
        // Layout is redone on every check, since the home list fills in asynchronously and a
        // RecyclerView only creates children during layout.
        idleUntil(() -> {
            devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            devices.layout(0, 0, 1080, 3000);
            return devices.getChildCount() == 1 && texts(devices.getChildAt(0)).contains("Front door");
        });
        // With one device listed, the empty-list add button is hidden again.
        assertFalse(home.findViewById(R.id.btn_add_first_device).isShown());
    }

    @Test
    public void aTypeThatGoesStraightToThePairScreenIsAskedTheWifiFirst() {
        AddDeviceSelectActivity select = Robolectric.buildActivity(AddDeviceSelectActivity.class).setup().get();
        // The type goes straight to the navigator, bypassing the list, and must arrive at the
        // Wi-Fi screen as the "type" extra, 55 in and 55 out.
        new DeviceAddNavigator(select).launchForDeviceType(55, "", true);
        assertEquals(55, next(select, AddDeviceWifiSettingActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void outdoorTypeAsksTheLedVariantThenPairsOverTheCable() {
        AddDeviceSelectActivity select = Robolectric.buildActivity(AddDeviceSelectActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.rv_devices);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        ((ViewGroup) list.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();

        // Position 1, the outdoor type, first asks for the light variant.
        AddSelectLightActivity light = open(AddSelectLightActivity.class, next(select, AddSelectLightActivity.class));
        light.findViewById(R.id.btn_single_select).performClick();
        Intent modeIntent = next(light, AddDeviceModeActivity.class);
        // Choosing the single variant hands type 41 to the mode screen.
        assertEquals(41, modeIntent.getIntExtra("type", 0));
        AddDeviceModeActivity mode = open(AddDeviceModeActivity.class, modeIntent);
        mode.findViewById(R.id.btn_cable).performClick();

        AddDeviceCableConfirmActivity confirm = open(AddDeviceCableConfirmActivity.class, next(mode, AddDeviceCableConfirmActivity.class));
        confirm.findViewById(R.id.btn_next).performClick();
        AddDeviceDiscoveryActivity discovery = open(AddDeviceDiscoveryActivity.class, next(confirm, AddDeviceDiscoveryActivity.class));
        // A search result is fed directly to showDevices instead of coming from a network search,
        // so the list has one row whose id the waiting screen must receive.
        DeviceSearchBean found = new DeviceSearchBean();
        found.szDeviceID = "W41-7";
        found.szProductName = "Cam";
        discovery.showDevices(java.util.Collections.singletonList(found));
        RecyclerView devices = discovery.findViewById(R.id.rv_list);
        devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 1080, 3000);
        devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_select).performClick();
        assertEquals("W41-7", next(discovery, AddDeviceCableWaitingActivity.class).getStringExtra("deviceId"));
    }

    /**
     * Joins the text of every TextView under a view, depth first in child order, each followed by
     * "|"; for a row holding "PTZ" and "desc" it gives "PTZ|desc|", so contains finds a label
     * anywhere in the row.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void scanningAGatewayCodeHandsItsIdOn() throws Exception {
        // The capture screen is opened as a gateway scan with type 14 and isBind set.
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("type", 14).putExtra("isBind", true);
        CaptureActivity capture = open(CaptureActivity.class, intent);
        // A blank 200×200 frame holds no code, so onFrame returns false and starts nothing.
        assertFalse(capture.onFrame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertNull(shadowOf(capture).getNextStartedActivity());

        // The pair screen's own encoder draws a 300-pixel code for the id, and the capture screen
        // must read it, open the gateway control screen with that id, and finish.
        Bitmap code = AddDeviceCameraPairActivity.encode("GW-T1-0042", 300);
        assertTrue(capture.onFrame(code));
        Intent control = next(capture, AddGControlActivity.class);
        assertEquals("GW-T1-0042", control.getStringExtra("deviceId"));
        assertTrue(capture.isFinishing());
    }

    /**
     * Copies the bitmap's ARGB pixels row by row with stride equal to the width (a 300×300 image
     * gives 90,000 ints) into the source ZXing's binarizer reads.
     */
    private static com.google.zxing.LuminanceSource luminance(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }
}
