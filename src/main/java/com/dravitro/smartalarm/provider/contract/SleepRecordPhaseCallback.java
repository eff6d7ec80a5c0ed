/*
 * Receives the record and phase built from one joined row by queryRecordPhases.
 */
package com.dravitro.smartalarm.provider.contract;

import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;

public interface SleepRecordPhaseCallback {
    void accept(SleepRecord record, SleepPhase phase);
}
