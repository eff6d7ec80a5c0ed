/*
 * Describes the weather table: the names callers may request and the SQL each expands to, the
 * content uri and a builder for type-and-date uris, and the create script with its two indexes.
 * Reads use the weather_-prefixed aliases from Columns, while the stored columns carry the bare
 * names, so writers must use bare names such as day_temperature. DatabaseHelper runs the script
 * only for a fresh database.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.DateUtils;

import com.dravitro.smartalarm.c.WeatherType;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract class for interacting with the weather table.
 */
public final class WeatherTable 
{
    /**
     * Column names a caller may request; each is a key in projectionMap.
     */
    public static final String[] projection = new String[] 
    {
         Columns._ID, 
         Columns.ID,
         Columns.TYPE,
         Columns.DATE,
         Columns.CITY,
         Columns.REGION,
         Columns.PRESSURE,
         Columns.WIND_SPEED,
         Columns.WIND_DIRECTION,
         Columns.DAY_TEMP,
         Columns.NIGHT_TEMP,
         Columns.CONDITION,
         Columns.CONDITION_MAIN,
         Columns.CONDITION_DESCRIPTION,
         Columns.HUMIDITY
    };
    /**
     * Keys are the names a caller requests, and values are the SQL each becomes. Every entry of
     * projection has a key here, so the two must be edited together.
     */
    public static final Map<String, String> projectionMap = new HashMap<String, String>();
    static
    {
        // _ID keeps the bare name "_id"; every other column is aliased with the "weather_" prefix.
        projectionMap.put(Columns._ID, "weather._id");
        // Repeats the row id under the prefixed name, so both result columns hold the same value.
        projectionMap.put(Columns.ID, "weather._id" + " AS " + Columns.ID);
        projectionMap.put(Columns.TYPE, "weather.type" + " AS " + Columns.TYPE);
        projectionMap.put(Columns.DATE, "weather.date" + " AS " + Columns.DATE);
        projectionMap.put(Columns.CITY, "weather.city" + " AS " + Columns.CITY);
        projectionMap.put(Columns.REGION, "weather.region" + " AS " + Columns.REGION);
        projectionMap.put(Columns.PRESSURE, "weather.pressure" + " AS " + Columns.PRESSURE);
        projectionMap.put(Columns.WIND_SPEED, "weather.wind_speed" + " AS " + Columns.WIND_SPEED);
        projectionMap.put(Columns.WIND_DIRECTION, "weather.wind_direction" + " AS " + Columns.WIND_DIRECTION);
        // The constant is DAY_TEMP, but its alias, like the stored column, spells out temperature.
        projectionMap.put(Columns.DAY_TEMP, "weather.day_temperature" + " AS " + Columns.DAY_TEMP);
        projectionMap.put(Columns.NIGHT_TEMP, "weather.night_temperature" + " AS " + Columns.NIGHT_TEMP);
        projectionMap.put(Columns.CONDITION, "weather.condition" + " AS " + Columns.CONDITION);
        projectionMap.put(Columns.CONDITION_MAIN, "weather.condition_main" + " AS " + Columns.CONDITION_MAIN);
        projectionMap.put(Columns.CONDITION_DESCRIPTION, "weather.condition_description" + " AS " + Columns.CONDITION_DESCRIPTION);
        projectionMap.put(Columns.HUMIDITY, "weather.humidity" + " AS " + Columns.HUMIDITY);
    }
    
    /**
     * Base uri of the table; buildTypeDateUri appends its segments to it.
     */
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/weather");
    
    /**
     * These are result aliases only: the table name, an underscore and the stored column. ID has a
     * double underscore because the stored column is _id.
     */
    public static class Columns implements BaseColumns
    {
        public static final String ID = "weather__id";
        public static final String TYPE = "weather_type";
        public static final String DATE = "weather_date";
        public static final String CITY = "weather_city";
        public static final String REGION = "weather_region";
        public static final String PRESSURE = "weather_pressure";
        public static final String WIND_SPEED = "weather_wind_speed";
        public static final String WIND_DIRECTION = "weather_wind_direction";
        public static final String DAY_TEMP = "weather_day_temperature";
        public static final String NIGHT_TEMP = "weather_night_temperature";
        public static final String CONDITION = "weather_condition";
        public static final String CONDITION_MAIN = "weather_condition_main";
        public static final String CONDITION_DESCRIPTION = "weather_condition_description";
        /**
         * Stored as INTEGER, while pressure, wind and temperatures are REAL.
         */
        public static final String HUMIDITY = "weather_humidity";
        
        
        /**
         * Prevents instances; the class only groups constants.
         */
        private Columns()
        {
            
        }
    }
    
