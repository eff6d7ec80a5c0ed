/*
 * Captures microphone audio on a background thread and saves each loud stretch as a mono 16-bit
 * .wav clip with a sleep_sound row. The thread reads 100 ms chunks. processChunk opens a stretch
 * on the first loud chunk, writes every chunk while it is open and closes it after a second of
 * quiet. endStretch then trims the trailing quiet, writes the header and calls saveSound. start
 * must come before release, and all stretch fields belong to the recording thread.
 */
package com.dravitro.smartalarm.recording;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.SleepSoundTable;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Listens on the microphone for the night and keeps each loud stretch as a .wav file in the
 * "noise" folder, with a sleep_sound row and the record's noise count and duration. The
 * microphone is read on its own thread; release() stops it and waits for it.
 */
public class SleepRecorder {

    static final String TAG = SleepRecorder.class.getSimpleName();

    // Samples per second, mono 16-bit PCM.
    private static final int SAMPLE_RATE = 8000;
    // Samples measured at a time: 100 ms.
    private static final int CHUNK_SAMPLES = SAMPLE_RATE / 10;
    // RMS amplitude (of 32767) above which a chunk is loud.
    private static final int THRESHOLD = 1000;
    // Quiet samples that end a stretch: 1 s.
    private static final int QUIET_SAMPLES = SAMPLE_RATE;
    // Files folder of the clips, the one ClearStatisticsTask wipes.
    private static final String FOLDER = "noise";
    // Size of the RIFF/WAVE header in front of the samples.
    private static final int HEADER_SIZE = 44;

    /**
     * Written by whoever calls release and read by the recording thread; volatile makes the change
     * visible to the loop.
     */
    private volatile boolean running;
    private Thread thread;

    private Context context;
    private ContentResolver contentResolver;
    private SleepRecord record;
    private long startMillis;
    /**
     * Samples read since recording began; the position of each chunk, and so each stretch's start
     * time, is counted from it.
     */
    private long samplesRead;

    private RandomAccessFile stretchOut;
    private File stretchFile;
    private final Time stretchStart = new Time();
    private int stretchSamples;
    /**
     * Length of the stretch up to the end of its last loud chunk; endStretch keeps only this much.
     */
    private int loudSamples;
    private int quietSamples;

