/*
 * Describes the joined view of sleep records and their phases: a URI filtered by day, a merged
 * projection and alias map, and a helper that builds both a SleepRecord and a SleepPhase from each
 * row.
 */
package com.dravitro.smartalarm.provider.contract;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SleepRecordPhaseTable {
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_record_sleep_phase_ref");


    public static final String[] projection;

    public static final Map<String, String> projectionMap;


    public static final List<String> columns = new ArrayList<>();


    // Record columns followed by phase columns; the phase table supplies the shared _id.
    static {
        columns.addAll(Arrays.asList(SleepRecordTable.projection));
        // Only the first _id entry is removed; the phase projection then adds its own.
        columns.remove(BaseColumns._ID);
        columns.addAll(Arrays.asList(SleepPhaseTable.projection));
        projection = columns.toArray(new String[columns.size()]);

        projectionMap = new HashMap<>();
        projectionMap.putAll(SleepRecordTable.projectionMap);
        projectionMap.remove(BaseColumns._ID);
        // Phase entries go in last and override any same key from the record map.
        projectionMap.putAll(SleepPhaseTable.projectionMap);
    }


    public static Uri uriForDate(int year, int month, int day) {
        // Numbers are written unpadded, so month 3 appears as 3, not 03.
        return contentUri.buildUpon()
                .appendEncodedPath("year").appendEncodedPath(String.valueOf(year))
                .appendEncodedPath("month").appendEncodedPath(String.valueOf(month))
                .appendEncodedPath("day").appendEncodedPath(String.valueOf(day)).build();
    }


    public static void queryRecordPhases(ContentResolver resolver, Uri uri, SleepRecordPhaseCallback recordPhasesCallback) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, null);

            if (cursor != null) {
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    // Both objects read the same row, so a record with several phases is delivered
                    // once per phase, each time as a new SleepRecord.
                    recordPhasesCallback.accept(new SleepRecord(cursor), new SleepPhase(cursor));
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
