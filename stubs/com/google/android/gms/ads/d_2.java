// Stand-in for the AdMob AdRequest.Builder of Google Play services, which is not served.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class d_2 {
    private final Set<String> testDevices = new HashSet<String>();

    /** addTestDevice */
    public d_2 a(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }

    /** build */
    public b_2 a() {
        return new b_2(testDevices);
    }
}
