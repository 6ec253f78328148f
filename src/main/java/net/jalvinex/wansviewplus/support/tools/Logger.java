package net.jalvinex.wansviewplus.support.tools;

import android.util.Log;

/**
 * Log output for the app. Each method takes a tag and message parts that are joined with a
 * space; a call with only one argument logs it under the tag "Logger".
 */
public class Logger {
    private static final String DEFAULT_TAG = "Logger";

    private static void out(int priority, String tag, Object... msg) {
        if (msg.length == 0) {
            Log.println(priority, DEFAULT_TAG, String.valueOf(tag));
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : msg) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, sb.toString());
    }

    public static void log(String tag, Object... msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Object... msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        out(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        out(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        out(Log.ERROR, tag, msg);
    }

    public static void v(String tag, Object... msg) {
        out(Log.VERBOSE, tag, msg);
    }
}
