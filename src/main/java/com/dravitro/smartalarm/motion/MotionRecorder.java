/*
 * Turns accelerometer and magnetic-field readings into motion scores and feeds them either to a
 * live test display or to sleep-phase recording. Sensor callbacks reach onSensorEvent through
 * SensorEventDispatcher, which runs each one on the single executor thread. Readings are fused
 * into points and gathered into a fixed-size buffer, and each full buffer is scored once. In test
 * mode a score becomes a level that is broadcast when it changes; in recording mode it goes to
 * SleepPhaseTracker together with the SleepTracker. A start method must run before events arrive,
 * and stop resets state on the same executor so the reset cannot interleave with sample
 * processing.
 */
package com.dravitro.smartalarm.motion;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sensor.fusion.SensorFusion;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.sleep.analysis.MotionClassifier;
import com.dravitro.smartalarm.sleep.analysis.MotionScorer;
import com.dravitro.smartalarm.sleep.analysis.SleepLevelMapper;
import com.dravitro.smartalarm.sleep.analysis.SleepPhaseTracker;
import com.dravitro.smartalarm.util.array.ArrayUtils;
import com.dravitro.smartalarm.util.TimeFormats;

import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MotionRecorder {

    /**
     * Single thread that runs each sensor event and the reset from stop, so event processing and
     * reset never overlap.
     */
    final ExecutorService executor;
    static final String TAG = MotionRecorder.class.getSimpleName();

    private SensorEventListener sensorListener = new SensorEventDispatcher(this);
    private RecorderMode mode;
    private volatile SleepTracker recorder;
    private volatile SensorManager sensorManager;
    private volatile SensorFusion sensorFusion;
    private volatile LocalBroadcastManager broadcastManager;
    private volatile SleepPhaseTracker detector;
    private volatile MotionLevel currentLevel;
    /**
     * Buffer of fused points whose length sets the batch scored at once: 16 in test mode, 128 when
     * recording.
     */
    private volatile MotionPoint[] samples;
    /**
     * Latest reading of each sensor, starting at zeros; each event fuses both, so one sensor's new
     * values are paired with the other's most recent ones.
     */
    private volatile float[] accelerometerValues = new float[3];
    private volatile float[] magneticValues = new float[3];
    private final MotionLogWriter logger;

    public MotionRecorder(MotionLogWriter logger) {
        this.logger = logger;
        this.executor = Executors.newSingleThreadExecutor();
    }

    private void processLevel(float value, long time) {
        // A sample counts as active when MotionClassifier rates it above 1; it is passed with its
        // time and the SleepTracker to the phase detector.
        final boolean active = MotionClassifier.classify(value) > 1;
        detector.processSample(value, time, active, recorder);
    }

    void onSensorEvent(SensorEvent event) {
        final int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, event.values.length);
            logger.writeSample(type, accelerometerValues);
        }
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticValues, 0, event.values.length);
            logger.writeSample(type, magneticValues);
        }
        // Runs for every accelerometer or magnetic event, so each event of either sensor adds
        // exactly one fused point.
        onSensorValues(sensorFusion.fuse(accelerometerValues, magneticValues));
    }

    private void onSensorValues(float[] values) {
        ArrayUtils.store(samples, new MotionPoint(values));
        if (ArrayUtils.isFull(samples)) {
            // The full batch is copied and the buffer cleared before scoring; with 128 slots, 128
            // events of either sensor produce one recording score.
            final MotionPoint[] copy = new MotionPoint[samples.length];
            System.arraycopy(samples, 0, copy, 0, samples.length);
            Arrays.fill(samples, null);
            processSamples(copy);
        }
    }

    private void processSamples(MotionPoint[] samples) {
        final float value = MotionScorer.score(samples);
        switch (mode) {
            case TEST:
                final MotionLevel motionLevel = SleepLevelMapper.levelFor(value);
                Log.d(null, "level:" + motionLevel);
                // Broadcast only when the level changes, with the level's ordinal as the extra.
                if (motionLevel != currentLevel) {
                    currentLevel = motionLevel;
                    final Intent intent = new Intent("com.dravitro.smartalarm.googleplay.paid.action.TEST_EVENT");
                    intent.putExtra("motion_test_level", currentLevel.ordinal());
                    broadcastManager.sendBroadcast(intent);
                }
                break;
            case RECORDING:
                final long time = System.currentTimeMillis();
                processLevel(value, time);
                break;
        }
    }


    private void registerSensors(Context context) {
        // sensorManager is set even when a sensor is missing, so isRecording reports true after
        // either start call.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        final Sensor magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magneticField != null) {

            // sampling period in microseconds
            if (!sensorManager.registerListener(sensorListener, accelerometer, 10000))
                Log.e(TAG, "Accelerometer sensor type not found");
            // 10000 µs asks for readings about every 10 ms from each sensor.
            if (!sensorManager.registerListener(sensorListener, magneticField, 10000))
                Log.e(TAG, "Magnetic field type not found");

            sensorFusion = new SensorFusion(null, null, null, null);
        } else {
            if (accelerometer == null)
                Log.e(TAG, "Accelerometer sensor type not found");
            if (magneticField == null)
                Log.e(TAG, "Magnetic field type not found");
        }
    }

    final void reset() {
        // Closes the open phase at the current time, then drops the session state; clearing
        // sensorManager is what makes isRecording false.
        if (samples != null) {
            Arrays.fill(samples, null);
        }
        if (recorder != null) {
            recorder.updatePhaseEnd(TimeFormats.now());
        }
        recorder = null;
        sensorManager = null;
        detector = null;
        // The next test session broadcasts its first level, whatever the last one was.
        currentLevel = null;
    }

    public void stop() {
        // The listener is removed first so no new events queue behind the reset.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (!executor.isShutdown() && !executor.isTerminated()) {
            // The reset runs on the executor and is awaited, so it follows any event already
            // submitted; failures are logged, not thrown.
            final Future<?> future = executor.submit(new StopRecordingTask(this));
            try {
                future.get();
            } catch (ExecutionException e) {
                Log.e(TAG, "Caught failure: " + e.toString(), e);
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread interrupted: " + e.toString(), e);
            } catch (CancellationException e) {
                Log.e(TAG, "Thread cancelled: " + e.toString(), e);
            }
            logger.close();
        }
    }

    public void startTest(Context context) {
        // A running session, test or recording, is stopped before the test begins; a test creates
        // no trackers and opens no log file.
        if (isRecording()) {
            stop();
        }
        mode = RecorderMode.TEST;
        samples = new MotionPoint[16];
        broadcastManager = LocalBroadcastManager.getInstance(context);
        registerSensors(context);
    }

    public void startRecording(Context context, Alarm alarm, SleepRecord sleepRecord) {
        Log.i(TAG, "Start recording acceleration events");

        // Since a test session also sets sensorManager, a running test makes this call return
        // without starting.
        if (isRecording()) {
            Log.v(TAG, "Is recording, doing nothing.");
            return;
        }
        mode = RecorderMode.RECORDING;
        samples = new MotionPoint[128];
        recorder = new SleepTracker(context, alarm, sleepRecord);
        detector = new SleepPhaseTracker();

        // The log file opens only for recording, after the trackers exist and before sensors can
        // deliver events.
        logger.open(context);
        registerSensors(context);
    }

    public boolean isRecording() {
        return sensorManager != null;
    }

}
