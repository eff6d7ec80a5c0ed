/*
 * Registers one wake-up broadcast to AlertReceiver with AlarmManager, either at the alarm's
 * wake-up time or 20 seconds from now for a snooze, and can remove it again. Scheduling first
 * cancels any broadcast already registered, so it replaces rather than adds. Every set or clear
 * also sends the ALARM_CHANGED broadcast and writes the next-alarm text into the system settings.
 */
package com.dravitro.smartalarm.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.dravitro.smartalarm.app.AlertReceiver;
import com.dravitro.smartalarm.provider.domain.Alarm;

public final class AlarmScheduler {
    private static final String LOG_TAG = AlarmScheduler.class.getSimpleName();

    private AlarmScheduler() {
    }

    public static void scheduleAlarm(Context context, Alarm alarm) {
        final Time wakeUpTime = alarm.getWakeUpTime();

        setAlarm(context, alarm, wakeUpTime);
    }

    public static void snoozeAlarm(Context context, Alarm alarm) {
        // now() returns a new Time, so shifting it changes no shared value. Example: 07:00:00
        // becomes 07:00:20.
        final Time time = TimeFormats.now();
        final long ms = time.toMillis(false) + (20 * DateUtils.SECOND_IN_MILLIS);

        time.set(ms);
        time.normalize(false);

        setAlarm(context, alarm, time);
    }

    /**
     * Schedules the AlertReceiver broadcast for this alarm at the given time, as a wall-clock
     * RTC_WAKEUP alarm that wakes the device. The log line reads alarm.dateSnoozed, so it must be
     * non-null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setAlarm(Context context, Alarm alarm, Time time) {
        Log.v(LOG_TAG, "Alarm {id=" + alarm.id + " hour=" + alarm.hour + " minutes=" + alarm.minutes +
                "} dateSnoozed=" + alarm.dateSnoozed.format2445()
                + " alarmTime=" + time.format2445());

        final long timeInMillis = time.toMillis(false);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent cancelIntent = AlertReceiver.newIntent(context);

        // FLAG_NO_CREATE only looks up an existing PendingIntent and gives null when none is
        // registered, so nothing is created just to cancel it.
        final PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_NO_CREATE);
        if (cancelPendingIntent != null) {
            alarmManager.cancel(cancelPendingIntent);
        }

        final Intent alertIntent = AlertReceiver.newIntent(context, alarm);
        // FLAG_CANCEL_CURRENT replaces the extras of any matching PendingIntent with this alarm's.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alertIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From KitKat on, set() may be deferred and batched, so setExact is used to fire at the
        // given time.
        if (DeviceUtils.isKitKatOrLater()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }

        broadcastAlarmChanged(context, true);
        updateNextAlarmSetting(context, timeInMillis);
    }

    private static void broadcastAlarmChanged(Context context, boolean isSet) {
        final Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");

        alarmChanged.putExtra("alarmSet", isSet);
        context.sendBroadcast(alarmChanged);
    }

    /**
     * With isSet true, cancels the registered AlertReceiver broadcast if there is one. With false
     * it skips the cancel but still announces the alarm as unset and clears the next-alarm text.
     */
    public static void disableAlarmAlert(Context context, boolean isSet) {
        Log.v(LOG_TAG, "Disable alarm alert");

        if (isSet) {
            final Intent cancelIntent = AlertReceiver.newIntent(context);
            final PendingIntent cancelPendingIntent =
                    PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_NO_CREATE);

            if (cancelPendingIntent != null) {
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                alarmManager.cancel(cancelPendingIntent);
            }
        }

        broadcastAlarmChanged(context, false);
        updateNextAlarmSetting(context, 0);
    }

    /**
     * Writes the day and time of the next alarm, e.g. "Tue 07:00", into NEXT_ALARM_FORMATTED. A
     * triggerTime of 0 writes the empty string instead.
     */
    private static void updateNextAlarmSetting(Context context, long triggerTime) {
        final String timeString = triggerTime == 0 ? "" : TimeFormats.formatTimeWithDay(context, triggerTime);
        Settings.System.putString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, timeString);
        Log.v(LOG_TAG, "Setting next alarm string in system to " + (TextUtils.isEmpty(timeString) ? "null" : timeString));
    }
}