    /**
     * Builds a {@link Uri} for the weather entry of the given {@link WeatherType} and date.
     * 
     * @param type
     *     An input {@link WeatherType}, appended by its ordinal.
     * @param date
     *     An input date in milliseconds, appended in seconds.
     * 
     * @return A {@link Uri} built using the input {@link WeatherType} and date.
     */
    public static  Uri buildTypeDateUri (WeatherType type, long date)
    {
        // Integer division truncates to whole seconds, e.g. 1500999 ms becomes 1500. Passing
        // seconds here would divide them again by 1000.
        final long epochTime = date / DateUtils.SECOND_IN_MILLIS;
        
        // Yields .../weather/type/<ordinal>/date/<seconds>. The ordinal is used, so reordering
        // WeatherType constants changes the URI for the same type. appendPath encodes its value,
        // while appendEncodedPath inserts the fixed segments as given.
        return contentUri.buildUpon()
                         .appendEncodedPath("type")
                         .appendPath(String.valueOf(type
                                         .ordinal()))
                                         .appendEncodedPath("date")
                                         .appendPath(String.valueOf(epochTime))
                                         .build();
    }
    
    /**
     * Only version 0 yields a statement; any other oldVersion returns null. newVersion is
     * not consulted.
     */
    public static String createTable (int oldVersion, int newVersion)
    {
        // Stays null for every oldVersion except 0, and DatabaseHelper's execScript treats null as
        // nothing to run.
        String result = null;
        
        // Example: a fresh install passes 0 and gets the four statements. Passing 1 returns null,
        // so an upgrade from version 1 leaves the weather table and its rows in place.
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
     * Four statements separated by "//": drop, create, then one index each on type and date. The
     * string must be split on that marker before execution, and the drop discards existing rows.
     */
    private static String buildCreateTable ()
    {
        final StringBuilder query = new StringBuilder();
        
        // Dropping any existing weather table first means running the script twice leaves one
        // empty table rather than failing.
        query.append("DROP TABLE IF EXISTS ").append("weather");
        query.append("//");
        // The column order here is the table's column order, which a SELECT * follows.
        query.append("CREATE TABLE ").append("weather").append('(');
        // ON CONFLICT IGNORE makes an insert with an existing _id keep the stored row instead of
        // failing.
        query.append(Columns._ID).append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE").append(',');
        // Apart from _id, no column has NOT NULL or a default, so a value left out of an insert is
        // stored as NULL, unlike in sleep_sound.
        query.append("type").append(" INTEGER").append(',');
        query.append("date").append(" INTEGER").append(',');
        query.append("city").append(" TEXT").append(',');
        query.append("region").append(" TEXT").append(',');
        // REAL keeps fractional readings such as pressure and wind speed as floating point.
        query.append("pressure").append(" REAL").append(',');
        query.append("wind_speed").append(" REAL").append(',');
        query.append("wind_direction").append(" REAL").append(',');
        query.append("day_temperature").append(" REAL").append(',');
        query.append("night_temperature").append(" REAL").append(',');
        query.append("condition").append(" INTEGER").append(',');
        query.append("condition_main").append(" TEXT").append(',');
        query.append("condition_description").append(" TEXT").append(',');
        query.append("humidity").append(" INTEGER");
        query.append(')');
        // Each "//" ends a statement, so the indexes are created only after the table exists.
        query.append("//");
        // Index names are built as table_column_index, e.g. weather_type_index, covering the two
        // values buildTypeDateUri encodes.
        query.append("CREATE INDEX ").append("weather").append('_').append("type").append("_index ON ").append("weather").append('(').append("type").append(')');
        query.append("//");
        // Built the same way, giving weather_date_index on weather(date).
        query.append("CREATE INDEX ").append("weather").append('_').append("date").append("_index ON ").append("weather").append('(').append("date").append(')');
        
        return query.toString();
    }
}
