/*
 * Maps the OpenableColumns display name and size to SQL expressions so a sleep record can be
 * offered as a named file; its URI is the same as SleepRecordTable's.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.HashMap;
import java.util.Map;

public final class SleepRecordFileTable {
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_record");


    public static final Map<String, String> displayProjectionMap = new HashMap<>();

    static {

        // start_date is read as Unix seconds in local time, giving smartalarm_YYYYMMDD.png; the
        // column is unqualified.
        displayProjectionMap.put(OpenableColumns.DISPLAY_NAME, "'smartalarm_' || STRFTIME('%Y%m%d',start_date"
                + ", 'unixepoch', 'localtime') || '.png' AS " + OpenableColumns.DISPLAY_NAME);

        displayProjectionMap.put(OpenableColumns.SIZE, "0 AS " + OpenableColumns.SIZE);
    }


    // Only the requested display columns, or all of them when no projection is given.
    public static Map<String, String> getProjectionMap(Uri uri, String[] projection) {
        // No projection returns the shared map itself; unknown requested names are dropped, and
        // uri is unused.
        if (projection == null || projection.length == 0) {
            return displayProjectionMap;
        }

        Map<String, String> map = new HashMap<>();
        for (String column : projection) {
            if (displayProjectionMap.containsKey(column)) {
                map.put(column, displayProjectionMap.get(column));
            }
        }
        return map;
    }
}
