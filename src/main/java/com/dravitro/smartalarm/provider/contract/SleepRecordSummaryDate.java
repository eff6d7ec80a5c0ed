/*
 * Describes a per-date summary of sleep records as a column list and a map from each public column
 * name to the SQLite expression that produces it. Every expression is an aggregate (MIN, MAX or
 * SUM over start_date, end_date and the phase and noise counters) or a formatting of one, so each
 * result row condenses several sleep-record rows. Without a grouping clause, the whole table
 * collapses into one row. Times are read as Unix seconds and formatted in the device's local time
 * zone.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract class for interacting with {@link SleepRecordTable} metrics.
 */
public final class SleepRecordSummaryDate
{
    /**
     * Column order of a default query; every name listed here has an entry in projectionMap, so
     * each can be resolved to an SQL expression.
     */
    public static final String[] projection = new String[]
    {
            Columns._ID, 
            Columns.ID,
            Columns.DATE,
            Columns.DATE,
            Columns.DATE,
            Columns.DATE,
            Columns.START_HOUR,
            Columns.START_MINUTE,
            Columns.END_HOUR,
            Columns.END_MINUTE,
            Columns.DURATION,
            Columns.DEEP_PHASE_COUNT,
            Columns.DEEP_PHASE_DURATION,
            Columns.LIGHT_PHASE_COUNT,
            Columns.LIGHT_PHASE_DURATION,
            Columns.NOISE_COUNT,
    };
    /**
     * Values are full 'expression AS alias' strings whose alias equals the key, so the resulting
     * cursor column carries the name the caller asked for.
     */
    public static final Map<String, String> projectionMap = new HashMap<String, String>();
    static
    {
        // _ID and ID both take the latest end_date in the group, so the row identifier is a
        // Unix-seconds timestamp rather than a record key.
        projectionMap.put(Columns._ID, "MAX(end_date)" + " AS " + Columns._ID);
        projectionMap.put(Columns.ID, "MAX(end_date)" + " AS " + Columns.ID);
        // DATE is the local calendar day of end_date as eight digits (year, month, day run
        // together). It is not wrapped in an aggregate, so in a grouped query SQLite takes
        // end_date from one row of the group.
        projectionMap.put(Columns.DATE, "STRFTIME(" + TextUtils.join(", ",
                new Object[] { "'%Y%m%d'",
                        "end_date",
                        "'unixepoch'",
                        "'localtime'" })
                + ")" + " AS " + Columns.DATE);
        // Hour and minute of the earliest start are formatted separately as two-digit text, so a
        // start at 07:05 local time gives START_HOUR '07' and START_MINUTE '05'.
        projectionMap.put(Columns.START_HOUR, "STRFTIME(" + TextUtils.join(", ",
                new Object[] { "'%H'",
                        "MIN(start_date)",
                        "'unixepoch'",
                        "'localtime'" })
                + ")" + " AS " + Columns.START_HOUR);
        projectionMap.put(Columns.START_MINUTE, "STRFTIME(" + TextUtils.join(", ",
                new Object[] { "'%M'",
                        "MIN(start_date)",
                        "'unixepoch'",
                        "'localtime'" })
                + ")" + " AS " + Columns.START_MINUTE);
        // End hour and minute come from the latest end_date in the group, formatted the same way
        // as the start fields.
        projectionMap.put(Columns.END_HOUR, "STRFTIME(" + TextUtils.join(", ",
                new Object[] { "'%H'",
                        "MAX(end_date)",
                        "'unixepoch'",
                        "'localtime'" })
                + ")" + " AS " + Columns.END_HOUR);
        projectionMap.put(Columns.END_MINUTE, "STRFTIME(" + TextUtils.join(", ",
                new Object[] { "'%M'",
                        "MAX(end_date)",
                        "'unixepoch'",
                        "'localtime'" })
                + ")" + " AS " + Columns.END_MINUTE);
        // DURATION adds each record's own span in seconds. Records spanning 0 to 7200 and 10800 to
        // 14400 give 7200 + 3600 = 10800, so gaps between records are not counted.
        projectionMap.put(Columns.DURATION, "SUM(end_date - start_date)"
                + " AS " + Columns.DURATION);
        projectionMap.put(Columns.DEEP_PHASE_COUNT, "SUM(deep_phases_count)"
                + " AS " + Columns.DEEP_PHASE_COUNT);
        projectionMap.put(Columns.DEEP_PHASE_DURATION, "SUM(deep_phases_duration)"
                + " AS " + Columns.DEEP_PHASE_DURATION);
        projectionMap.put(Columns.LIGHT_PHASE_COUNT, "SUM(light_phases_count)"
                + " AS " + Columns.LIGHT_PHASE_COUNT);
        projectionMap.put(Columns.LIGHT_PHASE_DURATION, "SUM(light_phases_duration)"
                + " AS " + Columns.LIGHT_PHASE_DURATION);
        projectionMap.put(Columns.NOISE_COUNT, "SUM(noise_count)"
                + " AS " + Columns.NOISE_COUNT);
    }
    
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_record_summary_date");
    
    /**
     * Column aliases all carry the sleep_record_summary_date_ prefix; _ID comes from BaseColumns
     * and is not prefixed.
     */
    public static class Columns implements BaseColumns
    {
        public static final String ID = "sleep_record_summary_date__id";
        public static final String DATE = "sleep_record_summary_date_date";
        public static final String START_HOUR = "sleep_record_summary_date_start_hour";
        public static final String START_MINUTE = "sleep_record_summary_date_start_minute";
        public static final String END_HOUR = "sleep_record_summary_date_end_hour";
        public static final String END_MINUTE = "sleep_record_summary_date_end_minute";
        public static final String DURATION = "sleep_record_summary_date_duration";
        public static final String DEEP_PHASE_COUNT = "sleep_record_summary_date_deep_phases_count";
        public static final String DEEP_PHASE_DURATION = "sleep_record_summary_date_deep_phases_duration";
        public static final String LIGHT_PHASE_COUNT = "sleep_record_summary_date_light_phases_count";
        public static final String LIGHT_PHASE_DURATION = "sleep_record_summary_date_light_phases_duration";
        public static final String NOISE_COUNT = "sleep_record_summary_date_noise_count";
        
        
        private Columns ()
        {
            
        }
         
    }
}
