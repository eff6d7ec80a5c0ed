/*
 * Orders sleep records newest first by end time; compare casts both objects to SleepRecord, so the
 * array being sorted must hold only SleepRecord instances.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.text.format.Time;

import com.dravitro.smartalarm.provider.domain.SleepRecord;

import java.util.Comparator;

class RecordEndTimeComparator implements Comparator<Object> {

    final StatisticsOverviewFragment owner;

    RecordEndTimeComparator(StatisticsOverviewFragment fragment) {
        owner = fragment;
    }

    public int compareEndTime(SleepRecord a, SleepRecord b) {
        // The arguments are swapped (b before a), which turns the ascending Time.compare into
        // descending order.
        return Time.compare(b.endDate, a.endDate);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareEndTime((SleepRecord) a, (SleepRecord) b);
    }

}
