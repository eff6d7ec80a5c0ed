/*
 * Holds the sleep_phase contract: URIs by row id and by sleep record, a prefixed projection with
 * its SQL alias map, creation SQL, and a helper that turns each queried row into a SleepPhase for
 * a callback.
 */
package com.dravitro.smartalarm.provider.contract;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dravitro.smartalarm.provider.domain.SleepPhase;

import java.util.HashMap;
import java.util.Map;

public final class SleepPhaseTable {
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_phase");


    /**
     * Prefixed names keep phase columns distinct when joined with sleep_record columns, as
     * SleepRecordPhaseTable does.
     */
    public static final String[] projection = new String[]{BaseColumns._ID,
                                                           "sleep_phase__id",
                                                           "sleep_phase_sleep_record_id",
                                                           "sleep_phase_type",
                                                           "sleep_phase_start_date",
                                                           "sleep_phase_end_date"};

    public static final Map<String, String> projectionMap = new HashMap<>();


    static {
        projectionMap.put(BaseColumns._ID, "sleep_phase." + BaseColumns._ID);
        projectionMap.put("sleep_phase__id", "sleep_phase._id AS sleep_phase__id");
        projectionMap.put("sleep_phase_sleep_record_id", "sleep_phase.sleep_record_id AS sleep_phase_sleep_record_id");
        projectionMap.put("sleep_phase_type", "sleep_phase.type AS sleep_phase_type");
        projectionMap.put("sleep_phase_start_date", "sleep_phase.start_date AS sleep_phase_start_date");
        projectionMap.put("sleep_phase_end_date", "sleep_phase.end_date AS sleep_phase_end_date");
    }


    public static Uri uriForId(long id) {
        return ContentUris.withAppendedId(contentUri, id);
    }


    public static Uri uriForRecord(long id) {
        // Record id 7 gives .../sleep_phase/sleep_record/7.
        return contentUri.buildUpon().appendEncodedPath("sleep_record").appendEncodedPath(String.valueOf(id)).build();
    }


    // Only the initial schema (old version 0) is produced.
    public static String getSchema(int oldVersion, int newVersion) {
        // Other versions return null and newVersion is not read; the result has one DROP and one
        // CREATE separated by "//".
        if (oldVersion == 0) {
            return createTableSql();
        }
        return null;
    }


    private static String createTableSql() {
        StringBuilder builder = new StringBuilder();

        builder.append("DROP TABLE IF EXISTS ").append("sleep_phase");
        builder.append("//");
        builder.append("CREATE TABLE ").append("sleep_phase").append("(");
        // An insert with an existing _id is silently skipped.
        builder.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE,");
        // The sleep_record delete trigger removes phases by matching this column to the deleted
        // record's _id.
        builder.append("sleep_record_id").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("type").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("start_date").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("end_date").append(" INTEGER NOT NULL DEFAULT 0");
        builder.append(")");

        return builder.toString();
    }


    /**
     * Reads with projection, builds a SleepPhase per row in cursor order, and closes the cursor in
     * finally even if the callback throws; a null cursor gives no calls.
     */
    public static void querySleepPhases(ContentResolver resolver, Uri uri, SleepPhaseCallback sleepPhaseCallback) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, null);

            if (cursor != null) {
                // Rewinds so moveToNext starts at the first row.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    sleepPhaseCallback.accept(new SleepPhase(cursor));
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
