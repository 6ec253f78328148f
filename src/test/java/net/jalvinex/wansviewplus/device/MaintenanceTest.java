/*
 * Reaches a device's maintenance screen the way a user would, by tapping the row with the matching
 * text in its settings screen. It then confirms restart, reset and delete, checking each effect in
 * the server's request log and device list. Before opening, each test signs in, copies the
 * server's device list into the device cache and loads the device URLs, so the screens find the
 * device locally. The first test also checks the gateway settings title bar, and that a gateway
 * with a child refuses deletion until the child is removed. The second checks a link message sent
 * before a battery camera's reset.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.GSeriesGateway.setting.GatewaySettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.MaintenanceActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** From a device's settings (a screen with the app's title bar), maintenance restarts, resets and unbinds cameras on the stand-in. */
public class MaintenanceTest extends AppTestBase {

    /** Opens the device's settings, taps "Device maintenance" and starts the screen that opens. */
    private Activity openMaintenance(String deviceId) {
        // The settings screen receives only the device id extra.
        Activity settings = Robolectric.buildActivity(DeviceSettingActivity.class,
                new Intent(app, DeviceSettingActivity.class).putExtra("deviceId", deviceId)).setup().get();
        // Finds the row by its visible text anywhere in the content tree, so no row view id is
        // needed.
        click(settings.findViewById(android.R.id.content), settings.getString(R.string.set_device_maintenance));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MaintenanceActivity.class, next).setup().get();
    }

    /**
     * Searches depth-first and clicks the first TextView whose text equals the given string,
     * returning whether performClick handled it. Returns false when no view matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void confirmLatestDialog(Activity activity) {
        // The confirmation comes either as an AlertDialog, confirmed with its positive button, or
        // as a custom dialog whose delete-labelled view is clicked.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            click(dialog.getWindow().getDecorView(), activity.getString(R.string.common_delete));
        }
    }

    @Test
    public void restartsResetsAndUnbinds() throws Exception {
        String user = "owner@maint.example";
        server.addAccount(user, "Secret123");
        server.addDevice(user, "{deviceId:'M1', aliasName:'Hall', deviceType:1, deviceMode:'K9'}");
        server.addDevice(user, "{deviceId:'MG', aliasName:'Hub', deviceType:8, deviceMode:'G3', slaves:['MB']}");
        server.addDevice(user, "{deviceId:'MB', aliasName:'Garden', deviceType:3, deviceMode:'B3', master:'MG'}");
        this.<SigninBean>await(cb -> new UserApiUnit(app).signin(user, "Secret123", cb));
        // Fills the cache from the server's list and loads the URLs of all three devices before
        // any screen opens.
        DeviceListBean list = new Gson().fromJson(server.deviceList(user), DeviceListBean.class);
        app.getDeviceCache().upDate(list.conDevices, list.devGenerals);
        this.<java.util.List<net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean.UrlInfo>>await(cb -> new DeviceApi(app).getDeviceUrls(Arrays.asList("M1", "MG", "MB"), cb));

        Activity maintenance = openMaintenance("M1");
        maintenance.findViewById(R.id.item_restart).performClick();
        // Each action waits for a confirmation before any request is sent.
        confirmLatestDialog(maintenance);
        idleUntil(() -> server.lastRequest("/v1/restart") != null);
        maintenance.findViewById(R.id.item_restore).performClick();
        confirmLatestDialog(maintenance);
        // A reset is followed by a fetch-infos call, and both are awaited.
        idleUntil(() -> server.lastRequest("/v1/reset") != null && server.lastRequest("/fetch-infos") != null);
        // The reset names M1 in its meta deviceId.
        assertEquals("M1", server.lastRequest("/v1/reset").body.getAsJsonObject("meta").get("deviceId").getAsString());

        maintenance.findViewById(R.id.item_delete).performClick();
        confirmLatestDialog(maintenance);
        // peek waits for the start to HomeActivity without consuming the intent checked next.
        idleUntil(() -> shadowOf(maintenance).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(maintenance).getNextStartedActivity().getComponent().getClassName());
        // M1 no longer appears in the account's list after the deletion.
        assertFalse(server.deviceList(user).toString().contains("M1"));

        // The gateway's settings screen has the app's title bar: its name, and a back arrow that closes it.
        BaseTittleActivity hub = Robolectric.buildActivity(GatewaySettingActivity.class,
                new Intent(app, GatewaySettingActivity.class).putExtra("deviceId", "MG")).setup().get();
        assertEquals("Hub", ((TextView) hub.getToolbar().findViewById(R.id.tv_tittle)).getText().toString());
        hub.getToolbar().findViewById(R.id.rl_left).performClick();
        assertTrue(hub.isFinishing());

        // A gateway with a child is not deleted; the child leaves its gateway first.
        Activity gateway = openMaintenance("MG");
        gateway.findViewById(R.id.item_delete).performClick();
        // The gateway refuses at once with a toast, and no dialog is shown.
        assertEquals(gateway.getString(R.string.set_delete_child_devices), ShadowToast.getTextOfLatestToast());
        Activity child = openMaintenance("MB");
        child.findViewById(R.id.item_delete).performClick();
        confirmLatestDialog(child);
        idleUntil(() -> shadowOf(child).peekNextStartedActivity() != null);
        // Removing the child also empties the gateway's slave list in the cache.
        assertTrue(app.getDeviceCache().get("MG").slaves.isEmpty());
        assertFalse(server.deviceList(user).toString().contains("MB"));
        // The last unbind request still names M1, so removing MB sent no unbind request of its
        // own.
        assertEquals("M1", server.lastRequest("/v1/unbind").data().get("deviceId").getAsString());
    }

    @Test
    public void aBatteryCameraIsWokenOverTheLinkBeforeItsReset() throws Exception {
        String user = "battery@maint.example";
        server.addAccount(user, "Secret123");
        // A battery camera with deviceType 4, an access key and both live policies, so it can be
        // reached over the link.
        server.addDevice(user, "{deviceId:'MBAT', aliasName:'Gate', deviceType:4, deviceMode:'B3', accessKey:'key-MBAT', livePolicy:{p2p:1, relay:1}}");
        this.<SigninBean>await(cb -> new UserApiUnit(app).signin(user, "Secret123", cb));
        DeviceListBean list = new Gson().fromJson(server.deviceList(user), DeviceListBean.class);
        app.getDeviceCache().upDate(list.conDevices, list.devGenerals);
        this.<java.util.List<net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean.UrlInfo>>await(cb -> new DeviceApi(app).getDeviceUrls(Arrays.asList("MBAT"), cb));
        // what HomeActivity and MainService do at start: the link callbacks and the relay ports
        app.getSessionManager().registerCallback();
        app.bindMainService();

        Activity maintenance = openMaintenance("MBAT");
        maintenance.findViewById(R.id.item_restore).performClick();
        confirmLatestDialog(maintenance);
        // Polls until the last reset request names MBAT in its meta deviceId.
        idleUntil(() -> server.lastRequest("/v1/reset") != null
                && "MBAT".equals(server.lastRequest("/v1/reset").body.getAsJsonObject("meta").get("deviceId").getAsString()));
        // The last message sent over the link has type 516, and the test pins that value.
        assertEquals(516, server.lastRequest("/p2p/send").body.get("type").getAsInt());
        // Closes the camera's link and drops the callbacks, so neither carries into later tests.
        app.getSessionManager().disconnect("MBAT", true);
        app.getSessionManager().unregisterCallback();
    }
}
