/*
 * Appends each alarm passed to onAlarm to the caller's list, which getFirstAlarm fills through
 * forEachAlarm and then sorts.
 */
package com.dravitro.smartalarm.provider.contract;

import com.dravitro.smartalarm.provider.domain.Alarm;

import java.util.List;

final class AlarmCollector implements AlarmCallback {

    AlarmCollector(List alarms) {
        this.alarms = alarms;
    }

    @Override
    public void onAlarm(Alarm alarm) {
        this.alarms.add(alarm);
    }

    final List alarms;

}
