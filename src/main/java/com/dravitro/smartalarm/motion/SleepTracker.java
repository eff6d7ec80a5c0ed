/*
 * Persists detected sleep phases for one sleep record, and may snooze the alarm when light sleep
 * begins inside the wake-up window. Each segment from the phase detector is inserted as a new
 * phase row. The previous phase is then closed at the new start time and written back, and its
 * count and duration are added to the record's totals, which are saved to the record row. Only the
 * latest phase is open, held in lastPhase, until the next segment or updatePhaseEnd sets its end.
 */
package com.dravitro.smartalarm.motion;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.dravitro.smartalarm.c.SleepPhaseType;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.sleep.analysis.SleepSegmentListener;
import com.dravitro.smartalarm.ui.fragment.SettingsFragment;
import com.dravitro.smartalarm.util.AlarmScheduler;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.TimeFormats;

public final class SleepTracker implements SleepSegmentListener {
    private final Context context;
    private final Alarm alarm;
    private final SleepRecord sleepRecord;
    private final ContentResolver contentResolver;
    /**
     * Wake-up window length in minutes, read once from settings at construction.
     */
    private final int preAlarmMinutes;
    private SleepPhase lastPhase;

    public SleepTracker(Context context, Alarm alarm, SleepRecord sleepRecord) {
        this.context = context;
        this.alarm = alarm;
        this.sleepRecord = sleepRecord;
        this.contentResolver = context.getContentResolver();
        preAlarmMinutes = SettingsFragment.getDefaultWakeUpWindow(context);

    }

    private void applyPhase(SleepPhase phase) {
        // Phase types other than these three leave the totals unchanged, but the record row is
        // still rewritten.
        switch (phase.type) {
            case SLEEP_PHASE_DEEP:
                sleepRecord.deepPhases.count++;
                sleepRecord.deepPhases.durationSeconds += phase.getDurationSeconds();
                break;
            case SLEEP_PHASE_LIGHT:
                sleepRecord.lightPhases.count++;
                sleepRecord.lightPhases.durationSeconds += phase.getDurationSeconds();
                break;
            case SLEEP_PHASE_AWAKE:
                sleepRecord.awakePhases.count++;
                sleepRecord.awakePhases.durationSeconds += phase.getDurationSeconds();
                break;
        }

        // The record's end date only moves later, never earlier.
        if (sleepRecord.endDate.before(phase.endDate)) {
            sleepRecord.endDate.set(phase.endDate);
        }
        final ContentValues cv = new ContentValues();
        ContentValuesHelper.putTime(cv, "end_date", sleepRecord.endDate);
        sleepRecord.deepPhases.fillDeepValues(cv);
        sleepRecord.lightPhases.fillLightValues(cv);
        sleepRecord.awakePhases.fillAwakeValues(cv);

        contentResolver.update(sleepRecord.getUri(), cv, null, null);
    }

    public void updatePhaseEnd(Time endTime) {
        if (lastPhase != null) {
            // A later stored end is kept; the end time only moves forward.
            if (lastPhase.endDate == null) {
                lastPhase.endDate = new Time();
            }
            if (lastPhase.endDate.before(endTime)) {
                lastPhase.endDate.set(endTime);
            }
            contentResolver.update(lastPhase.getUri(), lastPhase.toContentValues(), null, null);

            applyPhase(lastPhase);
        }
    }

    @Override
    public void onSegmentDetected(final MotionEvent event) {
        Log.d(null, "onMotionEvent(" + event + ")");
        final SleepPhaseType phaseType = event.toSleepPhase();
        if (phaseType == null) {
            return;
        }
        if (phaseType == SleepPhaseType.SLEEP_PHASE_LIGHT) {
            if (alarm.sleepMode.isBestPhase()) {
                final Time now = TimeFormats.now();
                final Time alarmCalculatedTime = new Time();
                // Window start is the wake-up time minus the window: a 07:00 wake-up with a
                // 30-minute window gives 06:30, so light sleep detected after 06:30 calls
                // snoozeAlarm. The L suffix keeps the product in long arithmetic.
                alarmCalculatedTime.set(alarm.getWakeUpTime().toMillis(false) - (preAlarmMinutes * 60000L));
                alarmCalculatedTime.normalize(false);
                if (alarmCalculatedTime.before(now)) {
                    AlarmScheduler.snoozeAlarm(context, alarm);
                }
            }
        }

        final SleepPhase phase = new SleepPhase(sleepRecord.id, phaseType, event.time);
        final Uri insert = contentResolver.insert(SleepPhaseTable.contentUri, phase.toContentValues());
        // If the insert returns no URI, the phase is dropped and the previous phase stays open.
        // Otherwise the previous phase ends where this one starts.
        if (insert != null) {
            phase.id = ContentUris.parseId(insert);
            updatePhaseEnd(phase.startDate);
            lastPhase = phase;
        }
    }
}
