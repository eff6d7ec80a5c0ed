/*
 * Builds the column list and projection map covering both sleep records and sleep sounds by
 * concatenating the two tables' definitions. SleepRecordTable's _ID is removed first, so any _ID
 * column comes from SleepSoundTable. List.remove drops only the first occurrence of _ID. Where
 * both maps share another key, the later putAll keeps the SleepSoundTable expression.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contract class for interacting with {@link SleepSoundTable} & {@link SleepRecordTable}.
 */
public final class SleepSoundRecordRef 
{
    public static final List<String> projectionList = new ArrayList<String>();
    public static final String[] projection;
    public static final Map<String, String> projectionMap = new HashMap<String, String>();
    
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_sound_sleep_record_ref");
    
    static
    {
        projectionList.addAll(Arrays.asList(SleepRecordTable.projection));
        projectionList.remove(BaseColumns._ID);
        projectionList.addAll(Arrays.asList(SleepSoundTable.projection));
        // The array is built only after both lists are merged, so it holds the final order: record
        // columns first, then sound columns.
        projection = projectionList.toArray(new String[projectionList.size()]);
        
        projectionMap.putAll(SleepRecordTable.projectionMap);
        projectionMap.remove(BaseColumns._ID);
        projectionMap.putAll(SleepSoundTable.projectionMap);
    }
    
}
