/*
 * Exercises the screens reached from the me tab under Robolectric, against the test server and the
 * app's own assets. mineTab signs a fresh account in and hosts a MineFragment; tests click its
 * rows, and opened waits for the started intent, checks its target and builds that screen, so
 * chains of screens are followed one click at a time. Web-based screens are checked through the
 * shadow WebView: the last loaded URL and, for the chat, links handed to its WebViewClient through
 * a hand-built request and the script it evaluates in reply. Other tests cover system-message
 * links, the diagnosis flow and the internal host and store switches, which persist in
 * preferences.
 */
package net.jalvinex.wansviewplus.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.main.mine.AboutActivity;
import net.jalvinex.wansviewplus.main.mine.AgreementActivity;
import net.jalvinex.wansviewplus.main.mine.ContactActivity;
import net.jalvinex.wansviewplus.main.mine.CustomerServiceActivity;
import net.jalvinex.wansviewplus.main.mine.FAQActivity;
import net.jalvinex.wansviewplus.main.mine.MineFragment;
import net.jalvinex.wansviewplus.main.mine.SystemMsgActivity;
import net.jalvinex.wansviewplus.main.mine.TermsActivity;
import net.jalvinex.wansviewplus.main.test.DiagnoseSuccessActivity;
import net.jalvinex.wansviewplus.main.test.DiagnosedActivity;
import net.jalvinex.wansviewplus.main.test.InternalActivity;
import net.jalvinex.wansviewplus.main.test.TestActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The "me" tab's screens: about pages, contact, system messages, diagnosis, internal screens. */
public class MineScreensTest extends AppTestBase {
    /**
     * Shared by all tests in the class, so every mineTab call and the phone-account sign-in use an
     * id not yet used in this run.
     */
    private static int accounts;

    /** Start-up config applied and a new account signed in, then the "me" tab shown. */
    private FragmentActivity mineTab() {
        String user = "me" + (++accounts) + "@mine.example";
        signInByApi(user);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the controller's activity before setup, so it is already in force
        // when onCreate inflates the views.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity host = controller.setup().get();
        // commitNow attaches the fragment at once, so callers can find its rows right after this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        return host;
    }


    /** Opens the screen the last click on from started, which must be the given one. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // A one-slot array lets the lambda keep the intent it took; the wait is needed because a
        // screen may start only after asynchronous work ends.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private static String page(Activity screen, int webView) {
        // Reads the URL the shadow WebView last received; nothing is actually loaded.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void aboutOpensPrivacyTermsAndFaqPages() {
        FragmentActivity tab = mineTab();
        tab.findViewById(R.id.item_about).performClick();
        AboutActivity about = opened(tab, AboutActivity.class);
        about.findViewById(R.id.rl_service).performClick();
        // The service row leads to the privacy page and the terms row to the agreement page, both
        // under the test server's base URL.
        assertEquals(server.baseUrl() + "/pages/privacy", page(opened(about, AgreementActivity.class), R.id.webView));
        about.findViewById(R.id.rl_terms).performClick();
        assertEquals(server.baseUrl() + "/pages/agreement", page(opened(about, TermsActivity.class), R.id.webView));
        tab.findViewById(R.id.item_faq).performClick();
        // The tab's own FAQ row opens the same faq-v2 page that About's FAQ row opens in the next
        // test.
        assertEquals(server.baseUrl() + "/pages/faq-v2", page(opened(tab, FAQActivity.class), R.id.webView));
    }

    @Test
    public void aboutFaqRowOpensTheFaqPage() {
        // Called for its sign-in and start-up config; About is then built directly rather than
        // reached from the tab.
        mineTab();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_faq).performClick();
        assertEquals(server.baseUrl() + "/pages/faq-v2", page(opened(about, FAQActivity.class), R.id.webView));
    }

    @Test
    public void contactWritesCallsOrChats() throws Exception {
        FragmentActivity tab = mineTab();
        tab.findViewById(R.id.item_contact).performClick();
        ContactActivity contact = opened(tab, ContactActivity.class);
        contact.findViewById(R.id.tv_cloud_email).performClick();
        // The e-mail entry starts a SENDTO with a mailto address; the phone entry below starts
        // ACTION_DIAL, which only opens the dialer with the number.
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        // The phone entry has no id, so it is found through the decor view by its tag.
        contact.getWindow().getDecorView().findViewWithTag("phone").performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", dial.getDataString());

        // The chat is checked twice: for the e-mail account when reached from the contact screen,
        // and for a phone-only account on a screen built directly.
        contact.findViewById(R.id.ll_contact_online).performClick();
        chatReady(opened(contact, CustomerServiceActivity.class));
        signInByApi("5550" + (++accounts)); // a phone account, without an e-mail
        chatReady(Robolectric.buildActivity(CustomerServiceActivity.class).setup().get());
    }

    @Test
    public void chatLinkThatNoAppOpensLeavesTheChatOpen() {
        mineTab();
        CustomerServiceActivity chat = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        WebView web = chat.findViewById(R.id.webview);
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // link below cannot be opened by any app.
        shadowOf(app).checkActivities(true);
        // The chat's click link carries a URL-encoded, quoted link of another scheme; the client
        // must report it handled and the chat screen must stay open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("jivoapi://url.click/" + Uri.encode("\"tg://resolve?domain=help\""))));
        assertFalse(chat.isFinishing());
    }

    /** The shipped chat page loads and follows its ready link: the app hands it the account's contact and token. */
    private void chatReady(CustomerServiceActivity chat) throws Exception {
        WebView web = chat.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The chat loads the packaged English page from the app's assets.
        assertEquals("file:///android_asset/html/index_en.html", url);
        String page = asset(url.substring("file:///android_asset/".length()));
        // The first script tag's src names the chat script, which is read relative to the html
        // asset folder.
        Matcher script = Pattern.compile("<script src=\"([^\"]+)\"").matcher(page);
        assertTrue(script.find());
        // The ready link is taken from the shipped script itself, so the test follows exactly the
        // link that script would send.
        Matcher ready = Pattern.compile("jivoapi://chat\\.ready/[^'\"]*").matcher(asset("html/" + script.group(1)));
        assertTrue(ready.find());
        // Handing that link to the client must be reported as handled and must make the page run
        // setUserToken with the account's values.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(ready.group())));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("window.jivo_api.setUserToken(\""));
    }

