/*
 * Checks that each return of Home to the foreground refreshes the access token. When the server
 * refuses the refresh with "1008", the app clears the token and starts SigninActivity with the
 * account name attached. The activity controller imitates backgrounding, and refresh calls are
 * counted from the server's request log, so each round expects exactly one more.
 */
package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app coming back to the front refreshes the token in Home; a refusal (1008) signs out to sign-in. */
public class RefreshRefusedTest extends AppTestBase {

    /**
     * Pausing and stopping, then restarting and resuming, imitates leaving the app and coming
     * back.
     */
    private static void backgroundAndBack(ActivityController<HomeActivity> home) {
        home.pause().stop();
        home.restart().resume();
    }

    @Test
    public void comingBackToTheFrontRefreshesTheToken_andARefusalSignsOut() {
        signInByApi("refresh@home.example");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        String token = AccountManager.getInstance().getAccessToken();
        // Baseline count, so the later assertions measure only the refreshes caused by returning
        // to the front.
        int refreshes = refreshes();
        backgroundAndBack(home);
        // Waits for the token to change rather than for a fixed time.
        idleUntil(() -> !token.equals(AccountManager.getInstance().getAccessToken()));
        assertEquals(refreshes + 1, refreshes());

        // A one-slot array lets the lambda keep the intent it pulled.
        Intent[] next = new Intent[1];
        server.setRefreshRefusal("1008");
        try {
            backgroundAndBack(home);
            // getNextStartedActivity consumes intents one at a time, so other starts are passed
            // over until the sign-in one arrives.
            idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                    && next[0].getComponent().getClassName().equals(SigninActivity.class.getName()));
        } finally {
            // Reset in finally so that a timed-out wait does not leave the refusal on for other
            // tests.
            server.setRefreshRefusal(null);
        }
        assertEquals(refreshes + 2, refreshes());
        assertNull(AccountManager.getInstance().getAccessToken());
        // The sign-in screen receives the signed-out account name as the "account" extra.
        assertEquals("refresh@home.example", next[0].getStringExtra("account"));
    }

    private static int refreshes() {
        return (int) server.requests().stream().filter(r -> r.path.equals("/uac/v1/refresh-token")).count();
    }
}
