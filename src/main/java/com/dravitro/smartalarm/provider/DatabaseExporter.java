/*
 * Copies the live database file to the cache directory so it can be handed out as a single file.
 */
package com.dravitro.smartalarm.provider;

import android.content.Context;
import android.util.Log;

import com.dravitro.smartalarm.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Debug export of the database.
 */
public final class DatabaseExporter {

    /**
     * Copies the database file into the cache directory and returns the copy, or null on failure.
     */
    public static File export(Context context) {
        try {
            final File to = FileUtils.getCacheFile(context, DatabaseHelper.DATABASE_NAME);
            // A missing database file throws FileNotFoundException, which is an IOException, so
            // the method returns null. The stream is closed in finally whatever copyStream does.
            final InputStream in = new FileInputStream(context.getDatabasePath(DatabaseHelper.DATABASE_NAME));
            try {
                FileUtils.copyStream(in, to);
            } finally {
                in.close();
            }
            return to;
        } catch (IOException e) {
            Log.e(null, null, e);
            return null;
        }
    }
}
