// Stand-in for the AdMob AdRequest of Google Play services, which is not served.
package com.google.android.gms.ads;

import java.util.Set;

public final class b_2 {
    /** DEVICE_ID_EMULATOR */
    public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";

    final Set<String> testDevices;

    b_2(Set<String> testDevices) {
        this.testDevices = testDevices;
    }
}
