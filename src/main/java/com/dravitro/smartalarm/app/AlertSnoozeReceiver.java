/*
 * Receives the snooze broadcast built by createIntent and checks its action. It then redirects the
 * same intent, with its alarm extra, to AlertSnoozeService while holding a wake lock. The service
 * reuses isUnknownAction and getAlarm to read the intent back.
 */
package com.dravitro.smartalarm.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * The AlertSnoozeReceiver receives the alert snooze broadcast and forwards it to the
 * {@link AlertSnoozeService}.
 */
public class AlertSnoozeReceiver extends WakefulBroadcastReceiver {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = AlertSnoozeReceiver.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    /**
     * createIntent.
     *
     * @param context  Context
     * @param alarm    Alarm
     * @return Intent
     */
    public static Intent createIntent(Context context, Alarm alarm) {
        // Explicit intent to this receiver, carrying the alarm as a Parcelable under the key that
        // getAlarm reads.
        return new Intent(context, AlertSnoozeReceiver.class)
            .setAction("com.dravitro.smartalarm.googleplay.paid.action.ALERT_SNOOZE")
            .putExtra("intent.extra.ALARM", alarm);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * isUnknownAction.
     *
     * @param action String
     * @return boolean
     */
    public static boolean isUnknownAction(String action) {
        // Returns true for any other action, including null, because equals is called on the
        // constant.
        return !"com.dravitro.smartalarm.googleplay.paid.action.ALERT_SNOOZE".equals(action);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * getAlarm.
     *
     * @param intent Intent
     * @return Alarm
     */
    public static Alarm getAlarm(Intent intent) {
        // Returns null when the extra is absent, and both callers check for that.
        return intent.getParcelableExtra("intent.extra.ALARM");
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive(" + intent.toUri(0) + ")");

        if (isUnknownAction(intent.getAction())) {
            Log.v(TAG, "Unknown intent, bail.");
            return;
        }

        // Only the target component changes; the action and extra stay. startWakefulService holds
        // a wake lock until the service calls completeWakefulIntent.
        startWakefulService(context, intent.setComponent(AlertSnoozeService.getComponentName(context)));
    }

    /*--------------------------------------------------------------------------------------------*/

}
