/*
 * Kinds of motion event: filter output values and detected sleep phases.
 */
package com.dravitro.smartalarm.motion;

public enum MotionEventType {
    BLUR_FILTER_VALUE, THRESHOLD_FILTER_VALUE, SMA_FILTER_VALUE, SLEEP_PHASE_AWAKE, SLEEP_PHASE_LIGHT, SLEEP_PHASE_DEEP,
}
