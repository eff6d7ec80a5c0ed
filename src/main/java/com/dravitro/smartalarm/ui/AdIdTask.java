/*
 * Looks up the device's advertising ID and limit-ad-tracking flag, then passes both to the
 * activity's MobileAppTracker. BaseActivity.onCreate runs it on its own thread because the lookup
 * blocks. Any lookup failure is swallowed, so the tracker just gets no ID.
 */
package com.dravitro.smartalarm.ui;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AdIdTask implements Runnable {
    final BaseActivity activity;

    AdIdTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // advertising id
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
            activity.mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(),
                    adInfo.isLimitAdTrackingEnabled());
        } catch (IOException
                | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException
                ignored) {
        }
    }
}
