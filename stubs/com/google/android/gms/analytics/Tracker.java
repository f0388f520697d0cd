/* Stand-in for Google Analytics' Tracker (Play services are not served here): logs each hit instead of sending it. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String LOG_TAG = "GoogleAnalytics";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(LOG_TAG, "hit for " + mTrackingId + " on screen " + mScreenName + ": " + params);
    }
}
