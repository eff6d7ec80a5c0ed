/*
 * Defines one summary row over sleep sounds with the same three column roles as
 * SleepSummaryRecord: a row count, the sum of the durationSeconds column, and a MAX column.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract class for interacting with {@link SleepSoundTable} metrics.
 */
public final class SleepSummarySound 
{
    public static final String[] projection = new String[]
    {
            Columns.COUNT, Columns.DURATION_SECONDS, Columns.MAX
    };
    public static final Map<String, String> projectionMap = new HashMap<String, String>();
    static
    {
        projectionMap.put(Columns.COUNT, "COUNT(" + '*' + ")" + " AS " + Columns.COUNT);
        // With no rows, SUM yields SQL NULL rather than 0, while COUNT still gives 0.
        projectionMap.put(Columns.DURATION_SECONDS, "SUM(durationSeconds)"
                + " AS " + Columns.DURATION_SECONDS);
        // MAX is the literal 0 for every query and is not computed from the data.
        projectionMap.put(Columns.MAX, "0" + " AS " + Columns.MAX);
    }
    
    
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_summary_sound");
    
    public static class Columns
    {
        public static final String COUNT = "sleep_summary_sound_count";
        public static final String DURATION_SECONDS = "sleep_summary_sound_durationSeconds";
        public static final String MAX = "sleep_summary_sound_max";

        private Columns()
        {
            
        }
         
    }
}
