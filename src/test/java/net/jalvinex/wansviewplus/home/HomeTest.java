/*
 * Robolectric tests that run HomeActivity against the test server from AppTestBase. Each test
 * registers a fresh account, signs in through UserApiUnit and builds Home, then idles the main
 * looper until the expected state appears. The account helpers share one static counter, so every
 * account name is distinct. Private badge fields are read by reflection, and dialogs are found
 * among Robolectric's shown dialogs. The tests cover tab switching, the alert and "me" badges, the
 * bind-email flow through BoundEmailActivity and its mailed link, and the biometric sign-in offer.
 */
package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.ShapeBadgeItem;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.account.ActiveSuccessActivity;
import net.jalvinex.wansviewplus.main.alert.AlertFragment;
import net.jalvinex.wansviewplus.main.device.DeviceFragment;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.main.mine.bind.BoundEmailActivity;
import net.jalvinex.wansviewplus.main.mine.MineFragment;
import net.jalvinex.wansviewplus.main.mine.security.SecurityActivity;
import net.jalvinex.wansviewplus.main.store.StoreFragment;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.customview.dialog.MergeAccountDialog;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.BiometricUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Home: each tab opens its fragment; a device with alarms lights the alert badge; the biometric offer. */
public class HomeTest extends AppTestBase {
    /**
     * Static, so it keeps counting across tests in one JVM and no name is reused. The phone-number
     * test increments it too.
     */
    private static int accounts;

    /**
     * Uses the same fixed password that newAccount registers. It blocks in await until the sign-in
     * callback fires, then returns the same name so calls can be nested as signIn(newAccount()).
     */
    private String signIn(String user) {
        UserApiUnit api = new UserApiUnit(app);
        await((ResultCallback<SigninBean> cb) -> api.signin(user, "pw123456", cb));
        return user;
    }

    private String newAccount() {
        String user = "home" + (++accounts) + "@home.example";
        server.addAccount(user, "pw123456");
        return user;
    }

