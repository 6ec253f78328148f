/*
 * Runs the four-slot quad view through real activities against the server. quadFromHome signs in,
 * broadcasts connected Wi-Fi, adds two cameras, starts Home, waits until both are linked, then
 * clicks the quad button and returns the intent Home starts. quadWithTwoCameras builds
 * DeviceQuadActivity from that intent and picks Hall and Yard into the first two slots through the
 * add-camera dialog. The LinkManager taken in quadFromHome is kept in a field so that the @After
 * method can unregister its callback even when a test fails partway.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.link.LinkManager;
import net.jalvinex.wansviewplus.main.device.DeviceQuadActivity;
import net.jalvinex.wansviewplus.main.device.group.DeviceGroupSelectActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/**
 * The quad view, opened from Home's device tab, gets its default group from the server, cameras
 * picked into slots play and stop when the phone's network goes (MainService hears it); a new group
 * is renamed and picked.
 */
public class QuadTest extends AppTestBase {
    /**
     * Every test uses this one account, so server groups and devices are looked up by it.
     */
    private static final String USER = "quad@example.com";
    /**
     * Null until quadFromHome runs, and unlink skips it in that case.
     */
    private LinkManager links;

    /** The system's connectivity broadcast: this phone's Wi-Fi in the given state. */
    private static Intent network(NetworkInfo.State state) {
        // The detailed state follows the state: CONNECTED gives CONNECTED, any other state gives
        // DISCONNECTED.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        // Network info goes in under EXTRA_NETWORK_INFO, the key that CONNECTIVITY_ACTION
        // receivers read.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
    }

    /** Signed in with two cameras, on Home, whose device tab links them; its button opens the quad view. */
    private Intent quadFromHome() {
        signInByApi(USER);
        // Sent sticky so that receivers registered later, when Home starts, still see a connected
        // network.
        app.sendStickyBroadcast(network(NetworkInfo.State.CONNECTED));
        for (String id : Arrays.asList("Q001", "Q002")) {
            // Q001 is named Hall and every other id is named Yard. The pick dialog matches on
            // these names.
            server.addDevice(USER, "{deviceId:'" + id + "', aliasName:'" + (id.equals("Q001") ? "Hall" : "Yard") + "', deviceType:1, deviceMode:'K9',"
                    + " accessKey:'key', livePolicy:{p2p:1, relay:1}, capability:{privateLive:1, videoQualities:{sd:1, hd:2}}}");
        }
        // Granted before Home is built on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        links = app.getSessionManager();
        idleUntil(() -> links.isLinkConnected("Q001") && links.isLinkConnected("Q002"));
        home.findViewById(R.id.tv_quad).performClick();
        // Returns the intent rather than an activity, so a caller can change the server before
        // building the quad view.
        return shadowOf(home).getNextStartedActivity();
    }

    @After
    public void unlink() {
        // Keeps the link callback from reaching later tests in the same JVM.
        if (links != null) links.unregisterCallback();
    }

    private static View slot(DeviceQuadActivity quad, int container) {
        // Each slot container holds its slot view as child 0. It is null until the quad view fills
        // it, and the waits rely on that.
        return ((ViewGroup) quad.findViewById(container)).getChildAt(0);
    }

    private static VideoView4to3 video(DeviceQuadActivity quad, int container) {
        return slot(quad, container).findViewById(R.id.layout_video);
    }

