// Stand-in for the Google Analytics v3 SDK entry point (GoogleAnalytics), which is not served.
// It hands out trackers that record nothing and send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class aj {
    private static aj instance;

    /** getInstance */
    public static synchronized aj a(Context context) {
        if (instance == null) {
            instance = new aj();
        }
        return instance;
    }

    /** A boolean switch of the SDK (dry run / opt out); nothing is sent either way. */
    public void a(boolean flag) {
    }

    /** getTracker */
    public ax a(String trackingId) {
        return new ax();
    }
}
