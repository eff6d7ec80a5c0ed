/*
 * Re-arms the alarm after system changes forwarded by InitReceiver. For an accepted action it
 * reads the first alarm from the provider and either schedules it or disables any pending alert.
 * The wake lock is released afterwards in both cases.
 */
package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.util.AlarmScheduler;

/**
 * InitService.
 */
public class InitService extends IntentService {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = InitService.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    public InitService() {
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
        return new ComponentName(context.getPackageName(), InitService.class.getName());
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "onHandleIntent(" + intent.toUri(0) + ")");

        // Uses the receiver's check, so only boot, clock, time zone and locale actions get past
        // this point.
        if (InitReceiver.isUnknownAction(intent.getAction())) {
            Log.v(TAG, "Unknown intent, bail.");
        } else {
            // Only the first alarm returned is scheduled, and only if its mode has an alarm, as in
            // AlarmEnableService. Otherwise any pending alert is disabled instead.
            Alarm firstAlarm = AlarmContract.getFirstAlarm(getContentResolver());
            // A null result falls through to disabling the alert.
            if (firstAlarm != null && firstAlarm.sleepMode.hasAlarm()) {
                AlarmScheduler.scheduleAlarm(this, firstAlarm);
            } else {
                AlarmScheduler.disableAlarmAlert(this, true);
            }
        }

        // Reached on both branches, so the wake lock from InitReceiver is released.
        InitReceiver.completeWakefulIntent(intent);
    }

    /*--------------------------------------------------------------------------------------------*/

}
