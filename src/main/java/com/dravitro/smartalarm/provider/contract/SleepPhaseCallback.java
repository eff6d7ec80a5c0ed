/*
 * Callback that querySleepPhases invokes once per sleep phase row.
 */
package com.dravitro.smartalarm.provider.contract;

import com.dravitro.smartalarm.provider.domain.SleepPhase;

public interface SleepPhaseCallback {
    void accept(SleepPhase phase);
}
