/*
 * Keeps one busy spinner per string tag in a process-wide singleton. Spinners are opened and
 * closed on the main thread through a Handler bound to the main looper. Callers open them with
 * show or showWithTimeout and close them with dismiss. The tag map is the shared state: an entry
 * lives from open until close removes it. A timeout closes only the exact dialog it was armed for,
 * so a spinner reopened under the same tag is left alone.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Busy spinners kept by tag: show(tag, context) opens one, dismiss(tag, delayMs) closes it.
 * A second show under a tag that is still showing does nothing.
 */
public class LoadingDialog {
    private static final LoadingDialog instance = new LoadingDialog();
    /**
     * Tag to its current spinner; an entry stays until close removes it, even if its dialog was
     * hidden some other way.
     */
    private final Map<String, Dialog> dialogs = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LoadingDialog getInstance() {
        return instance;
    }

    public void show(String tag, Context context) {
        onMain(() -> open(tag, context));
    }

    public void showWithTimeout(String tag, Context context, int timeoutMs) {
        showWithTimeout(tag, context, null, null, timeoutMs);
    }

    /** After timeoutMs the spinner closes by itself and onTimeout gets position -1. */
    public void showWithTimeout(String tag, Context context, String message, ProgressDialog.OnTimeoutListener onTimeout, int timeoutMs) {
        onMain(() -> {
            Dialog dialog = open(tag, context);
            // Null only when the context is a finishing activity, and then no timer is armed; a
            // reused, already showing spinner does get another timer.
            if (dialog == null) {
                return;
            }
            // Example: with a 10000ms timeout, a dismiss at 3s and a new show under the same tag
            // at 5s, the map holds a different dialog at 10s, so nothing is closed or reported.
            handler.postDelayed(() -> {
                if (dialogs.get(tag) == dialog && dialog.isShowing()) {
                    close(tag);
                    if (onTimeout != null) {
                        // The cast holds because open only ever creates ProgressDialog instances.
                        onTimeout.onTimeout((ProgressDialog) dialog, -1);
                    }
                }
            }, timeoutMs);
        });
    }

    public void dismiss(String tag, int delayMs) {
        if (delayMs > 0) {
            // A delayed close is always posted to the main looper, from whatever thread dismiss is
            // called.
            handler.postDelayed(() -> close(tag), delayMs);
        } else {
            onMain(() -> close(tag));
        }
    }

    /**
     * Runs inline when already on the main thread and posts to it otherwise, so callers may be on
     * any thread.
     */
    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Reports whether an entry exists for the tag, not whether its dialog is still showing.
     */
    public boolean contains(String tag) {
        return dialogs.containsKey(tag);
    }

    public Dialog getDialog(String tag) {
        return dialogs.get(tag);
    }

    private Dialog open(String tag, Context context) {
        Dialog dialog = dialogs.get(tag);
        // A spinner already showing under the tag is returned instead of stacking a second one; a
        // hidden one is replaced.
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        // No spinner is opened for an activity that is finishing; the caller gets null.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        dialog = new ProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // Back press cannot close it; only dismiss or a timeout do.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // A transparent window so only the ProgressBar itself is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogs.put(tag, dialog);
        dialog.show();
        return dialog;
    }

    private void close(String tag) {
        // The entry is removed first, so the tag is freed even when its dialog is no longer
        // showing.
        Dialog dialog = dialogs.remove(tag);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window's activity is already gone
            }
        }
    }
}
