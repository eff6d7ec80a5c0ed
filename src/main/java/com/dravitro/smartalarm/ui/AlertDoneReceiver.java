/*
 * Lets a broadcast close the alert screen. The receiver keeps the AlertActivity given to its
 * constructor, so it acts only on that one screen.
 */
package com.dravitro.smartalarm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Finishes the alert activity that registered it when ALERT_DONE arrives. Any other action is only
 * logged.
 */
class AlertDoneReceiver extends BroadcastReceiver {

    final AlertActivity activity;

    AlertDoneReceiver(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // toUri(0) flattens the whole intent into one string for the verbose log.
        Log.v(AlertActivity.TAG, "onReceive(" + intent.toUri(0) + ")");

        String action = intent.getAction();
        // The literal is compared first, so a null action goes to the else branch instead of
        // throwing.
        if ("com.dravitro.smartalarm.googleplay.paid.action.ALERT_DONE"
                .equals(action)) {
            this.activity.finish();
        } else {
            Log.i(AlertActivity.TAG, "Unknown broadcast: " + action);
        }
    }
}
