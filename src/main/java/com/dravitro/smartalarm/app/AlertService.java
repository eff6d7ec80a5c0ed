/*
 * Fires an alarm on a background worker thread. onHandleIntent accepts only the alert action and
 * reads the alarm from the intent. It prefers the copy stored in the content provider under the
 * same id and hands that to triggerAlert. triggerAlert closes system dialogs, disables the pending
 * alert, keeps or drops the sleep record, writes the FIRED state, stops recording and chill out
 * music, then starts the wake up music and shows the alarm notification. completeWakefulIntent is
 * reached on every path, including both bail-outs.
 */
package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.util.AlarmNotifications;
import com.dravitro.smartalarm.util.AlarmScheduler;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.TimeFormats;

/**
 * IntentService to fire the alarm.
 *
 * <pre>
 * The alarm is looked up in the Alarm Content Provider first. If it is not found
 * the alarm from the intent is used. The alarm is then marked fired and the
 * wake up music is started.
 * </pre>
 */
public class AlertService extends IntentService {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = AlertService.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    public AlertService() {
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
        // Builds an explicit component from the app's own package and this class, for use with
        // Intent.setComponent.
        return new ComponentName(context.getPackageName(), AlertService.class.getName());
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Trigger alert.
     *
     * @param alarm Alarm
     */
    private void triggerAlert(Alarm alarm) {
        Log.v(TAG, "alert(" + alarm + ")");

        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        AlarmScheduler.disableAlarmAlert(this, false);

        // Changes go to a copy so the original stays available for the equality check and the
        // changed-columns diff below.
        Alarm updated = new Alarm(alarm);
        if (updated.state == AlarmStatus.ENABLED) {
            // Keep the sleep record only if it lasted longer than five minutes.
            long duration = (System.currentTimeMillis() - updated.dateStarted.toMillis(false)) / 1000L;
            if (duration > 300L) {
                Time toNow = TimeFormats.now();

                ContentValues values = new ContentValues();
                ContentValuesHelper.putTime(values, "end_date", toNow);
                getContentResolver().update(SleepRecordTable.uriForId(updated.sleepRecordId), values,
                        null, null);
            } else {
                getContentResolver().delete(SleepRecordTable.uriForId(updated.sleepRecordId),
                        null, null);
                // With the id reset, the stored alarm no longer points at the deleted row, and
                // CancelSnoozeService later treats 0 as no record to share.
                updated.sleepRecordId = 0L;
            }
        }

        updated.state = AlarmStatus.FIRED;
        // Setting 0 clears any earlier snooze time, and normalize recomputes the Time fields from
        // that value.
        updated.dateSnoozed.set(0);
        updated.dateSnoozed.normalize(false);
        // The provider is updated only when the copy differs, and then only with the columns
        // getChangedValues reports against the original.
        if (!alarm.equals(updated)) {
            getContentResolver().update(updated.getUri(), updated.getChangedValues(alarm), null,
                    null);
        }

        // Recording is stopped only for phase or noise sleep modes.
        if (updated.sleepMode.isPhase() || updated.sleepMode.isNoise()) {
            startService(RecordService.createStopIntent(this));
        }

        if (!updated.chillOut.isUnset()) {
            // Chill out music is stopped only when the alarm has one configured, and before the
            // wake up music is started.
            stopService(ChillOutMusicService.createIntent(this));
        }
        startService(WakeUpMusicService.createAlarmIntent(this, updated));

        AlarmNotifications.showAlarmNotification(this, updated);
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "onHandleIntent(" + intent.toUri(0) + ")");

        if (AlertReceiver.isNotAlertAction(intent.getAction())) {
            Log.v(TAG, "Unknown intent, bail.");
        } else {
            Alarm alarm = AlertReceiver.getAlarm(intent);
            if (alarm == null) {
                Log.v(TAG, "Ignoring empty intent, bail.");
            } else {
                // The stored row takes precedence over the Parcelable copy in the intent; if the
                // row is gone, the intent's copy is still fired.
                final Alarm stored = AlarmContract.loadAlarm(getContentResolver(), alarm.id);
                if (stored == null) {
                    triggerAlert(alarm);
                } else {
                    triggerAlert(stored);
                }
            }
        }

        // Placed after both branches so the wake lock for this intent is released even when the
        // intent is ignored.
        AlertReceiver.completeWakefulIntent(intent);
    }

    /*--------------------------------------------------------------------------------------------*/

}
