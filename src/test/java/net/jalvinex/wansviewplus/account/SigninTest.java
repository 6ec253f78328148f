/*
 * Drives the account screens one at a time under Robolectric against the test's server. Each test
 * builds a screen with its intent, fills its fields, clicks its buttons and runs the main looper
 * until the screen starts the next one, then checks that screen's class and extras. A screen
 * started for a result, such as the country picker, is either run so its real result can be handed
 * back, or skipped by handing back the result extras directly. The helpers look views up by id and
 * expect the view types they cast to. The server records requests and sent verification codes,
 * which tests read back to check what the app sent.
 */
package net.jalvinex.wansviewplus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.account.AccountPhoneOneActivity;
import net.jalvinex.wansviewplus.main.account.CountryCodeActivity;
import net.jalvinex.wansviewplus.main.account.ForgotPasswordActivity;
import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.account.SigninBiometricActivity;
import net.jalvinex.wansviewplus.main.account.SigninPhoneActivity;
import net.jalvinex.wansviewplus.main.account.SigninTwiceActivity;
import net.jalvinex.wansviewplus.main.account.SignupActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Sign in by e-mail, phone, Google and biometrics; sign up and reset. */
public class SigninTest extends AppTestBase {

    /**
     * Runs the main looper until the activity has started another screen, and returns that start's
     * intent.
     */
    private static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the one-element
        // array keeps it. A lambda cannot assign a plain local variable.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Expects an EditText under the id; any other view type fails the cast.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Expects an explicit intent. An intent without a component has no class name to return.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Returns as soon as the click is made, before any reply arrives, so callers must wait for the
     * result themselves.
     */
    private SigninActivity emailSignin(String email, String password) {
        // setup() takes the screen through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(activity, R.id.et_account, email);
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_sign_in);
        return activity;
    }

    @Test
    public void emailSignin_opensHome_andSavesSession() {
        // Registers the account and password on the server first, so the sign-in can succeed.
        server.addAccount("ann@example.com", "secret1");
        SigninActivity activity = emailSignin("ann@example.com", "secret1");

        assertEquals(HomeActivity.class.getName(), target(waitForStart(activity)));
        // Checks the request body the app sent, not only the outcome on screen.
        assertEquals("ann@example.com", server.lastRequest("/v1/signin").data().get("username").getAsString());
        assertEquals("ann@example.com", AccountManager.getInstance().getAccount());
        assertNotNull(AccountManager.getInstance().getAccessToken());
    }

    @Test
    public void emailSignin_wrongPassword_showsServerMessage() {
        server.addAccount("ann@example.com", "secret1");
        SigninActivity activity = emailSignin("ann@example.com", "wrong");

        // The error text is set only once the reply is handled, so the test waits for it to become
        // non-empty.
        idleUntil(() -> textOf(activity, R.id.tv_error).length() > 0);
        assertEquals("Incorrect password", textOf(activity, R.id.tv_error));
        // An empty queue here shows the failed sign-in left the screen where it was.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emailSignin_emptyAccount_showsEmailMessage_andSendsNothing() {
        // Counts the server's requests before the click, so an unchanged count afterwards proves
        // nothing was sent.
        int sent = server.requests().size();
        SigninActivity activity = emailSignin("", "secret1");
        // A single idle runs only the tasks already queued. This is enough here because the check
        // is made on the field and never waits for a reply.
        shadowOf(Looper.getMainLooper()).idle();

        EditText account = activity.findViewById(R.id.et_account);
        assertEquals(app.getString(R.string.login_enter_correct_email), String.valueOf(account.getError()));
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void phoneSignin_withPickedCountry() {
        server.addAccount("0033612345678", "secret2");
        SigninPhoneActivity activity = Robolectric.buildActivity(SigninPhoneActivity.class).setup().get();

        // The region field starts the country picker for a result.
        click(activity, R.id.tv_region);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same start is also queued as a plain start. Taking it off here keeps the later
        // waitForStart from returning the picker instead of Home.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(CountryCodeActivity.class.getName(), target(pick));
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_country_code);
        // A RecyclerView creates row views only during layout.
        list.measure(0, 0);
        // The very tall height lets every country row be laid out, so the row named France exists
        // as a child.
        list.layout(0, 0, 1000, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("France".equals(((TextView) row.findViewById(R.id.tv_country)).getText().toString())) row.performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's own result back to the sign-in screen, as Android would when the
        // picker finishes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Lets the screen apply the returned country before its region text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("France +33", textOf(activity, R.id.tv_region));

        type(activity, R.id.editText_userName, "612345678");
        type(activity, R.id.editText_password, "secret2");
        click(activity, R.id.btn_sign_in);

        assertEquals(HomeActivity.class.getName(), target(waitForStart(activity)));
        // The picked +33 and the typed 612345678 arrive at the server as 0033612345678, which is
        // 00, then 33, then the typed number.
        assertEquals("0033612345678", server.lastRequest("/v1/signin").data().get("username").getAsString());
    }

    /** What Google's sign-in screen hands back: the account with its ID token. */
    public static Intent googleResult(String idToken) {
        // Writes the fields in the safe-parcel layout that GoogleSignInAccount.CREATOR reads, and
        // puts the ID token in field 3.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, "1234567890", false);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.writeString(parcel, 4, "gina@example.com", false);
        SafeParcelWriter.writeLong(parcel, 8, Long.MAX_VALUE / 1000);
        SafeParcelWriter.writeString(parcel, 9, "gina", false);
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<>(), false);
        // Closes the object header so the header records the object's length, which the reader
        // needs.
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel, so CREATOR reads from the start of what was just written.
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        // Pairs the account with a success status, the answer of a sign-in the person completed.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void googleSignin_runsUpToGoogle_thenSignsInWithItsToken() {
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        click(activity, R.id.btn_google);
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        // The Google sign-in screen is started with request code 3, and the result is delivered
        // back under that code.
        assertEquals(3, google.requestCode);
        // Takes off the plain-start record of the same launch, as in the phone test.
        shadowOf(activity).getNextStartedActivity();

        // Builds a three-part, dot-separated token whose middle part is the URL-safe Base64 of a
        // JSON payload carrying the e-mail.
        String token = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"email\":\"gina@example.com\"}".getBytes(StandardCharsets.UTF_8)) + ".s";
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, googleResult(token));

        assertEquals(HomeActivity.class.getName(), target(waitForStart(activity)));
        // The token is passed to /v1/fast-signin exactly as Google returned it.
        assertEquals(token, server.lastRequest("/v1/fast-signin").data().get("allyToken").getAsString());
        assertTrue(AccountManager.getInstance().isGoogleLogin());
    }

    @Test
    public void biometricSignin_succeeds_andMoreDialogOffersPassword() throws Exception {
        // The biometric screen needs an earlier session, so the test first signs in by e-mail and
        // waits for the access token.
        server.addAccount("ann@example.com", "secret1");
        emailSignin("ann@example.com", "secret1");
        idleUntil(() -> AccountManager.getInstance().getAccessToken() != null);
        Intent start = new Intent(app, SigninBiometricActivity.class).putExtra("userName", "ann@example.com");
        SigninBiometricActivity activity = Robolectric.buildActivity(SigninBiometricActivity.class, start).setup().get();
        assertEquals("ann@example.com", textOf(activity, R.id.tv_userName));

        // Fetches the activity-scoped BiometricViewModel, the same instance the screen's
        // BiometricPrompt uses.
        BiometricViewModel prompt = new ViewModelProvider(activity).get(BiometricViewModel.class);
        // getClientCallback is not public, so reflection reaches the callback the screen
        // registered.
        Method callback = BiometricViewModel.class.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        // AuthenticationResult has no public constructor. The test builds one without a
        // CryptoObject and with the biometric type, standing in for a recognised biometric.
        Constructor<BiometricPrompt.AuthenticationResult> result =
                BiometricPrompt.AuthenticationResult.class.getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((BiometricPrompt.AuthenticationCallback) callback.invoke(prompt)).onAuthenticationSucceeded(
                result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        assertEquals(HomeActivity.class.getName(), target(waitForStart(activity)));

        // A fresh screen, since the first one has already moved on to Home.
        activity = Robolectric.buildActivity(SigninBiometricActivity.class, start).setup().get();
        click(activity, R.id.tv_more_login);
        // The "more" click opens a dialog. The password option in that dialog leads to the twice
        // screen and carries the account.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_password_mode).performClick();
        Intent twice = shadowOf(activity).getNextStartedActivity();
        assertEquals(SigninTwiceActivity.class.getName(), target(twice));
        assertEquals("ann@example.com", twice.getStringExtra("account"));
    }

    /**
     * No account is registered first: the signup itself has to create it on the server.
     */
    @Test
    public void signup_thenReset_thenSigninWithNewPassword() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.et_account, "new@example.com");
        type(signup, R.id.et_password, "first1");
        click(signup, R.id.btn_ok);
        Intent signin = waitForStart(signup);
        assertEquals(SigninActivity.class.getName(), target(signin));
        assertEquals("new@example.com", signin.getStringExtra("account"));

        // The reset sets a new password for the signed-up e-mail.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.et_account, "new@example.com");
        type(forgot, R.id.et_password, "second2");
        click(forgot, R.id.btn_ok);
        assertEquals(SigninActivity.class.getName(), target(waitForStart(forgot)));

        // Signing in with the second password succeeds only if the reset changed the password.
        assertEquals(HomeActivity.class.getName(), target(waitForStart(emailSignin("new@example.com", "second2"))));
    }

    @Test
    public void phoneReset_signinScreenKeepsItsCountry_andTheNewPasswordSignsIn() {
        server.addAccount("0033611223344", "old111");
        SigninPhoneActivity first = Robolectric.buildActivity(SigninPhoneActivity.class).setup().get();
        click(first, R.id.tv_forgot_password);
        // The forgot link starts the reset screen with type RESET, and the test starts that screen
        // with the same intent.
        Intent start = shadowOf(first).getNextStartedActivity();
        assertEquals("RESET", start.getStringExtra("type"));
        AccountPhoneOneActivity reset = Robolectric.buildActivity(AccountPhoneOneActivity.class, start).setup().get();
        click(reset, R.id.tv_region);
        // Takes off the plain start and hands back the picker result directly, with France and 33
        // as the picker's extras.
        shadowOf(reset).getNextStartedActivity();
        shadowOf(reset).receiveResult(shadowOf(reset).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("currentName", "France").putExtra("currentCode", "33"));
        type(reset, R.id.et_account, "611223344");
        click(reset, R.id.btn_send_code);
        // The server keeps the code it sent per full number. The test waits until one exists and
        // then types it.
        idleUntil(() -> server.verifyCode("0033611223344") != null);
        type(reset, R.id.et_code, server.verifyCode("0033611223344"));
        type(reset, R.id.et_password, "new222");
        click(reset, R.id.btn_ok);

        // Builds the sign-in screen from the reset screen's own start intent, so its extras decide
        // which country and number it shows.
        SigninPhoneActivity signin = Robolectric.buildActivity(SigninPhoneActivity.class, waitForStart(reset)).setup().get();
        // Lets the screen apply those extras before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("France +33", textOf(signin, R.id.tv_region));
        assertEquals("611223344", textOf(signin, R.id.editText_userName));
        type(signin, R.id.editText_password, "new222");
        click(signin, R.id.btn_sign_in);
        assertEquals(HomeActivity.class.getName(), target(waitForStart(signin)));
        assertEquals("0033611223344", server.lastRequest("/v1/signin").data().get("username").getAsString());
    }

    /**
     * The same phone screen, opened for signing up with type TYPE_LOGIN, creates a new account
     * once an SMS code is checked.
     */
    @Test
    public void phoneSignupBySmsCode_wrongCodeShowsMessage_rightCodeCreatesAccount() {
        Intent start = new Intent(app, AccountPhoneOneActivity.class).putExtra("type", "TYPE_LOGIN");
        AccountPhoneOneActivity activity = Robolectric.buildActivity(AccountPhoneOneActivity.class, start).setup().get();
        click(activity, R.id.tv_region);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("currentName", "France").putExtra("currentCode", "33"));
        type(activity, R.id.et_account, "698765432");
        click(activity, R.id.btn_send_code);
        idleUntil(() -> server.verifyCode("0033698765432") != null);

        // A code that cannot match must show an error and leave the screen where it is.
        type(activity, R.id.et_code, "x");
        type(activity, R.id.et_password, "secret3");
        click(activity, R.id.btn_ok);
        idleUntil(() -> textOf(activity, R.id.tv_error).length() > 0);
        assertEquals("Incorrect verification code", textOf(activity, R.id.tv_error));

        // The password typed before stays in its field, so only the code is replaced before the
        // second try.
        type(activity, R.id.et_code, server.verifyCode("0033698765432"));
        click(activity, R.id.btn_ok);
        Intent next = waitForStart(activity);
        assertEquals(SigninPhoneActivity.class.getName(), target(next));
        // The phone sign-in screen is started with the country code of the number just signed up.
        assertEquals("33", next.getStringExtra("countryCode"));
    }
}
