/*
 * Robolectric tests of the cloud storage web pages and the store tab. Each test signs in a fresh
 * account and opens a screen, either inside a bare host activity or from an intent the app
 * started. It then drives the screen's WebView through the same JavaScript interface the page
 * itself would call. Results are read back from four places: the WebView shadow's last loaded URL,
 * its last evaluated script, the requests the server recorded and the counters of an EventBus
 * subscriber. Because `signIn` numbers its user names, no two sign-ins in one run share an
 * account.
 */
package net.jalvinex.wansviewplus.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.jalvinex.common.CloudServiceLocator;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.event.CloudBuyEvent;
import net.jalvinex.wansviewplus.event.CloudRefreshEvent;
import net.jalvinex.wansviewplus.main.cloud.CloudNavigation;
import net.jalvinex.wansviewplus.main.cloud.CloudPlanHistoryActivity;
import net.jalvinex.wansviewplus.main.cloud.PaypalWebActivity;
import net.jalvinex.wansviewplus.main.store.StoreFragment;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Buying and purchase history, the store tab, the commands the store and portal pages call. */
public class StoreWebTest extends AppTestBase {
    /**
     * Sign-in counter shared by every test in the class. Being static, it keeps rising from test
     * to test within one run, so a user name is never handed out twice.
     */
    private static int accounts;

    /**
     * EventBus subscriber that only counts deliveries of each event type. The test registers it
     * just around the commands that post events and unregisters it in finally, so a failed
     * assertion never leaves it registered for later tests.
     */
    public static class Events {
        int buys, refreshes;

        @Subscribe
        public void onBuy(CloudBuyEvent event) {
            buys++;
        }

        @Subscribe
        public void onRefresh(CloudRefreshEvent event) {
            refreshes++;
        }
    }

    /** Start-up config applied, a new account signed in; returns its user name. */
    private String signIn() {
        String user = "store" + (++accounts) + "@store.example";
        signInByApi(user);
        return user;
    }