    /**
     * Opens the slot's add-camera dialog, then picks from the latest dialog shown.
     */
    private void pick(DeviceQuadActivity quad, int container, String name) {
        slot(quad, container).findViewById(R.id.add_camera).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_devices);
        int position = 0;
        while (!name.equals(list.getAdapter().getItem(position))) position++;
        // Passes a null view and uses the position as the item id too.
        list.performItemClick(null, position, position);
    }

    private ActivityController<DeviceQuadActivity> quadWithTwoCameras() {
        ActivityController<DeviceQuadActivity> controller = Robolectric.buildActivity(DeviceQuadActivity.class, quadFromHome()).setup();
        DeviceQuadActivity quad = controller.get();
        // Waits until the quad view has made the default group on the server and built the first
        // slot.
        idleUntil(() -> server.groups(USER).size() == 1 && slot(quad, R.id.fl_one) != null);
        pick(quad, R.id.fl_one, "Hall");
        // Each pick waits for playback before the next one starts, so the server records the slots
        // in pick order.
        idleUntil(() -> video(quad, R.id.fl_one).isPlaying());
        pick(quad, R.id.fl_two, "Yard");
        idleUntil(() -> video(quad, R.id.fl_two).isPlaying());
        return controller;
    }

    @Test
    public void camerasPickedIntoSlotsPlayAndStopWhenTheNetworkGoes() throws Exception {
        DeviceQuadActivity quad = quadWithTwoCameras().get();
        JsonArray dids = server.groups(USER).get(0).getAsJsonObject().getAsJsonArray("dids");
        // The group stores each camera with its slot index: Hall in slot 0, Yard in slot 1.
        assertEquals("[{\"slot\":0,\"did\":\"Q001\"},{\"slot\":1,\"did\":\"Q002\"}]", dids.toString());
        assertEquals(View.VISIBLE, slot(quad, R.id.fl_three).findViewById(R.id.add_camera).getVisibility());

        // Sent as a plain broadcast. The sticky connected intent from setup is left in place.
        app.sendBroadcast(network(NetworkInfo.State.DISCONNECTED));
        idleUntil(() -> slot(quad, R.id.fl_one).findViewById(R.id.ll_replay).getVisibility() == View.VISIBLE);
        assertFalse(video(quad, R.id.fl_one).isPlaying());
        // Slot two is checked without its own wait, once slot one has shown its replay layout.
        assertEquals(View.VISIBLE, slot(quad, R.id.fl_two).findViewById(R.id.ll_replay).getVisibility());
    }

    @Test
    public void playTappedOnACameraNotLinkedYetLeavesItsErrorShown() throws Exception {
        Intent intent = quadFromHome();
        // Q003 has no capability block and is set offline after Home has already listed the
        // devices.
        server.addDevice(USER, "{deviceId:'Q003', aliasName:'Shed', deviceType:1, deviceMode:'K9', accessKey:'key', livePolicy:{p2p:1, relay:1}}");
        server.setDeviceOnline("Q003", false);
        DeviceQuadActivity quad = Robolectric.buildActivity(DeviceQuadActivity.class, intent).setup().get();
        idleUntil(() -> server.groups(USER).size() == 1 && slot(quad, R.id.fl_one) != null);
        DeviceListBean devices = new Gson().fromJson(server.deviceList(USER), DeviceListBean.class);
        // The cache is refreshed by hand so that the pick dialog lists Shed.
        app.getDeviceCache().upDate(devices.conDevices, devices.devGenerals);
        pick(quad, R.id.fl_one, "Shed");
        idleUntil(() -> slot(quad, R.id.fl_one).findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        slot(quad, R.id.fl_one).findViewById(R.id.iv_play).performClick();
        // Asserted right after the click: tapping play on a camera that is not linked leaves the
        // error layout visible.
        assertEquals(View.VISIBLE, slot(quad, R.id.fl_one).findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void aNewGroupIsCreatedAndPicked() throws Exception {
        ActivityController<DeviceQuadActivity> controller = quadWithTwoCameras();
        DeviceQuadActivity quad = controller.get();
        quad.findViewById(R.id.iv_group).performClick();
        Intent intent = shadowOf(quad).getNextStartedActivity();
        // The quad view is paused while the group screen is in front and is resumed at the end,
        // following the activity lifecycle.
        controller.pause();
        DeviceGroupSelectActivity groups = Robolectric.buildActivity(DeviceGroupSelectActivity.class, intent).setup().get();
        ViewPager2 pager = groups.findViewById(R.id.vp_view_pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // The pager's inner RecyclerView is laid out so that a view holder exists for page 0.
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 800);
        View first = pages.findViewHolderForAdapterPosition(0).itemView;
        // The first page is the default group, with Hall in slot 1.
        assertEquals("Hall", ((TextView) first.findViewById(R.id.tv_slot_1)).getText().toString());

        // The right-hand button opens the name dialog; confirming it creates a group and moves the
        // pager to page 1.
        groups.findViewById(R.id.fl_right).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.met_name)).setText("Garden");
        nameDialog.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> pager.getCurrentItem() == 1);
        // The new group is the server's second group.
        assertEquals("Garden", server.groups(USER).get(1).getAsJsonObject().get("name").getAsString());

        // Laid out again so that the holder for page 1 exists after the pager moved.
        pages.layout(0, 0, 480, 800);
        View second = pages.findViewHolderForAdapterPosition(1).itemView;
        second.findViewById(R.id.tv_group_more).performClick();
        // The edit item of the more menu opens the rename dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_edit).performClick();
        Dialog renameDialog = ShadowDialog.getLatestDialog();
        ((EditText) renameDialog.findViewById(R.id.met_name)).setText("Porch");
        renameDialog.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> "Porch".equals(server.groups(USER).get(1).getAsJsonObject().get("name").getAsString()));

        second.findViewById(R.id.tv_group_use).performClick();
        // Using the group finishes the select screen at once.
        assertTrue(groups.isFinishing());
        controller.resume();
        // After resume, slot one offers the add button again, since the new group has no cameras.
        assertEquals(View.VISIBLE, slot(quad, R.id.fl_one).findViewById(R.id.add_camera).getVisibility());
    }
}
