/*
 * Snoozes a firing alarm. onHandleIntent checks the action and alarm extra set by
 * AlertSnoozeReceiver. snoozeAlarm marks a copy SNOOZED with a snooze time of now plus the
 * configured minutes and writes only the changed columns. It then shows the snoozed notification,
 * stops the wake up music, schedules the alarm again and broadcasts that the alert is done. The
 * wake lock is released on every path.
 */
package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.ui.AlertActivity;
import com.dravitro.smartalarm.ui.fragment.SettingsFragment;
import com.dravitro.smartalarm.util.AlarmNotifications;
import com.dravitro.smartalarm.util.AlarmScheduler;

/**
 * Service to snooze the firing alarm. This IntentService updates the alarm,
 * shows the snoozed notification, stops the wake up music and schedules the alarm again.
 */
public class AlertSnoozeService extends IntentService {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = AlertSnoozeService.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    public AlertSnoozeService() {
        super(TAG);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * getComponentName.
     *
     * @param context Context
     * @return ComponentName
     */
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getPackageName(), AlertSnoozeService.class.getName());
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * snoozeAlarm.
     *
     * @param alarm Alarm
     */
    private void snoozeAlarm(Alarm alarm) {
        // Snooze length in minutes, read from the settings.
        int snoozeDuration = SettingsFragment.getSnoozeDuration(this);

        Alarm updated = new Alarm(alarm);
        updated.state = AlarmStatus.SNOOZED;
        updated.dateSnoozed.setToNow();
        // The time is moved forward from now in milliseconds, and the long literal keeps the
        // product from overflowing int. For example, 10 minutes adds 600000 ms.
        updated.dateSnoozed.set(updated.dateSnoozed.toMillis(false) + snoozeDuration * 60000L);
        updated.dateSnoozed.normalize(false);
        // Nothing is written when the copy is unchanged; otherwise only the differing columns are.
        if (!alarm.equals(updated)) {
            getContentResolver().update(updated.getUri(), updated.getChangedValues(alarm), null, null);
        }

        AlarmNotifications.showSnoozedNotification(this, updated);

        stopService(WakeUpMusicService.createAlarmIntent(this, updated));

        // Scheduled with the updated copy, which carries the SNOOZED state and the new snooze
        // time.
        AlarmScheduler.scheduleAlarm(this, updated);

        // Tells AlertActivity the alert has ended, after the music is stopped and the alarm is
        // rescheduled.
        sendBroadcast(AlertActivity.createAlertDoneIntent());
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "onHandleIntent(" + intent.toUri(0) + ")");

        if (AlertSnoozeReceiver.isUnknownAction(intent.getAction())) {
            Log.v(TAG, "Unknown intent, bail.");
        } else {
            Alarm alarm = AlertSnoozeReceiver.getAlarm(intent);
            if (alarm == null) {
                Log.v(TAG, "Ignoring empty intent, bail.");
            } else {
                snoozeAlarm(alarm);
            }
        }

        // Reached on every path to release the wake lock taken by AlertSnoozeReceiver.
        AlertSnoozeReceiver.completeWakefulIntent(intent);
    }

    /*--------------------------------------------------------------------------------------------*/

}
