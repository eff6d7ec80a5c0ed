/*
 * Receives each Alarm that forEachAlarm builds from a cursor row.
 */
package com.dravitro.smartalarm.provider.contract;

import com.dravitro.smartalarm.provider.domain.Alarm;

public interface AlarmCallback {
    void onAlarm(Alarm alarm);
}
