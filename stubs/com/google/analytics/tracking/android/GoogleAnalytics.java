// Stand-in for the Google Analytics v3 SDK entry point (GoogleAnalytics), which is not served.
// It hands out trackers that record nothing and send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** While true, hits are not sent; the stand-in sends nothing either way. */
    public void setDryRun(boolean dryRun) {
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
