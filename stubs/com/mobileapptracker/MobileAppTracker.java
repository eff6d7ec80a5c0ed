// Stand-in for the MobileAppTracker (MAT) attribution SDK, which is not served. It keeps what it
// is given and reports nothing anywhere.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    private String advertisingId;
    private boolean limitAdTracking;

    public static synchronized void init(Context context, String advertiserId, String key) {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setReferralSources(Activity activity) {
    }

    public synchronized void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
        this.advertisingId = id;
        this.limitAdTracking = limitAdTracking;
    }

    public void measureSession() {
    }
}
