/*
 * Checks the device tab's list against the test server. The list shows different card layouts for
 * cameras, battery cameras, gateways and accepted shares. Pinning and deleting a share reach the
 * server and reorder or shrink the list, and cards in HomeActivity route to detail and settings
 * screens chosen by device type. A hibernating camera wakes from its card. Each test seeds
 * accounts and devices, signs in, and polls a re-laid-out RecyclerView, since cards appear only
 * after the data loads and a layout pass.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.DeviceFragment;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.setting.BatteryCameraSettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.DeviceDetailActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/**
 * The device tab lists the account's devices on their cards; pin and delete-share reach the
 * server; the cameras link and their cards open replay and settings; a hibernating camera wakes.
 */
public class DeviceListTest extends AppTestBase {

    /**
     * Waits for the sign-in callback, using the password every account here is created with, so
     * the tab shown next loads this user's devices.
     */
    private void signIn(String user) {
        this.<net.jalvinex.wansviewplus.support.core.bean.SigninBean>await(cb -> new UserApiUnit(app).signin(user, "Secret123", cb));
    }

    private RecyclerView showDeviceTab() {
        // The theme is set on the activity before setup creates it, so the fragment added next
        // inflates its views with it.
        org.robolectric.android.controller.ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        // A 4000 px tall frame keeps every card laid out at once, so card() can find each one by
        // its title.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Camera, gateway and other card layouts keep their titles in different views, so all three
     * ids are tried on each child. Returns null when no laid-out child shows the title.
     */
    private View card(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            for (int id : new int[]{R.id.tv_tittle, R.id.tv_gateway_title_item, R.id.tv_name}) {
                TextView text = child.findViewById(id);
                if (text != null && title.contentEquals(text.getText())) return child;
            }
        }
        return null;
    }

