/*
 * Describes the sleep_sound table: the column names callers request, the SQL each expands to, the
 * content uris that address rows, and the create script that DatabaseHelper runs. Rows are written
 * with the bare column names, such as sleep_record_id and durationSeconds, while reads use the
 * prefixed aliases in Columns.
 */
package com.dravitro.smartalarm.provider.contract;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract class for interacting with the sleep sound table.
 */
public final class SleepSoundTable
{
    /**
     * Column names a caller may request; each is a key in projectionMap.
     */
    public static final String[] projection = new String[]
    {
            Columns._ID, 
            Columns.ID,
            Columns.SLEEP_RECORD_ID,
            Columns.START_DATE,
            Columns.DURATION_SECONDS,
            Columns.PATH
    };
    /**
     * Keys are the names callers request, and values are the SQL each expands to.
     */
    public static final Map<String, String> projectionMap = new HashMap<String, String>();
    static
    {
        // _ID is left without an alias, so the result column is named "_id". The other columns are
        // aliased with the "sleep_sound_" prefix so they stay distinct next to other tables'
        // columns.
        projectionMap.put(Columns._ID, "sleep_sound._id");
        // Both _id and this alias read the same row id.
        projectionMap.put(Columns.ID, "sleep_sound._id" + " AS " + Columns.ID);
        projectionMap.put(Columns.SLEEP_RECORD_ID, "sleep_sound.sleep_record_id" + " AS " + Columns.SLEEP_RECORD_ID);
        projectionMap.put(Columns.START_DATE, "sleep_sound.start_date" + " AS " + Columns.START_DATE);
        // The stored column keeps the camel-case name durationSeconds, so inserts must use exactly
        // that key.
        projectionMap.put(Columns.DURATION_SECONDS, "sleep_sound.durationSeconds" + " AS " + Columns.DURATION_SECONDS);
        projectionMap.put(Columns.PATH, "sleep_sound.path" + " AS " + Columns.PATH);        
    }
    
    /**
     * Base uri of the table; withId and getSleepRecordUri add path segments to it, so changing it
     * moves both.
     */
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_sound");
    
    /**
     * These are result aliases only, each made of the table name, an underscore and the column. ID
     * gets two underscores because the column itself is _id.
     */
    public static class Columns implements BaseColumns
    {
        public static final String ID = "sleep_sound__id";
        public static final String SLEEP_RECORD_ID = "sleep_sound_sleep_record_id";
        public static final String START_DATE = "sleep_sound_start_date";
        public static final String DURATION_SECONDS = "sleep_sound_durationSeconds";
        public static final String PATH = "sleep_sound_path";
        
        /**
         * Blocks instances; the class only holds constants.
         */
        private Columns()
        {
            
        }
        
    }
    
    /**
     * Only version 0 yields a statement; any other oldVersion returns null. newVersion is
     * not consulted.
     */
    public static String createTable (int oldVersion, int newVersion)
    {
        String result = null;
        
        // Example: a fresh install calls this with 0 and gets the script. An upgrade from 1 gets
        // null, so the table and its rows stay.
        switch (oldVersion)
        {
            case 0:
            {
                result = buildCreateTable();
            }
            break;
        }
        
        return result;
    }
    
    /**
     * Appends the id as the last path segment, e.g. .../sleep_sound/42.
     */
    public static Uri withId (long id)
    {
        return ContentUris.withAppendedId(contentUri, id);
    }
    
    /**
     * Builds .../sleep_sound/sleep_record/<id>, keyed by the sleep record id rather than the sound
     * id.
     */
    public static Uri getSleepRecordUri (long sleepRecordId)
    {
        // appendEncodedPath adds the segments unescaped, which a decimal id never needs.
        return contentUri.buildUpon()
                        .appendEncodedPath("sleep_record")
                        .appendEncodedPath(String.valueOf(sleepRecordId))
                        .build();
    }
    
    /**
     * Returns a DROP and a CREATE statement in one string, separated by "//". The string must be
     * split on that marker before execution, and the drop discards existing rows.
     */
    private static String buildCreateTable ()
    {
        StringBuilder query = new StringBuilder();
        
        query.append("DROP TABLE IF EXISTS ").append("sleep_sound");
        query.append("//");
        query.append("CREATE TABLE ").append("sleep_sound").append('(');
        // ON CONFLICT IGNORE makes an insert with an existing _id keep the stored row instead of
        // failing.
        query.append(Columns._ID).append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE").append(',');
        // Every column is NOT NULL with a default, so a row inserted without a value gets 0 or an
        // empty path instead of failing.
        query.append("sleep_record_id").append(" INTEGER NOT NULL DEFAULT 0").append(',');
        query.append("start_date").append(" INTEGER NOT NULL DEFAULT 0").append(',');
        query.append("durationSeconds").append(" INTEGER NOT NULL DEFAULT 0").append(',');
        query.append("path").append(" TEXT NOT NULL DEFAULT ''");
        query.append(')');
        
        return query.toString();
    }
}