    public void start(Context context, SleepRecord record) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.record = record;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, TAG);
        thread.start();
    }

    /**
     * Stops the loop and waits until the thread has kept the stretch in progress and released
     * the microphone. Does nothing when not started.
     */
    public void release() {
        // The loop checks this only between reads, so stopping can take up to one chunk, about 100
        // ms.
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread interrupted: " + e.toString(), e);
            }
            thread = null;
        }
    }

    /**
     * Runs on the recording thread until release() or until read gives no more samples.
     */
    private void readLoop() {
        // getMinBufferSize returns a negative error code for settings it rejects, and Math.max
        // then falls back to one chunk, 1600 bytes.
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferSize, CHUNK_SAMPLES * 2));
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "AudioRecord not initialized");
            audioRecord.release();
            return;
        }
        final short[] chunk = new short[CHUNK_SAMPLES];
        audioRecord.startRecording();
        // Stretch start dates are counted in samples from here.
        startMillis = System.currentTimeMillis();
        samplesRead = 0;
        int n;
        // read blocks until samples arrive. Zero or a negative error code ends the loop just as
        // stopping does.
        while (running && (n = audioRecord.read(chunk, 0, CHUNK_SAMPLES)) > 0) {
            processChunk(chunk, n);
        }
        // Keeps any stretch that was still open when the loop ended, before the microphone is
        // released.
        endStretch();
        audioRecord.stop();
        audioRecord.release();
    }

    /**
     * Root mean square of the chunk: samples all at ±1500 give 1500, which is above 1000, so the
     * chunk is loud. length is never 0 here, since readLoop only passes n > 0.
     */
    private static boolean isLoud(short[] chunk, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (double) chunk[i] * chunk[i];
        }
        return Math.sqrt(sum / length) > THRESHOLD;
    }

    /**
     * A loud chunk starts or continues a stretch; while a stretch is open every chunk is written,
     * and QUIET_SAMPLES of quiet in a row end it.
     */
    private void processChunk(short[] chunk, int length) {
        final boolean loud = isLoud(chunk, length);
        // Taken before the increment, so it is the index of this chunk's first sample; for
        // example, the third chunk starts at 1600.
        final long chunkStart = samplesRead;
        samplesRead += length;
        if (stretchOut == null) {
            if (!loud) {
                return;
            }
            beginStretch(chunkStart);
            // beginStretch left no file open, so this chunk is skipped and the next loud chunk
            // tries again.
            if (stretchOut == null) {
                return;
            }
        }
        try {
            final ByteBuffer bytes = ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(chunk, 0, length);
            stretchOut.write(bytes.array());
        } catch (IOException e) {
            Log.e(TAG, "Failure writing [" + stretchFile + "]", e);
            dropStretch();
            return;
        }
        stretchSamples += length;
        if (loud) {
            // Marks the end of this chunk as the last loud point; quiet written after it is cut
            // off later.
            loudSamples = stretchSamples;
            quietSamples = 0;
        } else {
            quietSamples += length;
            // Ten quiet chunks of 800 samples reach 8000 and close the stretch; a loud chunk
            // before that resets the count.
            if (quietSamples >= QUIET_SAMPLES) {
                endStretch();
            }
        }
    }

    /**
     * Opens a new file with room for the header. The stretch starts with the loud chunk just read,
     * firstSample samples after the microphone started.
     */
    private void beginStretch(long firstSample) {
        // Cleared first so that, if getOrCreateFile fails, dropStretch cannot delete the file kept
        // from the previous stretch.
        stretchFile = null;
        // Example: firstSample 16000 gives 16000 * 1000 / 8000 = 2000 ms after startMillis.
        stretchStart.set(startMillis + firstSample * 1000 / SAMPLE_RATE);
        try {
            stretchFile = FileUtils.getOrCreateFile(context, FOLDER,
                    record.id + "_" + stretchStart.toMillis(false) + ".wav");
            stretchOut = new RandomAccessFile(stretchFile, "rw");
            stretchOut.setLength(0);
            // Zero bytes hold the header's place until endStretch knows the data size.
            stretchOut.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            Log.e(TAG, "Failure creating [" + stretchFile + "]", e);
            dropStretch();
            return;
        }
        stretchSamples = 0;
        loudSamples = 0;
        quietSamples = 0;
    }

    /**
     * Keeps the stretch up to its last loud chunk. Does nothing when no stretch is open.
     */
    private void endStretch() {
        if (stretchOut == null) {
            return;
        }
        // Example: 5 loud chunks then 10 quiet ones make 12000 samples written, but loudSamples is
        // 4000, so there are 8000 data bytes and an 8044-byte file.
        final int dataSize = loudSamples * 2;
        try {
            // The trailing quiet is cut off and the header filled in.
            stretchOut.setLength(HEADER_SIZE + dataSize);
            stretchOut.seek(0);
            stretchOut.write(wavHeader(dataSize));
            stretchOut.close();
        } catch (IOException e) {
            Log.e(TAG, "Failure writing [" + stretchFile + "]", e);
            dropStretch();
            return;
        }
        // Cleared before saveSound, so the next loud chunk opens a new file.
        stretchOut = null;
        // Whole seconds by integer division: 4000 samples give 0, and 12000 give 1.
        saveSound(stretchFile, loudSamples / SAMPLE_RATE);
    }

    private void dropStretch() {
        if (stretchOut != null) {
            try {
                stretchOut.close();
            } catch (IOException e) {
                Log.e(TAG, "Failure closing [" + stretchFile + "]", e);
            }
            stretchOut = null;
        }
        // Also reached when opening failed, which removes a file that may have been created before
        // the error.
        if (stretchFile != null) {
            stretchFile.delete();
        }
    }

    /**
     * Inserts the sleep_sound row, then adds the sound to the record's noise totals and writes
     * them back. If the insert fails the totals are left as they are.
     */
    private void saveSound(File file, int durationSeconds) {
        final ContentValues sound = new ContentValues();
        // Keys are the bare sleep_sound column names, not the prefixed aliases of
        // SleepSoundTable.Columns.
        sound.put("sleep_record_id", record.id);
        ContentValuesHelper.putTime(sound, "start_date", stretchStart);
        sound.put("durationSeconds", durationSeconds);
        ContentValuesHelper.putFile(sound, "path", file);
        final Uri insert = contentResolver.insert(SleepSoundTable.contentUri, sound);
        if (insert != null) {
            // record is the caller's object, so its noise totals change in memory as well as in
            // the database.
            record.noise.count++;
            record.noise.durationSeconds += durationSeconds;
            final ContentValues cv = new ContentValues();
            record.noise.fillNoiseValues(cv);
            contentResolver.update(record.getUri(), cv, null, null);
        }
    }

    /**
     * The 44-byte RIFF/WAVE header of a mono 16-bit PCM file with dataSize bytes of samples.
     */
    private static byte[] wavHeader(int dataSize) {
        final ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        // The RIFF size counts everything after its own 8 bytes: 44 - 8 = 36 header bytes, plus
        // the data.
        header.putInt(36 + dataSize);
        header.put(new byte[]{'W', 'A', 'V', 'E'});
        header.put(new byte[]{'f', 'm', 't', ' '});
        header.putInt(16);
        // PCM, one channel.
        header.putShort((short) 1);
        header.putShort((short) 1);
        header.putInt(SAMPLE_RATE);
        // Byte rate and block align for 2 bytes per sample.
        header.putInt(SAMPLE_RATE * 2);
        header.putShort((short) 2);
        header.putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        // Must equal the bytes left after HEADER_SIZE once endStretch has set the file length.
        header.putInt(dataSize);
        return header.array();
    }
}
