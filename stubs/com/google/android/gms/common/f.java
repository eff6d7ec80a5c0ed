// Stand-in for GooglePlayServicesRepairableException of Google Play services, which is not served.
package com.google.android.gms.common;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
