package com.dravitro.smartalarm.ui;

import java.io.IOException;

/**
 * Runs on a worker thread started in BaseActivity.onCreate. If the lookup throws one of the listed
 * exceptions, it is ignored and no advertising id is set.
 */
class AdIdTask implements Runnable {
    final BaseActivity activity;

    AdIdTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // advertising id
        try {
            com.google.android.gms.ads.b.b adInfo = com.google.android.gms.ads.b.a_2.a(activity.getApplicationContext());
            activity.mobileAppTracker.setGoogleAdvertisingId(adInfo.a(),
                    adInfo.b());
        } catch (IOException
                | com.google.android.gms.common.e
                | com.google.android.gms.common.f
                ignored) {
        }
    }
}
