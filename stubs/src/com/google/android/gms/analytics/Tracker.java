// Plain stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics-impl, not served): logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs the hit; the library would send it to Analytics.
     */
    public void send(Map<String, String> params) {
        Log.d(GoogleAnalytics.TAG, "hit " + trackingId + " screen=" + screenName + " " + params);
    }
}
