/*
 * Tests gesture locking, quick-login choice, password change and account deletion end to end under
 * Robolectric against the test server. Accounts are registered on the server and signed in through
 * the real SigninActivity; screens are then opened from a fresh SecurityActivity by clicking a row
 * and building the activity from the intent it queued. Gestures are entered by dispatching
 * synthetic touches across LockGestureLayout's three-by-three grid, and the current quick-login
 * type is read back from a newly built security screen so it reflects what was stored. Deletion
 * tests go through the confirm dialog and check both the local account and what the server then
 * accepts.
 */
package net.jalvinex.wansviewplus.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.account.SigninTest;
import net.jalvinex.wansviewplus.main.account.LogoffActivity;
import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.account.SigninGestureActivity;
import net.jalvinex.wansviewplus.main.account.SigninTwiceActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.main.mine.security.ChangePasswordActivity;
import net.jalvinex.wansviewplus.main.mine.security.ModifyGestureActivity;
import net.jalvinex.wansviewplus.main.mine.security.QuickLoginSettingActivity;
import net.jalvinex.wansviewplus.main.mine.security.SecurityActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.customview.lockgesture.LockGestureLayout;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Gesture lock (set it, sign in with it) and security settings. */
public class SecurityTest extends AppTestBase {

    /**
     * Runs the looper until the activity has queued a start; the one-slot array lets the lambda
     * keep the intent it took.
     */
    private static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns straight after the click; callers wait for the outcome themselves, either a started
     * screen or error text.
     */
    private SigninActivity signin(String email, String password) {
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(activity, R.id.et_account, email);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    private void signedIn(String email, String password) {
        server.addAccount(email, password);
        // Reaching HomeActivity leaves AccountManager holding this account for the rest of the
        // test, which the security screens then act on.
        assertEquals(HomeActivity.class.getName(), waitForStart(signin(email, password)).getComponent().getClassName());
    }

    /** Opens the screen a row of the security screen starts. */
    private <T extends Activity> T openFromSecurity(int row, Class<T> screen) {
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(row).performClick();
        // The intent is read at once with no wait, so the row must start its screen without
        // asynchronous work.
        Intent next = shadowOf(security).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Drags a finger over the pad's dots (digits 1-9, row by row). */
    private static void draw(LockGestureLayout pad, String pattern) {
        // The pad must already be laid out, since dot centres are computed from its size.
        assertTrue(pad.getWidth() > 0);
        float x = 0, y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            // Only digits 1-9 map to dots 0-8; for example '8' gives dot 7, column 7 % 3 = 1 and
            // row 7 / 3 = 2, so x = 1.5 * w / 3 = w / 2 and y = 2.5 * h / 3.
            int dot = pattern.charAt(i) - '1';
            x = (dot % 3 + 0.5f) * pad.getWidth() / 3;
            y = (dot / 3 + 0.5f) * pad.getHeight() / 3;
            // The first dot starts the stroke with ACTION_DOWN and each later dot extends it with
            // ACTION_MOVE; all events share time 0.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting the finger at the last dot ends the stroke, so the pad can judge the pattern.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String quickLoginType() {
        // A newly built screen reads the saved setting, so the label shows what was stored, not a
        // stale view.
        return textOf(Robolectric.buildActivity(SecurityActivity.class).setup().get(), R.id.tv_quick_login_type);
    }

    private ModifyGestureActivity setGesture(String pattern) {
        ModifyGestureActivity modify = openFromSecurity(R.id.rl_set_gesture, ModifyGestureActivity.class);
        LockGestureLayout pad = modify.findViewById(R.id.lockGestureLayout);
        draw(pad, pattern);
        // After the first stroke the hint asks for the same pattern again; the second stroke
        // confirms it.
        assertEquals(app.getString(R.string.me_set_gesture_again), textOf(modify, R.id.tv_gesture_hint));
        draw(pad, pattern);
        return modify;
    }

    private SigninGestureActivity gestureSignin(String account) {
        // The account extra tells the gesture screen whose stored pattern to check.
        Intent start = new Intent(app, SigninGestureActivity.class).putExtra("account", account);
        return Robolectric.buildActivity(SigninGestureActivity.class, start).setup().get();
    }

    @Test
    public void setGesture_thenSignInWithIt() {
        signedIn("gus@example.com", "pass11");
        // A confirmed gesture finishes the screen and switches quick login to the gesture type.
        assertTrue(setGesture("1478").isFinishing());
        assertEquals(app.getString(R.string.me_security_gesture), quickLoginType());

        SigninGestureActivity signin = gestureSignin("gus@example.com");
        LockGestureLayout pad = signin.findViewById(R.id.lockGestureLayout);
        draw(pad, "1479");
        // One wrong stroke leaves the hint showing 4 tries left.
        assertEquals(app.getString(R.string.login_gesture_wrong, 4), textOf(signin, R.id.tv_gesture_hint));
        draw(pad, "1478");
        assertEquals(HomeActivity.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gesture_tooShortOrUnconfirmed_isNotSaved_andLastWrongTryAsksThePassword() {
        signedIn("gina2@example.com", "pass22");
        ModifyGestureActivity modify = openFromSecurity(R.id.rl_set_gesture, ModifyGestureActivity.class);
        LockGestureLayout pad = modify.findViewById(R.id.lockGestureLayout);
        // Three dots are rejected: the hint stays at the first prompt instead of asking for a
        // repeat.
        draw(pad, "123");
        assertEquals(app.getString(R.string.me_set_gesture), textOf(modify, R.id.tv_gesture_hint));
        // A four-dot pattern is accepted, but a different second stroke sends the hint back to the
        // first prompt and saves nothing, so quick login stays automatic.
        draw(pad, "1235");
        draw(pad, "1236");
        assertEquals(app.getString(R.string.me_set_gesture), textOf(modify, R.id.tv_gesture_hint));
        assertFalse(modify.isFinishing());
        assertEquals(app.getString(R.string.me_auto_login), quickLoginType());

        setGesture("2589");
        SigninGestureActivity signin = gestureSignin("gina2@example.com");
        pad = signin.findViewById(R.id.lockGestureLayout);
        // Five wrong strokes use up every try; the screen then hands the same account to the
        // password-again screen.
        for (int i = 0; i < 5; i++) draw(pad, "1235");
        Intent next = shadowOf(signin).getNextStartedActivity();
        assertEquals(SigninTwiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gina2@example.com", next.getStringExtra("account"));
    }

    @Test
    public void quickLoginSetting_keepsOneTypeOn() {
        signedIn("quinn@example.com", "pass33");
        setGesture("3579");
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // The quick-login row has its own id; with a gesture set, the gesture option starts
        // checked.
        security.findViewById(R.id.item_quick_login).performClick();
        Intent next = shadowOf(security).getNextStartedActivity();
        QuickLoginSettingActivity quick = Robolectric.buildActivity(QuickLoginSettingActivity.class, next).setup().get();
        assertTrue(((RadioButton) quick.findViewById(R.id.rb_gesture)).isChecked());

        // Each option click changes the stored type at once, as the freshly read label shows.
        quick.findViewById(R.id.rb_fingerprint).performClick();
        assertEquals(app.getString(R.string.me_fingerprint_login), quickLoginType());
        quick.findViewById(R.id.rb_auto_login).performClick();
        assertEquals(app.getString(R.string.me_auto_login), quickLoginType());
    }

    @Test
    public void changePassword_thenTheNewOneSignsIn() {
        signedIn("carl@example.com", "old111");
        ChangePasswordActivity change = openFromSecurity(R.id.rl_change_password, ChangePasswordActivity.class);
        type(change, R.id.et_old_password, "wrong");
        type(change, R.id.et_new_password, "new222");
        change.findViewById(R.id.btn_ok).performClick();
        // The server's error text appears once the failed change returns.
        idleUntil(() -> textOf(change, R.id.tv_error).length() > 0);
        assertEquals("Incorrect password", textOf(change, R.id.tv_error));

        type(change, R.id.et_old_password, "old111");
        change.findViewById(R.id.btn_ok).performClick();
        idleUntil(change::isFinishing);
        // After success the stored account info holds the new password.
        assertEquals("new222", AccountManager.getInstance().getAccountInfo().password);

        SigninActivity old = signin("carl@example.com", "old111");
        // The old password now fails with an error shown, while the new one reaches HomeActivity.
        idleUntil(() -> textOf(old, R.id.tv_error).length() > 0);
        assertEquals(HomeActivity.class.getName(), waitForStart(signin("carl@example.com", "new222")).getComponent().getClassName());
    }

    @Test
    public void logoff_deletesTheAccount() {
        signedIn("olga@example.com", "pass44");
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(R.id.rl_log_off).performClick();
        // The confirm button belongs to the dialog, so it is found through the latest shown
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logoff).performClick();
        Intent next = shadowOf(security).getNextStartedActivity();
        assertEquals(LogoffActivity.class.getName(), next.getComponent().getClassName());
        LogoffActivity logoff = Robolectric.buildActivity(LogoffActivity.class, next).setup().get();
        type(logoff, R.id.et_password, "wrong");
        logoff.findViewById(R.id.btn_logoff).performClick();
        idleUntil(() -> textOf(logoff, R.id.tv_error).length() > 0);

        type(logoff, R.id.et_password, "pass44");
        logoff.findViewById(R.id.btn_logoff).performClick();
        idleUntil(logoff::isFinishing);
        // The sign-in screen is started through the application, so the app's shadow holds that
        // intent.
        assertEquals(SigninActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The local account is cleared to an empty string.
        assertEquals("", AccountManager.getInstance().getAccount());

        SigninActivity again = signin("olga@example.com", "pass44");
        idleUntil(() -> textOf(again, R.id.tv_error).length() > 0);
        // The server no longer knows the address, so signing in again fails with this text.
        assertEquals("Account does not exist", textOf(again, R.id.tv_error));
    }

    @Test
    public void logoff_ofAGoogleAccount_afterPickingItAgain() {
        signedIn("first@example.com", "pass66"); // loads the start-up config, as the splash does before Google sign-in
        // A three-part token whose middle part is the URL-safe, unpadded Base64 of a JSON body
        // carrying the e-mail.
        String token = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"email\":\"gina@example.com\"}".getBytes(StandardCharsets.UTF_8)) + ".s";
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.findViewById(R.id.btn_google).performClick();
        // The Google button starts a sign-in for result; that same intent is also queued as a
        // plain start and is taken off that queue so the later wait finds the screen started after
        // sign-in.
        Intent google = shadowOf(signin).getNextStartedActivityForResult().intent;
        shadowOf(signin).getNextStartedActivity();
        // SigninTest.googleResult wraps the token as that sign-in's result.
        shadowOf(signin).receiveResult(google, Activity.RESULT_OK, SigninTest.googleResult(token));
        assertEquals(HomeActivity.class.getName(), waitForStart(signin).getComponent().getClassName());

        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(R.id.rl_log_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logoff).performClick();
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        // Deleting this account first asks for it to be picked again: the test waits for a
        // for-result start with request code 3 and answers it with the same token.
        idleUntil(() -> (pick[0] = shadowOf(security).getNextStartedActivityForResult()) != null && pick[0].requestCode == 3);
        shadowOf(security).receiveResult(pick[0].intent, Activity.RESULT_OK, SigninTest.googleResult(token));
        // Deletion is done once the local account is empty; the test server then rejects a device
        // list for the account's google: key with IllegalArgumentException.
        idleUntil(() -> AccountManager.getInstance().getAccount().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> server.deviceList("google:gina@example.com"));
    }

    @Test
    public void logoffDialog_withDevices_doesNothing() {
        signedIn("dora@example.com", "pass55");
        Camera camera = new Camera();
        camera.deviceId = "K900";
        // One cached camera means the account now has a device.
        app.getDeviceCache().upDate(Collections.singletonList(camera), null);
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(R.id.rl_log_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logoff).performClick();
        // Idling runs any posted work, so the null start shows that confirming does nothing while
        // a device is listed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(security).getNextStartedActivity());
    }
}