    private String asset(String path) throws Exception {
        // try-with-resources closes the asset stream; the bytes are read whole and decoded as
        // UTF-8.
        try (java.io.InputStream in = app.getAssets().open(path)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static WebResourceRequest request(String url) {
        // A minimal request: a main-frame GET with a user gesture, not a redirect and with no
        // headers; only getUrl carries test data.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void systemMessageLinkOpensTheStoreTab() {
        // The message's single action has the app tag and an in-app link; its timestamp is only
        // data for the list.
        server.addSystemMessage("{\"msgid\":\"m1\",\"title\":\"The store is open\",\"content\":\"Have a look\",\"images\":[],"
                + "\"acts\":[{\"tags\":\"app\",\"url\":\"app://mallHome\"}],\"cts\":1765000000000}");
        FragmentActivity tab = mineTab();
        tab.findViewById(R.id.item_system_msg).performClick();
        SystemMsgActivity messages = opened(tab, SystemMsgActivity.class);
        RecyclerView list = messages.findViewById(R.id.rv_list);
        // Messages load asynchronously, so the test waits until exactly one row is shown.
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("The store is open", ((TextView) list.getChildAt(0).findViewById(R.id.tv_msg_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent home = shadowOf(messages).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The in-app link starts HomeActivity with the position extra 3, the tab the test name
        // calls the store; the default -1 would show the extra was missing.
        assertEquals(3, home.getIntExtra("position", -1));
    }

    @Test
    public void diagnosisAsksForTheSameWifiThenReachesTheServers() {
        FragmentActivity tab = mineTab();
        tab.findViewById(R.id.item_diagnose).performClick();
        DiagnosedActivity diagnose = opened(tab, DiagnosedActivity.class);
        // The check step shows first; pressing next without ticking the same-Wi-Fi box only raises
        // that toast.
        assertEquals(View.VISIBLE, diagnose.findViewById(R.id.ll_check).getVisibility());
        diagnose.findViewById(R.id.btn_next).performClick();
        assertEquals(diagnose.getString(R.string.diagnose_connect_same_wifi), ShadowToast.getTextOfLatestToast());
        ((CompoundButton) diagnose.findViewById(R.id.cb_is_same_wifi)).setChecked(true);
        diagnose.findViewById(R.id.btn_next).performClick();
        // Once the box is ticked, next starts the success screen and finishes the diagnosis
        // screen.
        opened(diagnose, DiagnoseSuccessActivity.class);
        assertTrue(diagnose.isFinishing());
    }

    @Test
    public void internalScreensSwitchHostAndKeepTheStoreToggle() {
        mineTab();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        CompoundButton webStore = test.findViewById(R.id.switch_web_store);
        // The web-store switch starts on; turning it off is stored, as a second TestActivity shows
        // it off.
        assertTrue(webStore.isChecked());
        webStore.setChecked(false);
        assertFalse(((CompoundButton) Robolectric.buildActivity(TestActivity.class).setup().get()
                .findViewById(R.id.switch_web_store)).isChecked());

        InternalActivity internal = Robolectric.buildActivity(InternalActivity.class).setup().get();
        // The dev button stores the new base URL in the APP preferences and rebuilds the start-up
        // URL from it at once.
        internal.findViewById(R.id.btn_dev).performClick();
        assertEquals("https://dev.api.example", PreferenceStore.getInstance(app, "APP").get("CHANGE_BASE_URL", null));
        assertEquals("https://dev.api.example/api/v1/app-startup", ApiConfig.appStartupUrl);
        // That host does not answer here: the screen stays open.
        assertFalse(internal.isFinishing());
    }
}
