// Stand-in for GooglePlayServicesNotAvailableException of Google Play services, which is not served.
package com.google.android.gms.common;

public class e extends Exception {
    public final int errorCode;

    public e(int errorCode) {
        this.errorCode = errorCode;
    }
}
