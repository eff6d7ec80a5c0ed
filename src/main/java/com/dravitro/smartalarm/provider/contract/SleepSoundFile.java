/*
 * Exposes sleep sound rows as openable files. The projection map reuses every SleepSoundTable
 * expression and adds the OpenableColumns display name and size, and getProjectionMap narrows it
 * to the columns a caller requests.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract class for interacting with audio files.
 */
public final class SleepSoundFile 
{
    public static final Map<String, String> projectionMap = new HashMap<String, String>();
    static
    {
        projectionMap.putAll(SleepSoundTable.projectionMap);
        // The display name is 'smartalarm_', then the local calendar day of start_date as eight
        // digits, then '.wav'.
        projectionMap.put(OpenableColumns.DISPLAY_NAME, "'smartalarm_' || STRFTIME('%Y%m%d',start_date, 'unixepoch', 'localtime') || '.wav'"
               + " AS " + OpenableColumns.DISPLAY_NAME);
        // Size is reported as the literal 0 for every row.
        projectionMap.put(OpenableColumns.SIZE, "0" + " AS " + OpenableColumns.SIZE);
    }
    
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/sleep_sound");
    
    
    
    /**
     * A null or empty projection returns the shared static map itself, not a copy, so changes to
     * the result persist into later calls. Otherwise requested names with no entry are dropped, so
     * a projection of only unknown columns yields an empty map rather than an error.
     */
    public static Map<String, String> getProjectionMap (Uri uri, String[] projection)
    {
        HashMap<String, String> result = null;
        String column = null;
        
        if (projection == null || projection.length == 0)
        {
            result = (HashMap<String, String>) projectionMap;
        }
        else
        {
            result = new HashMap<String, String>();
            
            for (int i = 0, j = projection.length; i < j; i++)
            {
                column = projection[i];
                
                if (projectionMap.containsKey(column))
                {
                    result.put(column, projectionMap.get(column));
                }
            }
        }
        
        return result;
    }
    
}
