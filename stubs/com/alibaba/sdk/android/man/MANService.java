// Stand-in for the Alibaba MAN analytics service: the vendor's collector can't be reached, so hits are written to the log.
package com.alibaba.sdk.android.man;

import android.util.Log;

import java.util.Map;

public class MANService {
    private final Analytics analytics = new Analytics();

    public Analytics getMANAnalytics() {
        return analytics;
    }

    public static class Analytics {
        private final Tracker tracker = new Tracker();

        public Tracker getDefaultTracker() {
            return tracker;
        }
    }

    public static class Tracker {
        public void send(Map<String, String> hit) {
            Log.i("MANService", String.valueOf(hit));
        }
    }
}
