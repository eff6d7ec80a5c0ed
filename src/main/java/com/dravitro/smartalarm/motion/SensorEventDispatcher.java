/*
 * Sensor listener that hands accelerometer and magnetic-field events to MotionRecorder's executor
 * and waits for each to finish. Events are therefore handled one at a time on the executor thread
 * while the sensor callback stays blocked.
 */
package com.dravitro.smartalarm.motion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class SensorEventDispatcher implements SensorEventListener {
    final MotionRecorder recorder;

    SensorEventDispatcher(MotionRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final int type = event.sensor.getType();
        // Other sensor types are ignored, and once the executor is shut down every event is
        // dropped.
        if (type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_MAGNETIC_FIELD) {
            if (!recorder.executor.isShutdown() && !recorder.executor.isTerminated()) {
                Future<?> future = recorder.executor.submit(new SensorEventTask(this, event));
                // Waiting keeps the event in use only while this callback runs; failures are
                // logged instead of being thrown back into the sensor framework.
                try {
                    future.get();
                } catch (ExecutionException e) {
                    Log.e(MotionRecorder.TAG, "Caught failure: " + e.toString(), e);
                } catch (InterruptedException e) {
                    Log.e(MotionRecorder.TAG, "Thread interrupted: " + e.toString(), e);
                } catch (CancellationException e) {
                    Log.e(MotionRecorder.TAG, "Thread cancelled: " + e.toString(), e);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

}
