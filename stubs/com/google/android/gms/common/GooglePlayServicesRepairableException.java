// Stand-in for GooglePlayServicesRepairableException of Google Play services, which is not served.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
