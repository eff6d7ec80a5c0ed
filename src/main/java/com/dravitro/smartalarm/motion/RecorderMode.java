/*
 * Selects whether MotionRecorder records sleep phases or broadcasts test levels.
 */
package com.dravitro.smartalarm.motion;

public enum RecorderMode {
    RECORDING, TEST
}
