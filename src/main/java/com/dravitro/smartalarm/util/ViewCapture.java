/*
 * Renders a view into a PNG file, by default in the app's cache directory, named from the current
 * time.
 */
package com.dravitro.smartalarm.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ViewCapture {
    public static File captureView(View view, int width, int height, String nameSuffix) throws IOException {
        return captureViewToFile(view, width, height, nameSuffix,
                FileUtils.getCacheFile(view.getContext(), null));
    }

    /**
     * Lays the view out at width by height from the origin and draws it onto an ARGB bitmap of
     * that size. createTempFile adds digits to the time-based prefix, so two captures in the same
     * second still get different files. A null nameSuffix gives ".tmp".
     */
    public static File captureViewToFile(View view, int width, int height, String nameSuffix, File directory) throws IOException {
        final Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bm);

        view.layout(0, 0, width, height);
        view.draw(canvas);

        final String name = TimeFormats.now().format2445();
        final File file = File.createTempFile(name, nameSuffix, directory);
        final OutputStream fileStream = new FileOutputStream(file);

        bm.compress(Bitmap.CompressFormat.PNG, 80, fileStream);
        fileStream.close();
        return file;
    }
}
