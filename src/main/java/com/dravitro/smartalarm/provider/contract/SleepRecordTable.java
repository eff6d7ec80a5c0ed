/*
 * Holds the sleep_record contract: the row-id URI, a prefixed projection with its SQL alias map,
 * and schema SQL. The schema creates the table with phase counts and durations, then adds delete
 * triggers that cascade to the sleep_phase and sleep_sound tables. Statements are joined by "//"
 * into one string for getSchema's caller to run; nothing is executed here.
 */
package com.dravitro.smartalarm.provider.contract;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class SleepRecordTable {
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_record");


    /**
     * Each column carries the sleep_record_ prefix so it stays distinct after
     * SleepRecordPhaseTable merges these with phase columns; sleep_record__id repeats the row id
     * under that prefix.
     */
    public static final String[] projection = new String[]{BaseColumns._ID,
                                                           "sleep_record__id",
                                                           "sleep_record_alarm_id",
                                                           "sleep_record_start_date",
                                                           "sleep_record_end_date",
                                                           "sleep_record_deep_phases_count",
                                                           "sleep_record_deep_phases_duration",
                                                           "sleep_record_light_phases_count",
                                                           "sleep_record_light_phases_duration",
                                                           "sleep_record_awake_phases_count",
                                                           "sleep_record_awake_phases_duration",
                                                           "sleep_record_noise_count",
                                                           "sleep_record_noise_duration"};


    public static final Map<String, String> projectionMap = new HashMap<>();


    static {
        // _id stays unaliased but table-qualified; the merged view removes this entry so the
        // phase's _id is used instead.
        projectionMap.put(BaseColumns._ID, "sleep_record." + BaseColumns._ID);
        projectionMap.put("sleep_record__id", "sleep_record._id AS sleep_record__id");
        projectionMap.put("sleep_record_alarm_id", "sleep_record.alarm_id AS sleep_record_alarm_id");
        projectionMap.put("sleep_record_start_date", "sleep_record.start_date AS sleep_record_start_date");
        projectionMap.put("sleep_record_end_date", "sleep_record.end_date AS sleep_record_end_date");
        projectionMap.put("sleep_record_deep_phases_count", "sleep_record.deep_phases_count AS sleep_record_deep_phases_count");
        projectionMap.put("sleep_record_deep_phases_duration", "sleep_record.deep_phases_duration AS sleep_record_deep_phases_duration");
        projectionMap.put("sleep_record_light_phases_count", "sleep_record.light_phases_count AS sleep_record_light_phases_count");
        projectionMap.put("sleep_record_light_phases_duration", "sleep_record.light_phases_duration AS sleep_record_light_phases_duration");
        projectionMap.put("sleep_record_awake_phases_count", "sleep_record.awake_phases_count AS sleep_record_awake_phases_count");
        projectionMap.put("sleep_record_awake_phases_duration", "sleep_record.awake_phases_duration AS sleep_record_awake_phases_duration");
        projectionMap.put("sleep_record_noise_count", "sleep_record.noise_count AS sleep_record_noise_count");
        projectionMap.put("sleep_record_noise_duration", "sleep_record.noise_duration AS sleep_record_noise_duration");
    }


    public static Uri uriForId(long id) {
        // Id 42 gives .../sleep_record/42.
        return ContentUris.withAppendedId(contentUri, id);
    }


    // SQL statements joined by "//"; only the initial schema (old version 0) is produced.
    public static String getSchema(int oldVersion, int newVersion) {
        // Other versions return null, so an existing schema gets no upgrade SQL; newVersion is not
        // read.
        if (oldVersion == 0) {
            return createTableSql();
        }
        return null;
    }


    private static String createTableSql() {
        StringBuilder builder = new StringBuilder();

        // Dropping first lets the script recreate the table, discarding existing rows.
        builder.append("DROP TABLE IF EXISTS ").append("sleep_record");
        builder.append("//");
        builder.append("CREATE TABLE ").append("sleep_record").append("(");
        // ON CONFLICT IGNORE turns an insert with an existing _id into a silent no-op.
        builder.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE,");
        // All columns are NOT NULL with default 0, so a row inserted with only some values reads 0
        // in the rest.
        builder.append("alarm_id").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("start_date").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("end_date").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("deep_phases_count").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("deep_phases_duration").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("light_phases_count").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("light_phases_duration").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("awake_phases_count").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("awake_phases_duration").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("noise_count").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("noise_duration").append(" INTEGER NOT NULL DEFAULT 0");
        builder.append(")");
        builder.append("//");
        // The triggers follow the CREATE TABLE of the table they are attached to.
        builder.append(triggersSql());

        return builder.toString();
    }


    // Deleting a record also deletes its phases and sounds.
    private static String triggersSql() {
        StringBuilder builder = new StringBuilder();

        // DROP TRIGGER IF EXISTS before each CREATE lets the script run again without a
        // duplicate-trigger error.
        builder.append("DROP TRIGGER IF EXISTS ").append("sleep_record").append("_delete_").append("sleep_phase");
        builder.append("//");
        // The concatenation yields a double space before ON, which SQL ignores. For each deleted
        // record the trigger deletes sleep_phase rows whose sleep_record_id equals its _id.
        builder.append("CREATE TRIGGER ").append("sleep_record").append("_delete_").append("sleep_phase").append(" AFTER DELETE " + " ON ").append("sleep_record").append(" FOR EACH ROW BEGIN");
        builder.append(" DELETE FROM ").append("sleep_phase").append(" WHERE ").append("sleep_record_id").append(" = OLD.").append(BaseColumns._ID).append(";");
        builder.append("END");
        builder.append("//");
        builder.append("DROP TRIGGER IF EXISTS ").append("sleep_record").append("_delete_").append("sleep_sound");
        builder.append("//");
        builder.append("CREATE TRIGGER ").append("sleep_record").append("_delete_").append("sleep_sound").append(" AFTER DELETE " + " ON ").append("sleep_record").append(" FOR EACH ROW BEGIN");
        // Same cascade for sleep_sound rows; the returned string ends with END and no trailing
        // separator.
        builder.append(" DELETE FROM ").append("sleep_sound").append(" WHERE ").append("sleep_record_id").append(" = OLD.").append(BaseColumns._ID).append(";");
        builder.append("END");

        return builder.toString();
    }
}
