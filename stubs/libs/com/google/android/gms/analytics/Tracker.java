// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker (play-services-analytics
// is not served by any registry). Plain: each hit sent is merged with the values set on the tracker,
// logged and kept among the last MAX_KEPT_HITS (getSentHits); there is no network. Written from the
// app's callers (app/Analytics.kt, app/BaseApp.kt).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";
    private static final int MAX_KEPT_HITS = 100;

    private final GoogleAnalytics analytics;
    private final Map<String, String> values = new HashMap<>();
    private final LinkedList<Map<String, String>> sentHits = new LinkedList<>();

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
        sentHits.addLast(hit);
        if (sentHits.size() > MAX_KEPT_HITS) sentHits.removeFirst();
        Log.v(TAG, (analytics.isDryRun() ? "Hit (dry run): " : "Hit: ") + hit);
    }

    /** The stand-in's own: the last hits sent, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
