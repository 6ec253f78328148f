/*
 * Reads the screen height and the heights of the status bar, navigation bar and action bar in
 * pixels. It also turns window flags on or off to keep the screen awake or to hide the status bar.
 */
package net.jalvinex.wansviewplus.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return dimenOfSystem(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimenOfSystem(context, "navigation_bar_height");
    }

    public static int getActionBarHeight(Context context) {
        // Reads the theme's actionBarSize attribute and gives 0 when the theme does not set it.
        // recycle must come after the read, because it hands the array back for reuse.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = array.getDimensionPixelSize(0, 0);
        array.recycle();
        return height;
    }

    private static int dimenOfSystem(Context context, String name) {
        // Looks up the platform's own dimension resource by name at runtime. When the platform has
        // no such resource, the id is 0 and the height is reported as 0 instead of throwing.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setKeepScreenOn(Activity activity, boolean on) {
        setWindowFlag(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, on);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        setWindowFlag(activity, WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreen);
    }

    /** Window flags may only change on the main thread; callers may be on any thread. */
    private static void setWindowFlag(Activity activity, int flag, boolean on) {
        // If the caller is already on the UI thread, runOnUiThread runs the change at once;
        // otherwise it is queued to the main thread.
        activity.runOnUiThread(() -> {
            if (on) {
                activity.getWindow().addFlags(flag);
            } else {
                activity.getWindow().clearFlags(flag);
            }
        });
    }
}
