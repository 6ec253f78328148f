/*
 * Robolectric tests of the launch path. StartApp runs the launcher intent through the splash
 * screen and reports the activity reached and any dialog shown, while the test server supplies the
 * start-up config, app version, time zones and accounts. The tests cover the guide on first run,
 * later runs that skip the guide or sign-in, forced and optional update dialogs, and how share
 * links and push intents are routed. EventBus sticky events and the server's app version are reset
 * after each test, so one test's state does not reach the next.
 */
package net.jalvinex.wansviewplus.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.jalvinex.septekon.R;
import net.jalvinex.stub.VendorServer;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.StartApp;
import net.jalvinex.wansviewplus.event.DeviceLinkEvent;
import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.alert.AlertDetailActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingInfoActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.main.welcome.GuideActivity;
import net.jalvinex.wansviewplus.main.welcome.SplashActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.customview.dialog.UpdateDialog;
import net.jalvinex.wansviewplus.support.tools.account.TimezoneRepository;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;

public class WelcomeTest extends AppTestBase {

    @After
    public void clearStickyEvents() {
        // A share link leaves a sticky DeviceLinkEvent behind; removing it keeps it from reaching
        // a later test's Home screen.
        EventBus.getDefault().removeAllStickyEvents();
        // Puts back the version answer that the update tests changed.
        server.setAppVersion(null, "0");
    }

    @Test
    public void firstRunFetchesConfigAndTimezonesThenShowsGuide() throws Exception {
        Activity reached = StartApp.runFromLauncher(StartApp.launcherIntent());

        assertTrue(reached instanceof GuideActivity);
        assertNull(StartApp.shownDialog());
        // The first run must ask the server for its start-up config, and the UAC base URL is taken
        // from that answer.
        assertNotNull(server.lastRequest("/api/v1/app-startup"));
        assertEquals(server.baseUrl() + VendorServer.UAC, ApiConfig.uacBaseUrl);
        // Time zones are fetched in the background; the stored version becomes 1 once they are
        // saved, and only then is the lookup checked.
        idleUntil(() -> "1".equals(TimezoneRepository.INSTANCE.getLocalVersion()));
        assertEquals("Asia/Tokyo", TimezoneRepository.INSTANCE.findTimeZone("Asia/Tokyo").tzName);
    }

    @Test
    public void guideLeadsToSigninAndALaterRunSkipsIt() throws Exception {
        Activity guide = StartApp.runFromLauncher(StartApp.launcherIntent());
        View next = guide.findViewById(R.id.btn_next);
        // The next button is hidden on the first page and becomes visible on page index 2.
        assertFalse(next.isShown());
        ((ViewPager) guide.findViewById(R.id.home_viewPager)).setCurrentItem(2);
        assertTrue(next.isShown());
        next.performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The guide finishes itself, so the back stack does not return to it.
        assertTrue(guide.isFinishing());

        // A second launch goes straight to sign-in, so the guide has been marked as seen.
        assertTrue(StartApp.runFromLauncher(StartApp.launcherIntent()) instanceof SigninActivity);
    }

    @Test
    public void aLaterStartWithTheSavedSessionGoesPastSignin() throws Exception {
        // A first run is made so that the later launch does not stop at the guide.
        assertTrue(StartApp.runFromLauncher(StartApp.launcherIntent()) instanceof GuideActivity);
        server.addAccount("saved@welcome.example", "pw123456");
        AtomicBoolean signedIn = new AtomicBoolean();
        // Signs in through the API, which saves the session that the later launch picks up.
        new UserApiUnit(app).signin("saved@welcome.example", "pw123456", new ResultCallback<SigninBean>() {
            @Override
            public void onSuccess(SigninBean result) {
                signedIn.set(true);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                throw new AssertionError(errmsg);
            }
        });
        idleUntil(signedIn::get);
        // Home is taken through its whole lifecycle and destroyed before the app is launched
        // again.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();

        assertTrue(StartApp.runFromLauncher(StartApp.launcherIntent()) instanceof HomeActivity);
    }

    @Test
    public void aForcedUpdateHoldsTheStartUntilUpdated() throws Exception {
        server.setAppVersion("9.0.0", "9");
        Activity reached = StartApp.runFromLauncher(StartApp.launcherIntent());

        // The forced update keeps the start on the splash screen.
        assertTrue(reached instanceof SplashActivity);
        Dialog dialog = StartApp.shownDialog();
        assertTrue(dialog instanceof UpdateDialog);
        // A forced update offers no cancel.
        assertFalse(dialog.findViewById(R.id.btn_cancel).isShown());
        // The OK button opens the store with ACTION_VIEW, but the dialog stays up, so the start
        // stays held.
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aForcedUpdateWhoseMajorGainsADigitIsShown() throws Exception {
        // 10.0.0 is newer than this app's 2.0.21120106, though it sorts below it as text
        server.setAppVersion("10.0.0", "9");
        assertTrue(StartApp.runFromLauncher(StartApp.launcherIntent()) instanceof SplashActivity);
        assertTrue(StartApp.shownDialog() instanceof UpdateDialog);
    }

    @Test
    public void anOptionalUpdateIsOfferedOnceWithLater() throws Exception {
        // built 14 days after this app's 2.0.21120106, within the server's 30 days: optional
        server.setAppVersion("2.0.21121501", "4");
        assertTrue(StartApp.runFromLauncher(StartApp.launcherIntent()) instanceof SplashActivity);
        Dialog dialog = StartApp.shownDialog();
        assertTrue(dialog instanceof UpdateDialog);
        // Choosing later dismisses the dialog, and the start then goes on to the guide, because
        // this is a first run.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());

        // On the next launch the same version is not offered again: no dialog, and the start does
        // not stop at the splash screen.
        assertFalse(StartApp.runFromLauncher(StartApp.launcherIntent()) instanceof SplashActivity);
        assertNull(StartApp.shownDialog());
    }

    @Test
    public void pushAndShareIntentsAreRouted() throws Exception {
        // cold start: the link waits as a sticky event for the home screen
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("app://share?key=k1&name=n1&type=t1"))).setup();
        // The share link's key query parameter becomes the event's shareId.
        assertEquals("k1", EventBus.getDefault().getStickyEvent(DeviceLinkEvent.class).shareId);

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Home takes the sticky event and removes it.
        assertNull(EventBus.getDefault().getStickyEvent(DeviceLinkEvent.class));
        // The queue is emptied so that only the launches caused by the push intents are read
        // below.
        shadowOf(app).clearNextStartedActivities();
        // Each row pairs a push type with the screen it must open: 5010 opens the alert detail and
        // 1010 opens the device settings.
        String[][] routes = {{"5010", AlertDetailActivity.class.getName()}, {"1010", DeviceSettingInfoActivity.class.getName()}};
        for (String[] route : routes) {
            Intent push = new Intent(app, SplashActivity.class).putExtra("did", "D1").putExtra("type", route[0]);
            // A push intent is only passed through: the splash screen finishes at once.
            assertTrue(Robolectric.buildActivity(SplashActivity.class, push).setup().get().isFinishing());
            Intent started = shadowOf(app).getNextStartedActivity();
            while (started.getComponent().getClassName().equals(SigninActivity.class.getName())) {
                started = shadowOf(app).getNextStartedActivity(); // Home's calls without a session sign out meanwhile
            }
            assertEquals(route[1], started.getComponent().getClassName());
            assertEquals("D1", started.getStringExtra("deviceId"));
        }
    }
}