    @Test
    public void listsTheCardsAndPinsAndDeletesAShare() throws Exception {
        server.addAccount("owner@dev.example", "Secret123");
        server.addDevice("owner@dev.example", "{deviceId:'S1', aliasName:'Shed', deviceType:1, deviceMode:'K3C', conStatus:0, networkConfig:{netLinkType:'wifi', wifiRssi:'-40', wifiSignal:'80'}}");
        signIn("owner@dev.example");
        ShareDeviceBean share = await(cb -> new UserApiUnit(app).shareDeviceWithName("S1", "me@dev.example", "email", "K3", cb));

        server.addAccount("me@dev.example", "Secret123");
        server.addDevice("me@dev.example", "{deviceId:'C1', aliasName:'Porch', deviceType:1, deviceMode:'K3C', networkConfig:{netLinkType:'wifi', wifiRssi:'-40', wifiSignal:'80'}}");
        server.addDevice("me@dev.example", "{deviceId:'B1', aliasName:'Garden', deviceType:4, deviceMode:'B3C'}");
        // The gateway lists B1 as its one slave, which its card shows in the text "Child
        // devices:1/4".
        server.addDevice("me@dev.example", "{deviceId:'G1', aliasName:'Hub', deviceType:8, deviceMode:'G3C', slaves:['B1']}");
        signIn("me@dev.example");
        this.<net.jalvinex.wansviewplus.support.core.bean.ShareResultBean>await(cb -> new UserApiUnit(app).acceptShareInvite(share.inviteCode, cb));

        RecyclerView list = showDeviceTab();
        // Four cards are expected: the account's three devices plus the accepted share.
        idleUntil(() -> { list.layout(0, 0, 1080, 4000); return list.getChildCount() == 4; });
        // Each device type has its own layout: the camera card has a replay button and the battery
        // camera card a battery gauge.
        assertTrue(card(list, "Porch").findViewById(R.id.iv_replay) != null);
        assertTrue(card(list, "Garden").findViewById(R.id.iv_battery_capacity) != null);
        assertEquals("Child devices:1/4", ((TextView) card(list, "Hub").findViewById(R.id.tv_gateway_note_item)).getText().toString());

        // Pin the camera: the server holds it first among the pinned, and the list puts it on top.
        card(list, "Porch").findViewById(R.id.image_sort).performClick();
        // Waits for both the server call and the local pinner cache, because the list orders its
        // cards from the cache.
        idleUntil(() -> server.lastRequest("/pinner/add") != null && app.getDeviceCache().getPinners().contains("C1"));
        assertTrue(server.deviceList("me@dev.example").toString().contains("\"pinners\":[\"C1\"]"));

        // The invalid share offers delete; confirming drops it from the account on the server.
        idleUntil(() -> { list.layout(0, 0, 1080, 4000); return card(list, "Shed") != null; });
        assertEquals("Porch", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tittle)).getText().toString());
        View shed = card(list, "Shed");
        assertEquals(View.VISIBLE, shed.findViewById(R.id.iv_delete).getVisibility());
        shed.findViewById(R.id.iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is done once the server has received the call and the device cache no longer
        // holds S1.
        idleUntil(() -> server.lastRequest("/delete-sharing") != null && app.getDeviceCache().get("S1") == null);
        assertFalse(server.deviceList("me@dev.example").toString().contains("S1"));
        // Three cards remain after the share is gone.
        idleUntil(() -> { list.layout(0, 0, 1080, 4000); return list.getChildCount() == 3; });
    }

    /**
     * Measures and lays out the list before searching, so the result reflects the latest adapter
     * data. Only tv_tittle is checked, so gateway cards, which keep their title elsewhere, are not
     * found.
     */
    private static View laidOut(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_tittle);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns null while the card is not laid out, which lets idleUntil keep polling.
     */
    private String status(RecyclerView list, String title) {
        View card = laidOut(list, title);
        return card == null ? null : ((TextView) card.findViewById(R.id.tv_device_status)).getText().toString();
    }

    /**
     * Clicks the button and pops the next started intent, returning its class name, or null when
     * the click started nothing.
     */
    private static String opened(FragmentActivity home, View button) {
        button.performClick();
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void camerasLinkFromHomeAndTheirCardsOpenReplayAndSettings() {
        server.addAccount("links@dev.example", "Secret123");
        server.addDevice("links@dev.example", "{deviceId:'L1', aliasName:'Hall', deviceType:1, deviceMode:'K9', accessKey:'key-L1',"
                + " livePolicy:{p2p:1, relay:1}, capability:{privateLive:1, videoQualities:{sd:1, hd:2}}}");
        server.addDevice("links@dev.example", "{deviceId:'L2', aliasName:'Gate', deviceType:4, deviceMode:'B3C', accessKey:'key-L2'}");
        signIn("links@dev.example");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The whole HomeActivity is started here, and the cards are polled until both cameras read
        // online.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_device_list);
        String online = app.getString(R.string.home_online);
        idleUntil(() -> online.equals(status(list, "Hall")) && online.equals(status(list, "Gate")));

        // The camera with deviceType 1 opens DeviceDetailActivity and DeviceSettingActivity. The
        // one with deviceType 4 opens BatteryPlayActivity and, through fl_setting rather than
        // iv_setting, its own settings screen.
        assertEquals(DeviceDetailActivity.class.getName(), opened(home, laidOut(list, "Hall").findViewById(R.id.iv_replay)));
        assertEquals(DeviceSettingActivity.class.getName(), opened(home, laidOut(list, "Hall").findViewById(R.id.iv_setting)));
        assertEquals(BatteryPlayActivity.class.getName(), opened(home, laidOut(list, "Gate").findViewById(R.id.iv_replay)));
        assertEquals(BatteryCameraSettingActivity.class.getName(), opened(home, laidOut(list, "Gate").findViewById(R.id.fl_setting)));
    }

    @Test
    public void aHibernatingCameraWakesFromItsCard() {
        server.addAccount("sleep@dev.example", "Secret123");
        // onlineStatus 8 with hibernation enabled gives a card that shows the off status and the
        // wake button.
        server.addDevice("sleep@dev.example", "{deviceId:'Z1', aliasName:'Attic', deviceType:1, deviceMode:'K3C', onlineStatus:8, hibernateConfig:{enable:1}}");
        signIn("sleep@dev.example");
        RecyclerView list = showDeviceTab();
        idleUntil(() -> laidOut(list, "Attic") != null && laidOut(list, "Attic").findViewById(R.id.btn_hibernate).isShown());
        assertEquals(app.getString(R.string.set_off), status(list, "Attic"));

        // The card is looked up again before each use, because any re-layout may bind it to a
        // different child view.
        laidOut(list, "Attic").findViewById(R.id.btn_hibernate).performClick();
        idleUntil(() -> app.getString(R.string.home_online).equals(status(list, "Attic")));
        // The wake request turns the camera's hibernation flag off.
        assertEquals(0, server.lastRequest("/v1/hibernate-config").data().get("enable").getAsInt());
        // Once the camera is online, the card's hibernate cover is no longer shown.
        assertFalse(laidOut(list, "Attic").findViewById(R.id.fl_cover_hibernate).isShown());
    }
}