    /**
     * The storage permission is granted before setup. Idling the looper afterwards runs whatever
     * Home posted during create, start and resume before the caller inspects it.
     */
    private ActivityController<HomeActivity> openHome() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Keeps only fragments that are added and not hidden. Fragments that a tab switch hides stay
     * out, so a correct switch yields exactly one entry.
     */
    private static List<Fragment> shown(HomeActivity home) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                shown.add(fragment);
            }
        }
        return shown;
    }

    @Test
    public void eachTabOpensItsFragment() {
        signIn(newAccount());
        // the start-up config the splash fetches names the store (mallUrl) that the store tab needs
        await(new UserApiUnit(app)::fetchAppStartup);
        HomeActivity home = openHome().get();
        // Indexed by tab position. Position 2 has no expected class, so for it only the
        // one-visible-fragment-with-a-view check runs.
        Class<?>[] tabs = {DeviceFragment.class, AlertFragment.class, null, StoreFragment.class, MineFragment.class};
        // Walks backwards from 4 to 0, so each selectTab moves to a tab different from the one
        // selected just before.
        for (int position = 4; position >= 0; position--) {
            home.selectTab(position);
            // Fragment transactions are posted, and idling commits them before the visible
            // fragments are counted.
            shadowOf(Looper.getMainLooper()).idle();
            List<Fragment> shown = shown(home);
            assertEquals(1, shown.size());
            assertNotNull(shown.get(0).getView());
            if (tabs[position] != null) {
                assertEquals(tabs[position], shown.get(0).getClass());
            }
        }
    }

    @Test
    public void theAlertBadgeShowsWhenADeviceHasAlarms() throws Exception {
        String user = newAccount();
        // The alarm's did matches the device added to this user, so the survey Home makes for the
        // user's devices has an alarm to find.
        server.addDevice(user, "{deviceId:'A1', deviceType:1, deviceMode:'K3C', networkConfig:{netLinkType:'wifi', wifiRssi:'-40', wifiSignal:'80'}}");
        server.addAlarm("{\"did\":\"A1\",\"cts\":\"1\",\"cdate\":\"20261216\",\"ctime\":\"20261216080000\"}");
        signIn(user);
        HomeActivity home = openHome().get();
        // alertBadge is private. Reflection fetches the badge object once, and the lambda below
        // polls that same object.
        java.lang.reflect.Field field = HomeActivity.class.getDeclaredField("alertBadge");
        field.setAccessible(true);
        ShapeBadgeItem badge = (ShapeBadgeItem) field.get(home);
        // Waits until Home unhides the badge. By then the alarms-survey request must have reached
        // the server.
        idleUntil(() -> !badge.isHidden());
        assertNotNull(server.lastRequest("alarms-survey"));
    }

    @Test
    public void aPhoneAccountIsNudgedToBindAnEmailUntilTheMailedLinkIsOpened() throws Exception {
        // A digits-only name with no @ serves as the phone account. It shares the counter with
        // newAccount so it stays unique.
        String user = "55501" + (++accounts);
        server.addAccount(user, "pw123456");
        signIn(user);
        ActivityController<HomeActivity> home = openHome();
        // meBadge is read the same way as alertBadge. The Field object is reused at the end for a
        // second Home instance.
        java.lang.reflect.Field field = HomeActivity.class.getDeclaredField("meBadge");
        field.setAccessible(true);
        ShapeBadgeItem badge = (ShapeBadgeItem) field.get(home.get());
        idleUntil(() -> !badge.isHidden());
        // The cast fails the test if the latest dialog is not the MergeAccountDialog nudge.
        MergeAccountDialog nudge = (MergeAccountDialog) ShadowDialog.getLatestDialog();
        assertTrue(nudge.isShowing());
        // Clicking btn_formatting in the nudge is expected to start BoundEmailActivity, which the
        // next started intent confirms.
        nudge.findViewById(R.id.btn_formatting).performClick();

        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BoundEmailActivity.class.getName(), started.getComponent().getClassName());
        // The bind screen is built from the exact intent Home fired, so any extras it carries
        // reach the screen.
        ActivityController<BoundEmailActivity> bind = Robolectric.buildActivity(BoundEmailActivity.class, started).setup();
        ((EditText) bind.get().findViewById(R.id.et_email)).setText("bound@home.example");
        bind.get().findViewById(R.id.btn_ok).performClick();
        // After submitting, the screen finishes once the server answers, and the next activity it
        // starts must be ActiveSuccessActivity.
        idleUntil(bind.get()::isFinishing);
        assertEquals(ActiveSuccessActivity.class.getName(), shadowOf(bind.get()).getNextStartedActivity().getComponent().getClassName());
        bind.pause().stop().destroy();
        // Submitting the address alone does not bind it. The account stays unbound until the
        // mailed link is opened.
        assertFalse(AccountManager.getInstance().hasBoundEmail());

        // the user leaves for the mail, opens the link there and comes back: the app reloads the user's info
        home.pause().stop();
        // Opening the mailed link over plain HTTP confirms the binding on the server. Its JSON
        // reply must contain code "0".
        try (java.io.InputStream opened = new java.net.URL(server.mailedLink("bound@home.example")).openStream()) {
            assertTrue(new String(opened.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("\"code\":\"0\""));
        }
        // Restarting and resuming brings Home back to the front, which is where it reloads the
        // user's info. The wait lasts until that reload marks the email bound.
        home.restart().resume();
        idleUntil(() -> AccountManager.getInstance().hasBoundEmail());
        // A fresh SecurityActivity reads the bound address from the reloaded account.
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        assertEquals("bound@home.example", ((TextView) security.findViewById(R.id.tv_bound_value)).getText().toString());

        HomeActivity again = openHome().get();
        // a bound account goes through the clearing path, which stamps its time and hides the badge
        PreferenceStore store = PreferenceStore.getInstance(app, "ACCOUNT");
        // The key ends with the user id, so the click stamp is kept per account.
        idleUntil(() -> store.contains("ON_CLICK_BIND_EMAIL_TIME_" + AccountManager.getInstance().getUserId()));
        // The same Field reads meBadge from the new instance, because it applies to any
        // HomeActivity.
        assertTrue(((ShapeBadgeItem) field.get(again)).isHidden());
    }

    @Test
    public void homeOffersBiometricSigninOnceWhereTheDeviceAllowsIt() {
        // The androidx BiometricManager consults the platform service. Its shadow is set to report
        // strong biometrics as available.
        ShadowBiometricManager biometrics = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        String user = signIn(newAccount());
        openHome();
        // Finds the offer by its title text. A null here fails at the click on the next line.
        AlertDialog offer = shownDialog(app.getString(R.string.touch_id_enable_title));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer stores the choice for this user only.
        assertTrue(BiometricUtils.INSTANCE.isBiometricEnabled(app, user));

        // A second Home for the same user must not offer again, since the choice is already saved.
        openHome();
        assertNull(shownDialog(app.getString(R.string.touch_id_enable_title)));
    }

    /**
     * Checks every dialog shown so far. It skips any that are no longer showing or lack
     * AppCompat's alertTitle view. contentEquals compares the title as a CharSequence, so styled
     * text still matches. Returns null when nothing matches.
     */
    private static AlertDialog shownDialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && titleView != null && title.contentEquals(titleView.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
