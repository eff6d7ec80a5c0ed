/*
 * Receives the cancel snooze broadcast built by createIntent. When the intent carries an alarm, it
 * stops ChillOutMusicService right away, inside the receiver. It then forwards the unchanged
 * action and extra to CancelSnoozeService under a wake lock, and the service reads them back with
 * isUnknownAction and getAlarm.
 */
package com.dravitro.smartalarm.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * The CancelSnoozeReceiver receives the cancel snooze broadcast and forwards it to the
 * {@link CancelSnoozeService}.
 *
 * @see AlertSnoozeReceiver
 */
public class CancelSnoozeReceiver extends WakefulBroadcastReceiver {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = CancelSnoozeReceiver.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    /**
     * createIntent.
     *
     * @param context  Context
     * @param alarm    Alarm
     * @return Intent
     */
    public static Intent createIntent(Context context, Alarm alarm) {
        // Explicit intent with the cancel snooze action and the alarm as a Parcelable extra.
        return new Intent(context, CancelSnoozeReceiver.class)
            .setAction("com.dravitro.smartalarm.googleplay.paid.action.CANCEL_SNOOZE")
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
        // Returns true for every other action and for null.
        return !"com.dravitro.smartalarm.googleplay.paid.action.CANCEL_SNOOZE".equals(action);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * getAlarm.
     *
     * @param intent Intent
     * @return Alarm
     */
    public static Alarm getAlarm(Intent intent) {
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

        Alarm alarm = getAlarm(intent);
        // Without an alarm extra the chill out music is left alone, but the intent is still
        // forwarded, and the service then bails on the missing alarm.
        if (alarm != null) {
            context.stopService(ChillOutMusicService.createIntent(context));
        }

        // Only the target component changes, so the service sees the same action and extra.
        startWakefulService(context, intent.setComponent(CancelSnoozeService.getComponentName(context)));
    }

    /*--------------------------------------------------------------------------------------------*/

}
