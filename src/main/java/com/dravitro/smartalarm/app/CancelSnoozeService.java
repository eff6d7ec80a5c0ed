/*
 * Ends a snooze. onHandleIntent accepts only the cancel snooze action with an alarm extra.
 * cancelSnooze sets a copy's new state, clears its snooze time, writes only the changed columns,
 * cancels the alarm notification and disables the pending alert. The wake lock taken by
 * CancelSnoozeReceiver is released on every path.
 */
package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.util.AlarmNotifications;
import com.dravitro.smartalarm.util.AlarmScheduler;

/**
 * CancelSnoozeService.
 */
public class CancelSnoozeService extends IntentService {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = CancelSnoozeService.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    public CancelSnoozeService() {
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
        return new ComponentName(context.getPackageName(), CancelSnoozeService.class.getName());
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * cancelSnooze.
     *
     * <pre>
     * Clears the snooze state of the alarm, cancels its notification
     * and disables the pending alarm alert.
     * The alarm becomes SHARED when it has a sleep record to share, NONE otherwise.
     * </pre>
     *
     * @param alarm Alarm
     */
    private void cancelSnooze(Alarm alarm) {
        Alarm updated = new Alarm(alarm);
        // SHARED needs both a kept sleep record and a phase sleep mode. For example, a record that
        // lasted under five minutes was deleted by AlertService and its id set to 0, so the alarm
        // becomes NONE.
        if ((updated.sleepRecordId != 0L) && (updated.sleepMode.isPhase())) {
            updated.state = AlarmStatus.SHARED;
        } else {
            updated.state = AlarmStatus.NONE;
        }
        // Clears the snooze time the same way AlertService does when firing: set to 0, then
        // normalize.
        updated.dateSnoozed.set(0);
        updated.dateSnoozed.normalize(false);
        if (!alarm.equals(updated)) {
            getContentResolver().update(updated.getUri(), updated.getChangedValues(alarm), null, null);
        }
        AlarmNotifications.cancelAlarmNotification(this, updated);
        AlarmScheduler.disableAlarmAlert(this, true);
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "onHandleIntent(" + intent.toUri(0) + ")");

        if (CancelSnoozeReceiver.isUnknownAction(intent.getAction())) {
            Log.v(TAG, "Unknown intent, bail.");
        } else {
            final Alarm alarm = CancelSnoozeReceiver.getAlarm(intent);
            if (alarm == null) {
                Log.v(TAG, "Ignoring empty intent, bail.");
            } else {
                cancelSnooze(alarm);
            }
        }

        // Reached on every path, so the wake lock is released even when the intent is ignored.
        CancelSnoozeReceiver.completeWakefulIntent(intent);
    }

    /*--------------------------------------------------------------------------------------------*/

}
