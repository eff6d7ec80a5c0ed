/*
 * Reads a cursor column, by index or by name, into a Java value. SQL NULL becomes 0, null or an
 * unset Time. This is the reading side of ContentValuesHelper: times come back from seconds and
 * enums from ordinals. Each ByName variant finds the index with getColumnIndexOrThrow, so a
 * missing column throws IllegalArgumentException.
 */
package com.dravitro.smartalarm.util;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.io.File;

public final class CursorHelper {
    /**
     * NULL gives 0, so a stored 0 and NULL cannot be told apart.
     */
    public static long getLong(Cursor cursor, int index) {
        final long value;

        if (cursor.isNull(index)) {
            value = 0;
        } else {
            value = cursor.getLong(index);
        }

        return value;
    }

    public static long getLongByName(Cursor cursor, String name) {
        return getLong(cursor, cursor.getColumnIndexOrThrow(name));
    }

    /**
     * Scans values for the constant whose ordinal equals the stored int. NULL, the -1 that
     * ContentValuesHelper writes for null, or any out-of-range number gives null.
     */
    public static <T extends Enum<T>> T getEnum(Cursor cursor, int index, T[] values) {
        final T result;

        if (cursor.isNull(index)) {
            result = null;
        } else {
            final int value = cursor.getInt(index);
            T found = null;

            for (T t : values) {
                if (t.ordinal() == value) {
                    found = t;
                    break;
                }
            }

            result = found;
        }

        return result;
    }

    public static <T extends Enum<T>> T getEnumByName(Cursor cursor, String name, T[] values) {
        return getEnum(cursor, cursor.getColumnIndexOrThrow(name), values);
    }

    /**
     * NULL gives 0, as in getLong.
     */
    public static int getInt(Cursor cursor, int index) {
        final int value;

        if (cursor.isNull(index)) {
            value = 0;
        } else {
            value = cursor.getInt(index);
        }

        return value;
    }

    public static int getIntByName(Cursor cursor, String name) {
        return getInt(cursor, cursor.getColumnIndexOrThrow(name));
    }

    public static String getString(Cursor cursor, int index) {
        final String value;

        if (cursor.isNull(index)) {
            value = null;
        } else {
            value = cursor.getString(index);
        }

        return value;
    }

    public static String getStringByName(Cursor cursor, String name) {
        return getString(cursor, cursor.getColumnIndexOrThrow(name));
    }

    /**
     * The column holds seconds, and a positive value is scaled to milliseconds, e.g. 90 becomes
     * 90000. NULL, zero or a negative value returns a freshly constructed Time, never null.
     */
    public static Time getTime(Cursor cursor, int index) {
        final long value;

        if (cursor.isNull(index)) {
            value = 0;
        } else {
            value = cursor.getLong(index);
        }

        final Time time = new Time();

        if (value > 0) {
            time.set(value * DateUtils.SECOND_IN_MILLIS);
        }

        return time;
    }

    public static Time getTimeByName(Cursor cursor, String name) {
        return getTime(cursor, cursor.getColumnIndexOrThrow(name));
    }

    /**
     * Both NULL and an empty path give null rather than a File.
     */
    public static File getFile(Cursor cursor, int index) {
        final String filePath = getString(cursor, index);
        final File file;

        if (TextUtils.isEmpty(filePath)) {
            file = null;
        } else {
            file = new File(filePath);
        }

        return file;
    }

    public static File getFileByName(Cursor cursor, String name) {
        return getFile(cursor, cursor.getColumnIndexOrThrow(name));
    }

    /**
     * NULL gives null; any other text, empty included, goes to Uri.parse.
     */
    public static Uri getUri(Cursor cursor, int index) {
        final Uri uri;

        if (cursor.isNull(index)) {
            uri = null;
        } else {
            uri = Uri.parse(cursor.getString(index));
        }

        return uri;
    }

    public static Uri getUriByName(Cursor cursor, String name) {
        return getUri(cursor, cursor.getColumnIndexOrThrow(name));
    }
}
