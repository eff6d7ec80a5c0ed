/*
 * Defines one summary row over sleep records: the number of records, their total length and the
 * longest single record, measured in the seconds of start_date and end_date.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract class for interacting with sleep record metrics.
 */
public final class SleepSummaryRecord 
{
    public static final String[] projection = new String[]
    {
            Columns.COUNT, Columns.DURATION_SECONDS, Columns.MAX
    };
    public static final Map<String, String> projectionMap = new HashMap<String, String>();
    static
    {
        // For records lasting 3600 and 7200 seconds, COUNT gives 2, DURATION_SECONDS 10800 and MAX
        // 7200. On an empty table COUNT is 0, while SUM and MAX return SQL NULL.
        projectionMap.put(Columns.COUNT, "COUNT(" + '*' + ")" + " AS " + Columns.COUNT);
        projectionMap.put(Columns.DURATION_SECONDS, "SUM(end_date - start_date)"
                + " AS " + Columns.DURATION_SECONDS);
        projectionMap.put(Columns.MAX, "MAX(end_date - start_date)"
                + " AS " + Columns.MAX);
    }
    
    
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_summary_record");
    
    public static class Columns
    {
        public static final String COUNT = "sleep_summary_record_count";
        public static final String DURATION_SECONDS = "sleep_summary_record_durationSeconds";
        public static final String MAX = "sleep_summary_record_max";

        private Columns()
        {
            
        }
         
    }
    
}
