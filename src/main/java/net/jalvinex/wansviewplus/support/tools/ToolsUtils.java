/*
 * True only for non-empty text that wholly matches Android's Patterns.EMAIL_ADDRESS; null gives
 * false.
 */
package net.jalvinex.wansviewplus.support.tools;

import android.text.TextUtils;
import android.util.Patterns;

public class ToolsUtils {

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
