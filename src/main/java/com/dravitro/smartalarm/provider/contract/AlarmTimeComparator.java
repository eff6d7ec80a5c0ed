/*
 * Orders alarms by the Time from getWakeUpTime, using Time.compare so an earlier wake-up sorts
 * first; compare casts both arguments to Alarm, so any other type throws ClassCastException.
 */
package com.dravitro.smartalarm.provider.contract;

import android.text.format.Time;

import com.dravitro.smartalarm.provider.domain.Alarm;

import java.util.Comparator;

final class AlarmTimeComparator implements Comparator {

    public int compareAlarmTimes(Alarm alarm1, Alarm alarm2) {
        final Time wakeUpTime1 = alarm1.getWakeUpTime();
        final Time wakeUpTime2 = alarm2.getWakeUpTime();
        return Time.compare(wakeUpTime1, wakeUpTime2);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        final Alarm alarm1 = (Alarm) lhs;
        final Alarm alarm2 = (Alarm) rhs;
        return compareAlarmTimes(alarm1, alarm2);
    }

}
