/*
 * Adapts joined record-phase rows to SleepPhaseBarCollector, so both the bar list and the shared
 * date range are filled the same way.
 */
package com.dravitro.smartalarm.provider;

import android.content.Context;
import android.text.format.Time;

import com.dravitro.smartalarm.provider.contract.SleepRecordPhaseCallback;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.ui.widget.graph.TimelineBar;

import java.util.ArrayList;

/**
 * Collects the phases of joined record-phase rows the same way as SleepPhaseBarCollector; the
 * record is not used.
 */
class RecordPhaseBarCollector implements SleepRecordPhaseCallback {

    private final SleepPhaseBarCollector phases;

    RecordPhaseBarCollector(SqlArguments arguments, Time dateStart, Time dateEnd, ArrayList<TimelineBar> list, Context context) {
        // The two constructors take the same values in different orders: here the dates come
        // before the list, and there they come after the list and context.
        phases = new SleepPhaseBarCollector(arguments, list, context, dateStart, dateEnd);
    }

    @Override
    public void accept(SleepRecord record, SleepPhase phase) {
        phases.accept(phase);
    }
}
