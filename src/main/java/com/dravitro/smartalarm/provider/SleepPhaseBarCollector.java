/*
 * Turns phase rows into timeline bars and tracks the time span they cover. It writes into objects
 * the caller owns rather than returning anything.
 */
package com.dravitro.smartalarm.provider;

import android.content.Context;
import android.text.format.Time;

import com.dravitro.smartalarm.provider.contract.SleepPhaseCallback;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.ui.widget.graph.TimelineBar;

import java.util.ArrayList;

/**
 * Adds one timeline bar per phase to list and widens dateStart and dateEnd, in place, to cover
 * every phase. Rows with phase id 0 carry no phase and are skipped.
 */
class SleepPhaseBarCollector implements SleepPhaseCallback {

    private final ArrayList<TimelineBar> list;
    private final Context context;
    private final Time dateStart;
    private final Time dateEnd;

    SleepPhaseBarCollector(SqlArguments arguments, ArrayList<TimelineBar> list, Context context, Time dateStart, Time dateEnd) {
        this.list = list;
        this.context = context;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    @Override
    public void accept(SleepPhase phase) {
        if (phase.id != 0) {
            // Example: with dateStart at 23:00 and dateEnd at 06:00, a phase from 22:30 to 01:00
            // moves dateStart to 22:30 and leaves dateEnd as it is. Bars are added in row order.
            if (dateStart.after(phase.startDate)) {
                dateStart.set(phase.startDate);
            }
            if (dateEnd.before(phase.endDate)) {
                dateEnd.set(phase.endDate);
            }
            list.add(phase.getGraphSegment(context));
        }
    }
}
