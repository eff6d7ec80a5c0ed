/*
 * Runnable that hands one sensor event to the dispatcher's MotionRecorder, so it is processed on
 * the recorder's executor thread.
 */
package com.dravitro.smartalarm.motion;

import android.hardware.SensorEvent;

class SensorEventTask implements Runnable {
    final SensorEventDispatcher listener;
    final SensorEvent event;

    SensorEventTask(SensorEventDispatcher listener, SensorEvent event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        listener.recorder.onSensorEvent(event);
    }
}
