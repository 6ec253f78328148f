package net.jalvinex.wansviewplus.support.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import net.jalvinex.wansviewplus.main.application.MainApplication;

/**
 * Short messages: a toast over any screen, or a snackbar under the screen that holds a view.
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        onMain(() -> Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        show(MainApplication.getInstance().getString(resId));
    }

    /** A view that has left its window (its screen closed, its panel taken down) gets a toast instead. */
    public static void showSnackbar(View view, String message) {
        onMain(() -> {
            if (view.getWindowToken() == null) {
                show(String.valueOf(message));
            } else {
                Snackbar.make(view, String.valueOf(message), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    public static void showSnackbar(View view, int resId) {
        showSnackbar(view, view.getContext().getString(resId));
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
