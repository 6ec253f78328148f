package net.jalvinex.wansviewplus.support.core.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs r on the main thread, queued after what is already there. */
    public static void runOnUiThread(Runnable r) {
        mainHandler.post(r);
    }
}
