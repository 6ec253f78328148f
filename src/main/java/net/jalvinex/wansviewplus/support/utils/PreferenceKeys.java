package net.jalvinex.wansviewplus.support.utils;

public class PreferenceKeys {
    /** The push service's device token (FCM), stored in the "ACCOUNT" store. */
    public static final String PUSH_TOKEN = "PUSH_TOKEN";
}
