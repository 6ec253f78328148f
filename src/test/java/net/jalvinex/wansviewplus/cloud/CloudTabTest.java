/*
 * Checks the cloud tab on a bare FragmentActivity, with the fragment from CloudNavigation added
 * the way Home hosts it. Tests sign in first, put orders and devices on the server, then run the
 * main looper until the tab's requests and views appear. Views are found by id or by shown text,
 * and taps are sent as real touch events at a view's centre. A camera picked in
 * CloudAddDeviceActivity returns as a result, and the tab then shows the camera count against the
 * order's limit.
 */
package net.jalvinex.wansviewplus.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import com.google.gson.Gson;

import net.jalvinex.wansviewplus.main.cloud.CloudAddDeviceActivity;
import net.jalvinex.wansviewplus.main.cloud.CloudNavigation;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud tab loads the plans, then the orders (none: nothing is paid) and shows the offer page;
 * accounts signed in in turn each see their own orders; a camera joins a paid order.
 */
public class CloudTabTest extends AppTestBase {

    @Test
    public void showsTheOfferWhenNoPlanIsPaid() {
        server.addAccount("cloud@dev.example", "Secret123");
        // The callback's flag sits in a one-element array so the anonymous class can set it.
        boolean[] signedIn = new boolean[1];
        new UserApiUnit(app).signin("cloud@dev.example", "Secret123", new ResultCallback<SigninBean>() {
            @Override
            public void onSuccess(SigninBean result) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
                // Turns a failed sign-in into an AssertionError.
                throw new AssertionError(message);
            }
        });
        idleUntil(() -> signedIn[0]);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup() inflates any views, so the tab's views get the app
        // theme.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        Fragment tab = CloudNavigation.createCloudFragment();
        // commitNow adds the fragment at once, so its views exist before the waiting starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        // The offer is a child fragment, added only after the order list has been asked for.
        idleUntil(() -> server.lastRequest("/order-list") != null && !tab.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(server.lastRequest("/plan-list") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.rv_message_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_buy_new_play).getVisibility());
        idleUntil(() -> tab.getChildFragmentManager().getFragments().get(0).getView() != null);
        // The child fragment's root view is a WebView, and Robolectric records the last URL it was
        // told to load.
        WebView page = (WebView) tab.getChildFragmentManager().getFragments().get(0).getView();
        // A new user (no trial used) is offered the cloud-storage introduction page of the portal.
        assertEquals(ApiConfig.infoIpcUrl, shadowOf(page).getLastLoadedUrl());
    }

    /** The cloud tab as Home hosts it; returns the device names of the order list once it shows. */
    private static List<String> ordersShown() {
        // A new bare host on each call, so each account's list comes from a fresh tab.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CloudNavigation.createCloudFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.rv_message_list);
        // Waits until the list is shown and has laid out at least one row.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a device-name view add nothing to the result.
            TextView name = list.getChildAt(i).findViewById(R.id.tv_device_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // Tears the host down, so the next call's tab is the only one running.
        controller.pause().stop().destroy();
        return names;
    }

    @Test
    public void eachAccountSeesItsOwnOrders() {
        // The template takes two %s values, the order id and the device id. validTsEnd is 30 days
        // ahead: 86400000 ms times 30 is 2592000000, which is beyond an int, hence the long
        // literal.
        String order = "{\"_id\":\"%s\",\"status\":\"1\",\"level\":\"2\",\"limitDevices\":\"2\",\"cycleDays\":\"7\","
                + "\"trialPeriod\":\"0\",\"validTsEnd\":" + (System.currentTimeMillis() + 86400000L * 30) + ",\"devices\":[{\"did\":\"%s\"}]}";
        // Each order is added only after its own account has signed in.
        signInByApi("first@cloud.example");
        server.addOrder("first@cloud.example", String.format(order, "o-first", "FIRSTCAM"));
        assertEquals(List.of("FIRSTCAM"), ordersShown());

        signInByApi("second@cloud.example");
        server.addOrder("second@cloud.example", String.format(order, "o-second", "SECONDCAM"));
        assertEquals(List.of("SECONDCAM"), ordersShown());
    }

    /** The first shown view under root whose text is text. */
    private static View withText(View root, String text) {
        // contentEquals compares the string with any CharSequence, such as styled text, char by
        // char.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        // Searches depth-first in child order and returns the first match; it returns null when
        // nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap where the view is shown. */
    private static void tap(View view) {
        // Taps at the view's centre in window coordinates, so the touch reaches whatever view is
        // on top there, as a finger would. Unlike performClick, this needs the view to be laid
        // out.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp, so the pair reads as a tap, not a long press.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // Runs the click handling that the touch posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCameraJoinsAnOrderFromTheTab() throws Exception {
        signInByApi("order@dev.example");
        server.addDevice("order@dev.example", "{deviceId:'ORDCAM', aliasName:'Hall', deviceType:1, deviceMode:'K9', accessKey:'key-ORDCAM', timeConfig:{tzName:'UTC', tzValue:'UTC'}}");
        // Reads the device list back from the server and loads it into the app's device cache, so
        // the picker can list the camera named Hall.
        DeviceListBean devices = new Gson().fromJson(server.deviceList("order@dev.example"), DeviceListBean.class);
        app.getDeviceCache().upDate(devices.conDevices, devices.devGenerals);
        // This test's own paid order, for at most two cameras.
        server.addOrder("order@dev.example", "{_id:'ORD1', status:'1', level:'2', limitDevices:'2', cycleDays:'7', trialPeriod:'0', validTsStart:"
                + System.currentTimeMillis() + ", validTsEnd:" + (System.currentTimeMillis() + 30 * 86400_000L) + ", product:{unit:'monthly', buyMode:'prepay'}}");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CloudNavigation.createCloudFragment()).commitNow();
        // The add-cameras entry appears only after the order has loaded.
        idleUntil(() -> withText(activity.getWindow().getDecorView(), app.getString(R.string.cloud_order_add_cameras)) != null);
        tap(withText(activity.getWindow().getDecorView(), app.getString(R.string.cloud_order_add_cameras)));

        // The tap starts the camera picker for a result, and the picker is built from that same
        // intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        CloudAddDeviceActivity picker = Robolectric.buildActivity(CloudAddDeviceActivity.class, pick).setup().get();
        tap(withText(picker.getWindow().getDecorView(), app.getString(R.string.common_confirm))); // none picked yet: nothing happens
        assertFalse(picker.isFinishing());
        // Picks the camera by its alias.
        tap(withText(picker.getWindow().getDecorView(), "Hall"));
        tap(withText(picker.getWindow().getDecorView(), app.getString(R.string.common_confirm)));
        // Confirming with a camera picked sets the result and finishes the picker.
        idleUntil(picker::isFinishing);
        // Delivers the picker's result to the tab's host screen, as Android would after the picker
        // closes.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits for the camera-count text formatted with 1 and 2, meaning one camera of the
        // order's limit of two.
        idleUntil(() -> withText(activity.getWindow().getDecorView(), String.format(app.getString(R.string.cloud_plan_camera_num), 1, 2)) != null);
    }
}
