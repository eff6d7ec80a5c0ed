/*
 * Writes nullable values into ContentValues in the column forms CursorHelper reads back: URIs and
 * file paths as strings, times as whole seconds, enums by ordinal.
 */
package com.dravitro.smartalarm.util;

import android.content.ContentValues;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.io.File;

public final class ContentValuesHelper {
    public static void putUri(ContentValues values, String key, Uri uri) {
        final String uriString;

        if (uri == null) {
            uriString = null;
        } else {
            uriString = uri.toString();
        }

        values.put(key, uriString);
    }

    /**
     * Stores whole seconds and drops the milliseconds. Null becomes 0, which CursorHelper.getTime
     * reads as an unset time.
     */
    public static void putTime(ContentValues values, String key, Time time) {
        final long timeInSeconds = time == null ? 0 : time.toMillis(false) / DateUtils.SECOND_IN_MILLIS;

        values.put(key, timeInSeconds);
    }

    public static void putFile(ContentValues values, String key, File file) {
        final String filePath = file == null ? null : file.getAbsolutePath();

        values.put(key, filePath);
    }

    /**
     * Null becomes -1, which matches no ordinal and reads back as null. Reordering the enum's
     * constants changes what already-stored rows mean.
     */
    public static <T extends Enum<T>> void putEnum(ContentValues values, String key, T enumValue) {
        final int ordinal = enumValue == null ? -1 : enumValue.ordinal();

        values.put(key, ordinal);
    }
}
