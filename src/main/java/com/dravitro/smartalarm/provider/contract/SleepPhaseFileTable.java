/*
 * Maps the OpenableColumns display name and size to SQL expressions for rows at the
 * sleep_phase_sleep_record_ref URI. The name comes from sleep_phase.end_date read as Unix seconds
 * in local time, giving smartalarm_YYYYMMDD.png.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.HashMap;
import java.util.Map;

public final class SleepPhaseFileTable {
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_phase_sleep_record_ref");


    public static final Map<String, String> displayProjectionMap = new HashMap<>();

    static {

        displayProjectionMap.put(OpenableColumns.DISPLAY_NAME, "'smartalarm_' || STRFTIME('%Y%m%d',sleep_phase.end_date"
                + ", 'unixepoch', 'localtime') || '.png' AS " + OpenableColumns.DISPLAY_NAME);

        // Size is always reported as 0.
        displayProjectionMap.put(OpenableColumns.SIZE, "0 AS " + OpenableColumns.SIZE);
    }


    // Only the requested display columns, or all of them when no projection is given.
    public static Map<String, String> getProjectionMap(Uri uri, String[] projection) {
        // A null or empty projection returns the shared static map itself; otherwise unknown names
        // are dropped, possibly leaving an empty map. The uri is not read.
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
