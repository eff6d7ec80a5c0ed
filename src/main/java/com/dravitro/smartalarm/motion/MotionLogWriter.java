/*
 * Optionally logs raw sensor readings to a text file in the app's external cache directory. When
 * disabled, every method does nothing. When enabled, open must run first, and until it creates a
 * writer all writes are skipped without error. Each line holds the sensor type, three values and
 * the wall-clock time in milliseconds.
 */
package com.dravitro.smartalarm.motion;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;

public class MotionLogWriter {
    private static final String TAG = MotionLogWriter.class.getSimpleName();
    private boolean enabled;
    private PrintWriter writer;

    public MotionLogWriter(boolean enabled) {
        this.enabled = enabled;
    }

    public void close() {
        if (enabled) {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public void writeSample(int sensorType, float[] values) {
        if (enabled) {
            if (writer != null) {
                writer.println(sensorType + " " + values[0] + " " + values[1] + " " + values[2] + " " + System.currentTimeMillis());
            }
        }
    }

    public void open(Context context) {
        if (enabled) {
            final File dir = context.getExternalCacheDir();
            if (dir != null && dir.canWrite()) {
                final Time time = new Time();
                time.setToNow();
                try {
                    // The name joins the package name with the current time in RFC 2445 form, and
                    // createTempFile adds a unique part so repeated opens make new files. Any
                    // failure is only logged, and no new writer is created.
                    File file = File.createTempFile(context.getPackageName() + "-" + time.format2445(), ".txt", dir);
                    writer = new PrintWriter(file);
                } catch (Exception e) {
                    Log.e(TAG, null, e);
                }
            }
        }
    }
}
