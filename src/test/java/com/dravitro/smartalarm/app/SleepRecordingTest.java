/*
 * Feeds made-up sensor and microphone input to the night's recorders and checks the phase, sound
 * and record rows they write to the provider. alarmAt() sets the clock and gives seeded alarm 1 a
 * fresh sleep record; the service tests then start RecordService with a phase or noise intent,
 * push input through Robolectric's SensorManager and AudioRecord shadows, stop the service and
 * read the rows back. Three tests exercise the analysis classes alone: the phase tracker on a
 * scripted night of values, the motion scorer on single spikes, and the rolling statistics window.
 * Sensor events are sent on the test thread with the clock advanced by hand, while microphone
 * samples are pulled by the recorder on another thread, so the noise tests wait on the Microphone
 * before stopping.
 */
package com.dravitro.smartalarm.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.c.SleepPhaseType;
import com.dravitro.smartalarm.motion.MotionEvent;
import com.dravitro.smartalarm.motion.MotionEventType;
import com.dravitro.smartalarm.motion.MotionPoint;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.contract.SleepSoundTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.provider.domain.SleepSound;
import com.dravitro.smartalarm.recording.SleepRecorder;
import com.dravitro.smartalarm.sleep.analysis.MotionScorer;
import com.dravitro.smartalarm.sleep.analysis.RollingStats;
import com.dravitro.smartalarm.sleep.analysis.SleepPhaseTracker;
import com.dravitro.smartalarm.util.TimeFormats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** The night's recorders as RecordService starts them; instrumented, their System.currentTimeMillis is Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dravitro.smartalarm.motion", "com.dravitro.smartalarm.recording"})
public class SleepRecordingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    // Set by the sensor test once the service exists, and used by feed().
    private ShadowSensorManager sensors;
    // Two reused events: accel's values are rewritten before every send, while magnetic's stay
    // fixed.
    private SensorEvent accel, magnetic;

    /** Seeded alarm 1 (FULL: phases, noise, best phase) for 07:00 with a new record, at hour:minute on 2023-11-14. */
    private Alarm alarmAt(int hour, int minute) {
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2023, 10, 14, hour, minute).getTimeInMillis());
        Alarm alarm = AlarmContract.loadAlarm(cr, 1);
        // Only this loaded copy is set to 07:00; it is the object the tests pass to RecordService.
        alarm.hour = 7;
        alarm.minutes = 0;
        // The record is built from the alarm and the current clock, and its id goes onto the alarm
        // so the recorders write their rows under it.
        alarm.sleepRecordId = ContentUris.parseId(
                cr.insert(SleepRecordTable.contentUri, new SleepRecord(alarm, TimeFormats.now()).toContentValues()));
        return alarm;
    }

    private SleepRecord record(long id) {
        // The row must exist, as the cursor is read straight after moveToFirst.
        Cursor c = cr.query(SleepRecordTable.uriForId(id), SleepRecordTable.projection, null, null, null);
        c.moveToFirst();
        SleepRecord record = new SleepRecord(c);
        c.close();
        return record;
    }

    /** Batches of 128 events (0.64 s): every fourth a magnetic reading, the rest a tilt swinging by amplitude radians. */
    private void feed(float amplitude, int batches) {
        for (int b = 0; b < batches; b++) {
            for (int i = 0; i < 128; i++) {
                if (i % 4 == 0) {
                    sensors.sendSensorEventToListeners(magnetic, magnetic.sensor);
                } else {
                    // The tilt follows a sine with a period of 32 events, four full swings per
                    // batch; y and z keep the vector's length at 9.81 while it rotates about the x
                    // axis.
                    double tilt = amplitude * Math.sin(Math.PI * i / 16);
                    accel.values[1] = (float) (9.81 * Math.sin(tilt));
                    accel.values[2] = (float) (9.81 * Math.cos(tilt));
                    sensors.sendSensorEventToListeners(accel, accel.sensor);
                }
            }
            // The clock moves only here, 0.64 s per batch, so 1800 batches span 1152 s.
            ShadowSystemClock.advanceBy(Duration.ofMillis(640));
        }
    }

    // Runs RecordService's phase recording on a scripted night from 06:40 and checks the phase
    // rows, the record totals and the re-armed alarm.
    @Test
    public void aNightOfSensorEventsBecomesPhaseRowsAndRecordTotalsAndLightSleepInTheWindowReArmsTheAlarm()
            throws Exception {
        Alarm alarm = alarmAt(6, 40);
        // t0 is 06:40 in whole seconds; phase times are compared as offsets from it.
        long t0 = TimeFormats.now().toMillis(false) / 1000;
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                RecordService.createStartPhaseIntent(app, alarm)).create();
        // The sensors are added to the service's SensorManager before the start command, so they
        // are present when recording starts.
        sensors = shadowOf((SensorManager) service.get().getSystemService(Context.SENSOR_SERVICE));
        Sensor a = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor m = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(a);
        sensors.addSensor(m);
        accel = SensorEventBuilder.newBuilder().setSensor(a).setValues(new float[3]).build();
        magnetic = SensorEventBuilder.newBuilder().setSensor(m).setValues(new float[]{0f, 22f, -40f}).build();
        service.startCommand(0, 1);
        Screens.settle();

        feed(0.05f, 100);   // restless: primes the means
        feed(0.1f, 100);    // more: light sleep at batch 200 (06:42:07)
        feed(0.01f, 1349);  // still: deep sleep found at batch 1500, dated a minute after the light start
        feed(0.5f, 1);      // a turn at batch 1550: awake from a minute before
        feed(0.05f, 250);   // settling: light again, a minute after batch 1600 (06:58:03), in the 06:50 window
        // The stop intent reaches the same instance as a second start command with id 2.
        service.withIntent(RecordService.createStopIntent(app)).startCommand(0, 2);
        service.destroy();  // stops again: the last phase is not added twice

        SleepPhaseType[] types = {SleepPhaseType.SLEEP_PHASE_LIGHT, SleepPhaseType.SLEEP_PHASE_DEEP,
                SleepPhaseType.SLEEP_PHASE_AWAKE, SleepPhaseType.SLEEP_PHASE_AWAKE, SleepPhaseType.SLEEP_PHASE_LIGHT};
        // Phase i runs from times[i] to times[i + 1], so the five rows cover 127 s to 1152 s with
        // no gaps.
        long[] times = {127, 187, 931, 991, 1083, 1152};
        Cursor c = cr.query(SleepPhaseTable.uriForRecord(alarm.sleepRecordId), SleepPhaseTable.projection, null, null, null);
        assertEquals(types.length, c.getCount());
        for (int i = 0; c.moveToNext(); i++) {
            SleepPhase phase = new SleepPhase(c);
            assertEquals(types[i], phase.type);
            assertEquals(t0 + times[i], phase.startDate.toMillis(false) / 1000);
            assertEquals(t0 + times[i + 1], phase.endDate.toMillis(false) / 1000);
        }
        c.close();
        SleepRecord record = record(alarm.sleepRecordId);
        // Totals follow from the boundaries: light 187 − 127 = 60 plus 1152 − 1083 = 69, deep 931
        // − 187 = 744, awake 991 − 931 = 60 plus 1083 − 991 = 92.
        assertEquals(2, record.lightPhases.count);
        assertEquals(60 + 69, record.lightPhases.durationSeconds);
        assertEquals(1, record.deepPhases.count);
        assertEquals(744, record.deepPhases.durationSeconds);
        assertEquals(2, record.awakePhases.count);
        assertEquals(60 + 92, record.awakePhases.durationSeconds);
        // The record ends with the last batch, 1800 × 0.64 s = 1152 s after t0.
        assertEquals(t0 + 1152, record.endDate.toMillis(false) / 1000);
        // re-armed 20 s after the light sleep was found
        assertEquals((t0 + 1023 + 20) * 1000, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime);
    }

    /** Light at 200, deep at 1500, a rise at 1600 that fades, a rise at 5000 that lasts. */
    private static float nightValue(int i) {
        // Samples 1–100 are 0.1, 101–200 are 0.2, 201–1500 are 0.01, 1501–1600 are 0.05, 1601–4900
        // are 0.01 and from 4901 on they are 0.05.
        return i <= 100 ? 0.1f : i <= 200 ? 0.2f : i <= 1500 || i > 1600 && i <= 4900 ? 0.01f : 0.05f;
    }

    // Runs SleepPhaseTracker alone over nightValue() and checks the type, index and time of every
    // event it reports.
    @Test
    public void fromDeepSleepARiseIsLightOnlyOnceItLastsAndARiseThatFadesIsDropped() {
        List<MotionEvent> events = new ArrayList<MotionEvent>();
        SleepPhaseTracker tracker = new SleepPhaseTracker();
        for (int i = 1; i <= 5400; i++) {
            // Samples are 600 ms apart, so index i sits at i × 0.6 s; the flag is false
            // throughout, so the night is never ended.
            tracker.processSample(nightValue(i), i * 600L, false, events::add);
        }
        MotionEventType[] types = {MotionEventType.SLEEP_PHASE_LIGHT, MotionEventType.SLEEP_PHASE_DEEP,
                MotionEventType.SLEEP_PHASE_LIGHT};
        int[] indices = {200, 1500, 5000};
        // Light at 200 and the late light at 5000 are dated at their own sample times (120 s, 3000
        // s); deep at 1500 is dated 180 s, a minute after the light start, not at its 900 s.
        long[] times = {120, 180, 3000};
        // The rise over 1501–1600 falls back to 0.01 and yields no event.
        assertEquals(3, events.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], events.get(i).type);
            assertEquals(indices[i], events.get(i).index);
            assertEquals(times[i] * 1000, events.get(i).time.toMillis(false));
        }

        // waking 50 samples into the rise at 1600: the rise is light from 100 samples and a minute
        // earlier, then awake
        events.clear();
        tracker = new SleepPhaseTracker();
        for (int i = 1; i <= 1650; i++) {
            // The flag is true only for sample 1650, which ends the night there.
            tracker.processSample(nightValue(i), i * 600L, i == 1650, events::add);
        }
        assertEquals(4, events.size());
        assertEquals(MotionEventType.SLEEP_PHASE_LIGHT, events.get(2).type);
        assertEquals(1500, events.get(2).index);
        // 1600 × 0.6 s = 960 s less a minute gives the 900 s on the light event, which is indexed
        // 1500.
        assertEquals(900000, events.get(2).time.toMillis(false));
        assertEquals(MotionEventType.SLEEP_PHASE_AWAKE, events.get(3).type);
        assertEquals(1650, events.get(3).index);
    }

    // Scores a 16-point window holding a single 1 at index 8 on one axis at a time; the three
    // scores must agree within 1e-6.
    @Test
    public void aSpikeAboveItsNeighboursScoresAlikeOnEachAxis() {
        float[] scores = new float[3];
        for (int axis = 0; axis < 3; axis++) {
            MotionPoint[] points = new MotionPoint[16];
            for (int i = 0; i < points.length; i++) {
                float v = i == 8 ? 1f : 0f;
                points[i] = new MotionPoint(axis == 0 ? v : 0, axis == 1 ? v : 0, axis == 2 ? v : 0);
            }
            scores[axis] = MotionScorer.score(points);
        }
        assertEquals(scores[0], scores[1], 1e-6);
        assertEquals(scores[0], scores[2], 1e-6);
    }

    @Test
    public void rollingStandardDeviationUsesTheWindowJustStored() {
        // A window of three samples.
        RollingStats stats = new RollingStats(3);
        stats.addSample(1);
        stats.addSample(2);
        // With two of the three samples stored, the deviation is still reported as 0.
        assertEquals(0, stats.computeStdDev(), 0);
        stats.addSample(3);
        // 1, 2, 3 have mean 2 and squared deviations 1 + 0 + 1, divided by 3 as a population
        // deviation.
        assertEquals(Math.sqrt(2 / 3.0), stats.computeStdDev(), 1e-6);
        stats.addSample(7); // 2, 3, 7
        // The 7 drops the oldest sample, 1, leaving mean 4 and squared deviations 4 + 1 + 9 = 14
        // over 3.
        assertEquals(4, stats.getMean(), 1e-6);
        assertEquals(Math.sqrt(14 / 3.0), stats.computeStdDev(), 1e-6);
    }

    /** The microphone: the given samples, then a quiet room until the recorder stops. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The scripted samples, fixed at construction.
         */
        final short[] samples;
        /**
         * Written in readInShortArray by the thread that records and polled by the test thread,
         * hence volatile; reads counts every call so the test can tell whether reading has
         * stopped.
         */
        volatile int position, reads;

        /** Pairs of (square wave amplitude, tenths of a second) at 8000 samples a second. */
        Microphone(int... sounds) {
            // A tenth of a second is 800 samples at 8000 a second, so the pair (5000, 20) adds
            // 16000 samples of ±5000.
            int length = 0;
            for (int i = 1; i < sounds.length; i += 2) {
                length += sounds[i] * 800;
            }
            samples = new short[length];
            for (int i = 0, at = 0; i < sounds.length; i += 2) {
                for (int n = 0; n < sounds[i + 1] * 800; n++) {
                    // Alternating signs give a square wave whose RMS equals its amplitude.
                    samples[at++] = (short) (n % 2 == 0 ? sounds[i] : -sounds[i]);
                }
            }
            // Registering with ShadowAudioRecord makes this the source every AudioRecord reads
            // from.
            ShadowAudioRecord.setSource(this);
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            reads++;
            // Past the script it returns a full buffer of silence, sleeping 1 ms per read so the
            // recorder's loop goes on without spinning.
            if (position == samples.length) {
                SystemClock.sleep(1);
                Arrays.fill(data, offset, offset + size, (short) 0);
                return size;
            }
            // A read never passes the script's end, so the last one may return fewer than size
            // samples.
            int n = Math.min(size, samples.length - position);
            System.arraycopy(samples, position, data, offset, n);
            position += n;
            return n;
        }

        /**
         * Blocks the test until the recorder has pulled every scripted sample, checking every 5
         * ms.
         */
        void heard() throws InterruptedException {
            while (position < samples.length) {
                Thread.sleep(5);
            }
        }
    }

    private List<SleepSound> sounds(long recordId) {
        List<SleepSound> sounds = new ArrayList<SleepSound>();
        Cursor c = cr.query(SleepSoundTable.getSleepRecordUri(recordId), SleepSoundTable.projection, null, null, null);
        while (c.moveToNext()) {
            sounds.add(new SleepSound(c));
        }
        c.close();
        return sounds;
    }

    // Runs RecordService's noise recording on a scripted microphone and checks the sound rows, the
    // WAV files and the record totals.
    @Test
    public void aNightOfMicrophoneSamplesKeepsLoudStretchesAsWavFilesWithRowsAndRecordTotals() throws Exception {
        Alarm alarm = alarmAt(23, 0);
        long t0 = TimeFormats.now().toMillis(false);
        // quiet 2 s, loud 2 s, a 0.5 s pause, loud 1.5 s, quiet 3 s, loud 1 s, then quiet until the stop
        Microphone mic = new Microphone(300, 20, 5000, 20, 300, 5, 5000, 15, 300, 30, 5000, 10);
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                RecordService.createStartNoiseIntent(app, alarm)).create().startCommand(0, 1);
        Screens.settle();
        mic.heard();
        // The stop intent reaches the same instance as a second start command with id 2.
        service.withIntent(RecordService.createStopIntent(app)).startCommand(0, 2);
        int reads = mic.reads;
        Thread.sleep(20);
        assertEquals(reads, mic.reads); // the microphone is no longer read
        service.destroy();

        List<SleepSound> sounds = sounds(alarm.sleepRecordId);
        assertEquals(2, sounds.size());
        // Start second and length of each sound: after 2 s of quiet, 2 + 0.5 + 1.5 = 4 s, the 0.5
        // s pause not ending it; the next starts at 2 + 4 + 3 = 9 s and lasts 1 s.
        int[][] expected = {{2, 4}, {9, 1}};
        for (int i = 0; i < 2; i++) {
            SleepSound sound = sounds.get(i);
            assertEquals(t0 + expected[i][0] * 1000, sound.startDate.toMillis(false));
            assertEquals(expected[i][1], sound.durationSeconds);
            // Each sound file is written into a folder named noise.
            assertEquals("noise", sound.path.getParentFile().getName());
            RandomAccessFile wav = new RandomAccessFile(sound.path, "r");
            // A 44-byte WAV header plus 16000 bytes per second of 8000 16-bit samples.
            assertEquals(44 + expected[i][1] * 16000, wav.length());
            assertEquals(0x52494646, wav.readInt()); // "RIFF"
            wav.seek(44);
            // The first sample after the header is +5000; WAV stores samples little-endian while
            // RandomAccessFile reads big-endian, hence reverseBytes.
            assertEquals(5000, Short.reverseBytes(wav.readShort()));
            wav.close();
        }
        SleepRecord record = record(alarm.sleepRecordId);
        assertEquals(2, record.noise.count);
        // 4 + 1 = 5 s over the two sounds.
        assertEquals(5, record.noise.durationSeconds);
    }

    // Drives SleepRecorder directly on a microphone script sitting at and just above the loudness
    // threshold, with pauses just under and at one second.
    @Test
    public void onlyChunksAboveTheThresholdAreLoudAndASecondOfQuietEndsAStretch() throws Exception {
        Alarm alarm = alarmAt(23, 0);
        long t0 = TimeFormats.now().toMillis(false);
        // at the threshold (RMS 1000) 3 s, just above it 2 s, a 0.9 s pause, 1 s, a 1 s pause, 1 s
        Microphone mic = new Microphone(1000, 30, 1001, 20, 0, 9, 1001, 10, 0, 10, 1001, 10);
        SleepRecorder recorder = new SleepRecorder();
        recorder.release(); // RecordService.onDestroy releases it even when it never started
        recorder.start(app, record(alarm.sleepRecordId));
        mic.heard();
        // Releasing a second time after the run must leave the rows as they were.
        recorder.release();
        recorder.release();

        List<SleepSound> sounds = sounds(alarm.sleepRecordId);
        assertEquals(2, sounds.size());
        // The 3 s at exactly 1000 are not loud, so the first stretch starts at 3 s.
        assertEquals(t0 + 3000, sounds.get(0).startDate.toMillis(false));
        assertEquals(3, sounds.get(0).durationSeconds); // 2 s + 0.9 s + 1 s, in whole seconds
        assertEquals(t0 + 7000, sounds.get(1).startDate.toMillis(false)); // 7.9 s, in whole seconds
        assertEquals(1, sounds.get(1).durationSeconds);
        // 3 + 1 = 4 s in the record's noise total.
        assertEquals(4, record(alarm.sleepRecordId).noise.durationSeconds);
    }
}
