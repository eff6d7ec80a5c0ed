/*
 * Resolves paths in the app's files and cache directories, choosing external storage when it is
 * mounted and internal storage otherwise. It also creates folders, prunes a subfolder and copies
 * streams. The choice is made on each call, so the same name can point elsewhere if the storage
 * state changes between calls.
 */
package com.dravitro.smartalarm.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class FileUtils {
    private static File getFilesSubdir(Context context, String name) {
        final File filesDir;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filesDir = context.getExternalFilesDir(null);
        } else {
            filesDir = context.getFilesDir();
        }

        return new File(filesDir, name);
    }

    /**
     * A null name returns the cache directory itself, which ViewCapture uses as its output folder.
     */
    public static File getCacheFile(Context context, String name) {
        final File cacheDir;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }

        if (name == null) {
            return cacheDir;
        } else {
            return new File(cacheDir, name);
        }
    }

    /**
     * Creates only the folder; the returned File may not exist yet. mkdirs returns false both on
     * failure and when the folder already exists, so isDirectory tells the two apart.
     */
    public static File getOrCreateFile(Context context, String folderName, String fileName) throws IOException {
        final File folder = getFilesSubdir(context, folderName);
        final boolean mkDirs = folder.mkdirs();

        if (!mkDirs && !folder.isDirectory()) {
            throw new IOException("Failure create/open [" + folder + "]");
        }

        return new File(folder, fileName);
    }

    /**
     * Deletes every entry in the subfolder whose name is not in excludeNames. listFiles gives null
     * when the folder is missing, which leaves nothing to do. Failed deletions are ignored.
     */
    public static void deleteFilesExcept(Context context, String folderName, ArrayList<String> excludeNames) {
        final File folder = getFilesSubdir(context, folderName);
        final File[] files = folder.listFiles(new ExcludeNamesFilter(excludeNames));

        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Copies in to the file in 16 KB chunks until read returns -1. Only the output is closed; the
     * caller still owns and closes in.
     */
    public static void copyStream(InputStream in, File to) throws IOException {
        FileOutputStream out = null;

        try {
            //noinspection ResultOfMethodCallIgnored
            to.createNewFile();

            out = new FileOutputStream(to);

            final byte[] buffer = new byte[16 * 1024];
            int n;

            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }

            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
