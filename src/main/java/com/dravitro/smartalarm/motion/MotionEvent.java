/*
 * A single timestamped motion event with a type, a numeric value and an index, all public and
 * mutable except the time. toSleepPhase turns phase-type events into SleepPhaseType values, and
 * toString prints the creation time in the compact RFC 2445 form for logs.
 */
package com.dravitro.smartalarm.motion;

import android.text.format.Time;

import com.dravitro.smartalarm.c.SleepPhaseType;

public class MotionEvent {
    public MotionEventType type;
    public final Time time;
    public double value;
    /**
     * Neither constructor sets this, so it stays 0 until a caller assigns it.
     */
    public int index;

    /**
     * For events that carry no value; value stays 0.
     */
    public MotionEvent(MotionEventType type) {
        this(type, 0);
    }

    /**
     * The timestamp is taken when the object is built, so it marks when the event was created
     * rather than any sensor time.
     */
    public MotionEvent(MotionEventType type, double value) {
        this.time = new Time();
        this.type = type;
        this.value = value;
        this.time.setToNow();
    }

    public SleepPhaseType toSleepPhase() {
        switch (this.type) {
            case SLEEP_PHASE_AWAKE:
                return SleepPhaseType.SLEEP_PHASE_AWAKE;
            case SLEEP_PHASE_LIGHT:
                return SleepPhaseType.SLEEP_PHASE_LIGHT;
            case SLEEP_PHASE_DEEP:
                return SleepPhaseType.SLEEP_PHASE_DEEP;
        }
        // Filter value types have no sleep phase; callers such as SleepTracker treat null as
        // "ignore this event".
        return null;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MotionEvent{");
        sb.append("type=").append(type);
        sb.append(", time=").append(time.format2445());
        sb.append(", index=").append(index);
        sb.append(", value=").append(value);
        sb.append('}');
        return sb.toString();
    }
}