    private static FragmentActivity host(Fragment fragment) {
        // The theme is set on the not-yet-created activity so that it is already in place when
        // setup() creates the activity and its views.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        // commitNow adds the fragment synchronously, so its views exist as soon as this method
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // Polls until the activity has recorded a started intent. The one-element array lets the
        // lambda hand back the intent it found, since a lambda can only capture effectively final
        // locals.
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What the page's window.store.call(name, json) does; the bridge runs it on the main thread. */
    private static void command(WebView page, String name, String json) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("store");
        // The bridge is looked up under the name the page uses and its call(String, String) is
        // invoked by reflection, because the bridge's class is not named here. setAccessible lets
        // the call through even if that class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, name, json);
        // Idling the main looper runs whatever the bridge posted there, so the caller sees the
        // command's effects as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cloudPagesCallTheAppsCommandsAndOpenThePlanList() throws Exception {
        // Opens the cloud about page through CloudNavigation and builds the web activity from the
        // intent that was started. Then it checks that the page answers the user and activity
        // queries, and that the subscribe and startUrl commands each post their event.
        String user = signIn();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CloudNavigation.openCloudAbout(activity);
        Intent intent = started(activity);
        assertEquals(ApiConfig.introductionUrl, intent.getStringExtra("url"));
        Activity about = Robolectric.buildActivity(CloudServiceLocator.WebActivity.class, intent).setup().get();
        // The WebView is reached by position: the first child of the content frame, then that
        // child's first child. A change to the nesting of the activity's layout makes these casts
        // fail.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(ApiConfig.introductionUrl, shadowOf(page).getLastLoadedUrl());

        command(page, "getUserInfo", "{\"callbackname\":\"onUser\"}");
        // A reply comes back as a script that calls the callback named in the request JSON, so
        // waiting for "onUser(" confirms the reply arrived. String.valueOf turns a still-null last
        // script into "null", so startsWith never throws.
        idleUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("onUser("));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(user));
        command(page, "getActivityInfo", "{\"callbackname\":\"onActivity\"}");
        // The activity reply is expected to start with an activityPolicies field in its JSON
        // argument.
        idleUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("onActivity({\"activityPolicies\":"));

        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            command(page, "subscribe", "{\"status\":\"ok\"}");
            // The count can be checked at once because command has already idled the main looper
            // after subscribe with status ok.
            assertEquals(1, events.refreshes);
            // The offer page's buy link opens the plan list page.
            command(page, "startUrl", "{\"url\":\"" + ApiConfig.buyPlanListUrl + "\"}");
            Intent planList = started(about);
            assertEquals(ApiConfig.buyPlanListUrl, planList.getStringExtra("url"));
            // Opening the plan list through startUrl is expected to post exactly one buy event
            // besides starting the page.
            assertEquals(1, events.buys);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void historyListsNoPaidOrderAndPaypalReturnIsNotPaid() {
        signIn();
        Fragment tab = CloudNavigation.createCloudFragment();
        FragmentActivity activity = host(tab);
        // The cloud tab requests the order list without being asked; waiting for that request
        // makes sure the tab's first load has run before the title button is clicked.
        idleUntil(() -> server.lastRequest("/order-list") != null);
        activity.findViewById(R.id.iv_right).performClick();
        Intent intent = started(activity);
        // Robolectric does not launch the started activity itself, so the history screen is built
        // from the captured intent.
        CloudPlanHistoryActivity history = Robolectric.buildActivity(CloudPlanHistoryActivity.class, intent).setup().get();
        ViewGroup column = (ViewGroup) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout content = (LinearLayout) column.getChildAt(0);
        // Two children are expected; the second is the one holding the empty-list text checked
        // below.
        idleUntil(() -> content.getChildCount() == 2);
        // The history asks for order statuses 1, 2 and 3 together, sent as a JSON array.
        assertEquals("[1,2,3]", server.lastRequest("/order-list").data().get("status").toString());
        assertEquals(history.getString(R.string.cloud_storage_empty), ((TextView) content.getChildAt(1)).getText().toString());

        // The PayPal checkout page (PaypalWebActivity.start): PayPal's return is refused (nothing is paid here), a cancel closes it.
        Intent pay = new Intent(app, PaypalWebActivity.class).putExtra("url", server.baseUrl() + "/pages/checkout").putExtra("orderId", "o-1");
        // The checkout screen is built straight from its intent, with the URL on the server and an
        // order id that the cancel request must carry back.
        PaypalWebActivity checkout = Robolectric.buildActivity(PaypalWebActivity.class, pay).setup().get();
        PaypalWebActivity.NativeListener listener = (PaypalWebActivity.NativeListener)
                shadowOf((WebView) checkout.findViewById(R.id.wb_pay)).getJavascriptInterface("nativeListener");
        // An order-return message must lead to a return request and a toast, but not to a new
        // screen or to the checkout closing.
        listener.postMessage("{\"event\":\"order-return\",\"context\":\"ctx-1\"}");
        idleUntil(() -> server.lastRequest("/paypal-return") != null);
        idleUntil(() -> true);
        idleUntil(() -> ShadowToast.getLatestToast() != null); // the refused confirm is told, not silent
        assertNull(shadowOf(checkout).getNextStartedActivity());
        assertFalse(checkout.isFinishing());
        listener.postMessage("{\"event\":\"order-cancel\"}");
        idleUntil(() -> server.lastRequest("/paypal-cancel") != null);
        // The cancel request carries the order id from the intent extra, "o-1".
        assertEquals("o-1", server.lastRequest("/paypal-cancel").data().get("orderId").getAsString());
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void storeTabLoadsTheRegionsStorePage() throws Exception {
        String user = signIn();
        // Home saves the store page of the account's region under this key (HomeActivity.updateMallBadge).
        String store = server.baseUrl() + "/pages/mall";
        // The key joins a fixed prefix with the account id, so the saved URL belongs only to the
        // account that is signed in.
        PreferenceStore.getInstance(app, "ACCOUNT").put("SAVE_MALL_URL_" + AccountManager.getInstance().getAccountId(), store);
        FragmentActivity activity = host(new StoreFragment());
        WebView page = activity.findViewById(R.id.base_web_view);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.sfl_refresh);
        assertEquals(store, shadowOf(page).getLastLoadedUrl());
        // The refresh spinner stays on while the page loads. The shadow WebView loads nothing
        // itself, so onPageFinished is called by hand to end the load.
        assertTrue(refresh.isRefreshing());
        shadowOf(page).getWebViewClient().onPageFinished(page, store);
        assertFalse(refresh.isRefreshing());
        // The store page calls the app's commands as the portal pages do.
        command(page, "getUserInfo", "{\"callbackname\":\"onUser\"}");
        idleUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("onUser("));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(user));
    }
}
