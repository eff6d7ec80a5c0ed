// Stand-in for AdvertisingIdClient.Info of Google Play services, which is not served.
package com.google.android.gms.ads.b;

public final class b {
    private final String id;
    private final boolean limitAdTracking;

    public b(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    /** getId */
    public String a() {
        return id;
    }

    /** isLimitAdTrackingEnabled */
    public boolean b() {
        return limitAdTracking;
    }
}
