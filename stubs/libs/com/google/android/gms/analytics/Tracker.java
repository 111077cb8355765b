// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker (play-services-analytics
// is not served by any registry). Plain: each hit sent is merged with the values set on the tracker and
// logged; there is no network. Written from the app's callers (app/Analytics.kt, app/BaseApp.kt).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final GoogleAnalytics analytics;
    private final Map<String, String> values = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        values.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(values);
        hit.putAll(params);
        Log.v(TAG, (analytics.isDryRun() ? "Hit (dry run): " : "Hit: ") + hit);
    }
}
