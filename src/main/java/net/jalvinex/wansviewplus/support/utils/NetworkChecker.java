/*
 * Treats the device as online for any NetworkUtil type except NETWORK_NONE, unknown types
 * included.
 */
package net.jalvinex.wansviewplus.support.utils;

import android.content.Context;

public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.getNetworkType(context) != NetworkUtil.NetworkType.NETWORK_NONE;
    }
}
