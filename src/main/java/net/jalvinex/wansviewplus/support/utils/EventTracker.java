/*
 * Sends click analytics to one of two backends, chosen once when the shared instance is built:
 * Firebase Analytics when ApiConfig reports FCM enabled, otherwise the Alibaba MAN tracker.
 * Callers get the instance from getInstance and call logClickEvent with a key constant and a
 * value, which is logged as a "click_event" whose only parameter is that key. The static helpers
 * turn two millisecond timestamps into rounded seconds and map seconds onto fixed duration labels.
 */
package net.jalvinex.wansviewplus.support.utils;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import net.jalvinex.wansviewplus.support.core.api.ApiConfig;

public class EventTracker {
    /**
     * Used as the parameter name inside the shared "click_event", not as event names of their own.
     */
    public static String playingNetType = "playing_net_type";
    public static String playingRequestType = "playing_request_type";
    public static String playingDurationTime = "playing_duration_time";
    public static String cloudReplayDurationTime = "cloud_replay_duration_time";
    public static String cloudDownNum = "cloud_down_num";
    public static String cloudDeleteNum = "cloud_delete_num";
    public static String cloudBuyStartNum = "cloud_buy_start_num";
    public static String cloudBuyConfirmNum = "cloud_buy_confirm_num";
    public static String cloudPayNum = "cloud_pay_num";
    public static String cloudClickNum = "cloud_click_num";
    public static String deviceClickNum = "device_click_num";
    public static String mineClickNum = "mine_click_num";
    public static String alertClickNum = "alert_click_num";
    public static String diagnoseNum = "diagnose_num";
    public static String alertClickVideoNum= "alert_click_video_num";
    public static String setCameraRestartNum = "set_camera_restart_num";
    public static String setCameraRestoreFacNum = "set_camera_restore_fac_num";
    public static String setCameraDeleteNum = "set_camera_delete_num";


    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile EventTracker instance;

    private FirebaseAnalytics firebaseAnalytics;
    private MANService manService;

    /**
     * Only one backend field is assigned and the other stays null, which is how the logging
     * methods pick their target.
     */
    private EventTracker(Context context) {
        //判断google兼容模式
        if (ApiConfig.isFcmEnabled()) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } else {
            manService = MANServiceProvider.getService();
        }
    }

    /**
     * The context from the first call decides the setup; contexts passed on later calls are
     * ignored.
     */
    public static EventTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when end is not after start or start is 0; otherwise, e.g. 1000 and 2549 give
     * 1.549, formatted as "1.5" and returned as 1.5f.
     */
    public static float secondsBetween(long start, long end) {
        if (start > end || start == end) {
            return 0;
        }
        if (start == 0) {
            return 0;
        }
        // US locale fixes the decimal separator to a dot so Float.valueOf can parse the text.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(java.util.Locale.US);
        df.applyPattern("0.0");
        double tempS = (float) ((end * 1.0 - start * 1.0) / 1000);
        try {
            return Float.valueOf(df.format(tempS));
        } catch (Exception e) {
            return 0;
        }
    }

    // inner event
    private void sendManEvent(String event, String value) {
        if (manService != null) {
            MANHitBuilders.MANCustomHitBuilder customHitBuilder = new MANHitBuilders.MANCustomHitBuilder("click_event");
            customHitBuilder.setProperty(event, value);
            manService.getMANAnalytics().getDefaultTracker().send(customHitBuilder.build());
        }
    }


    public void logClickEvent(String event, int value) {
        if (firebaseAnalytics != null) {
            Bundle param = new Bundle();
            param.putInt(event, value);
            firebaseAnalytics.logEvent("click_event", param);
        }
        // Always called; it skips itself when MAN was not set up, so an event reaches at most one
        // backend.
        sendManEvent(event, String.valueOf(value));
    }

    public void logClickEvent(String event, String value) {
        if (firebaseAnalytics != null) {
            Bundle param = new Bundle();
            param.putString(event, value);
            firebaseAnalytics.logEvent("click_event", param);
        }
        sendManEvent(event, value);
    }

    /**
     * Upper bounds are inclusive: 10.0 gives the 0-10s label, 10.1 the 10-30s one, and 600 still
     * counts as 1-10m.
     */
    public static String durationBucket(float s) {
        if (s <= 10f) return "duration_0-10s";
        if (s <= 30f) return "duration_10-30s";
        if (s <= 60f) return "duration_30-60s";
        if (s <= 600f) return "duration_1-10m";
        return "duration_>10m";
    }

}
