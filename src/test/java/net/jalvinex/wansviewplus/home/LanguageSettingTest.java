/*
 * Checks the language choice end to end. The test reads every visible text in Home's window on tab
 * 4, picks a language on GeneralSettingActivity, waits for Home to be rebuilt and checks the tab
 * and row labels in the new language. The saved code is checked in the APP preferences. A process
 * restart is then imitated: the test resets the locale qualifiers, clears the application's
 * servicesReady flag and calls initServices again. The saved language must therefore be reapplied
 * from storage.
 */
package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.main.mine.setting.GeneralSettingActivity;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The "me" tab's language screen saves the choice, and Home's tabs and "me" rows speak it, also after a restart. */
public class LanguageSettingTest extends AppTestBase {

    /**
     * Depth-first walk. A view that is not VISIBLE cuts off its whole subtree, so texts from
     * hidden tabs are skipped. TextView subclasses such as buttons are collected as texts and not
     * descended into.
     */
    private static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The texts Home shows on its "me" tab (the tab names and the rows). */
    private static List<String> meTab(HomeActivity home) {
        // Index 4 is the "me" tab. Idling lets the switch and the fragment's view finish before
        // any text is read.
        home.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        // Starting at the decor view takes in the bottom navigation labels as well as the tab's
        // rows.
        texts(home.getWindow().getDecorView(), shown);
        return shown;
    }

    /** From Home's "me" tab, the language row, then the language named label, then Done. */
    private HomeActivity choose(HomeActivity home, String label) {
        // Makes sure the "me" tab, and with it item_language, is on screen before the click.
        meTab(home);
        home.findViewById(R.id.item_language).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        GeneralSettingActivity screen = Robolectric.buildActivity(GeneralSettingActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // Waits for more than one row, so the language options are bound before labels are
        // compared.
        idleUntil(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Exact label match. If no row matches, nothing is clicked and Done leaves the
            // language as it was.
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_language)).getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
            }
        }
        // rl_right acts as Done: it saves the choice and finishes the screen, which the next
        // assertion checks.
        screen.findViewById(R.id.rl_right).performClick();
        assertTrue(screen.isFinishing());
        // Home rebuilds itself on the language change.
        idleUntil(() -> app.getCurrentActivity() instanceof HomeActivity && app.getCurrentActivity() != home);
        // Returns the rebuilt instance so that later steps talk to the new Home, not the finished
        // one.
        return (HomeActivity) app.getCurrentActivity();
    }

    @Test
    public void aChosenLanguageNamesHomesTabsAndRowsAndOutlivesARestart() throws Exception {
        signInByApi("language@home.example");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The English labels appear before any choice is made.
        assertTrue(meTab(home).containsAll(List.of("Devices", "Alerts", "Me", "Account security", "Sign out")));

        home = choose(home, "Deutsch");
        // The choice is stored as the code "de" under LANGUAGE in the APP preferences.
        assertEquals("de", PreferenceStore.getInstance(app, "APP").get("LANGUAGE", ""));
        assertTrue(meTab(home).containsAll(List.of("Geräte", "Alarme", "Ich", "Kontosicherheit", "Abmelden")));

        home = choose(home, "Español");
        assertTrue(meTab(home).containsAll(List.of("Dispositivos", "Alertas", "Yo", "Seguridad de la cuenta", "Cerrar sesión")));

        // A restart: a new process starts in the phone's own language, then the app applies the saved one.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // Confirms the resources are English again. Any Spanish seen afterwards must then come
        // from the saved setting.
        assertEquals("Me", app.getString(R.string.me_nav));
        // servicesReady is private. Setting it to false lets initServices run its setup again, as
        // on a fresh start.
        Field ready = app.getClass().getDeclaredField("servicesReady");
        ready.setAccessible(true);
        ready.set(app, false);
        app.initServices();
        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<String> shown = meTab((HomeActivity) again);
        // Checks labels not used before (store, messages, language) so the whole screen is shown
        // localised. The shown list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(List.of("Dispositivos", "Tienda", "Mensajes", "Idioma")));
    }
}
