/*
 * Sends an alarm update to the content resolver on a background thread, after setting the edited
 * copy's state to AlarmStatus.NONE.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.provider.domain.Alarm;

class AlarmSaveHandler extends AsyncQueryHandler {
    final SleepRecordFragment settingsFragment;

    public AlarmSaveHandler(SleepRecordFragment settingsFragment, ContentResolver cr) {
        super(cr);
        this.settingsFragment = settingsFragment;
    }

    public void saveAlarm(Alarm alarm) {
        Alarm update = new Alarm(alarm);
        update.state = AlarmStatus.NONE; // Clear alarm status on update
        // No write happens when the edited copy equals the fragment's alarm. Otherwise the update
        // carries the values getChangedValues returns against the fragment's alarm, with token 0
        // and no cookie, and no completion callback is handled.
        if (!settingsFragment.alarm.equals(update)) {
            startUpdate(0, null, update.getUri(), update.getChangedValues(settingsFragment.alarm), null, null);
        }
    }
}
