/*
 * Saves a new hour and minute for an alarm in the background. The passed alarm is never modified,
 * and the fragment field is stored but not read here.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dravitro.smartalarm.provider.domain.Alarm;

class TimeUpdateHandler extends AsyncQueryHandler {

    final AlarmPagerFragment fragment;

    public TimeUpdateHandler(AlarmPagerFragment fragment, ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    /**
     * Issues an update only when the new hour or minutes differ; the copy supplies the URI and
     * only the changed columns.
     */
    public void updateTime(Alarm alarm, int hour, int mins) {
        Alarm copy = new Alarm(alarm);
        // For example, with an alarm at 7:30, updateTime(alarm, 7, 45) sends an update, while
        // updateTime(alarm, 7, 30) sends none because the copy equals the original.
        copy.hour = hour;
        copy.minutes = mins;
        if (!alarm.equals(copy)) {
            Uri uri = copy.getUri();
            ContentValues cv = copy.getChangedValues(alarm);
            // Token 0 and no cookie; no completion callback is overridden, so the result is not
            // read.
            startUpdate(0, null, uri, cv, null, null);
        }
    }
}
