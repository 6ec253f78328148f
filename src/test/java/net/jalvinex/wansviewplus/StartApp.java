package net.jalvinex.wansviewplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (README, "Start"): starts the app from its launcher under Robolectric against the
 * vendor-server stand-in, runs it until a screen waits for a person, prints that screen and its
 * texts, and saves a screenshot in target/. A second launch shows what a later run reaches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        for (int run = 1; run <= 2; run++) {
            Activity reached = runFromLauncher(launcherIntent());
            System.out.println("START run " + run + " screen: " + reached.getClass().getName());
            for (String text : visibleTexts(reached)) {
                System.out.println("START run " + run + " text: " + text);
            }
            File png = new File("target/start-run" + run + ".png");
            screenshot(reached, png);
            System.out.println("START run " + run + " screenshot: " + png.getAbsolutePath());
        }
    }

    public static Intent launcherIntent() {
        return application().getPackageManager().getLaunchIntentForPackage(application().getPackageName());
    }

    private static android.app.Application application() {
        return (android.app.Application) androidx.test.core.app.ApplicationProvider.getApplicationContext();
    }

    /**
     * Starts the screen of intent and each screen the app starts next, until one is left waiting
     * for a person (a dialog, or a screen other than the launcher that starts nothing for 5 s).
     * A storage permission prompt is answered as a person who allows it.
     */
    public static Activity runFromLauncher(Intent intent) throws Exception {
        String launcher = launcherIntent().getComponent().getClassName();
        Activity current = launch(intent);
        ShadowActivity.PermissionsRequest answered = null;
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 50 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                shadowOf(application()).grantPermissions(request.requestedPermissions);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next = shadowOf(application()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = launch(next);
                quiet = 0;
            } else if (shownDialog() != null || !current.getClass().getName().equals(launcher)) {
                quiet++;
            }
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The latest dialog that shows, unless its screen is gone (Android takes a gone screen's windows with it). */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context context = dialog == null ? null : dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isDestroyed()) ? dialog : null;
    }

    /** The texts a person sees: the screen's shown text views, then those of a shown dialog. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        if (shownDialog() != null) {
            collect(shownDialog().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (shownDialog() != null) {
            View dialogView = shownDialog().getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
