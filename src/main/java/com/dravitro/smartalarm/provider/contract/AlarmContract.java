/*
 * Defines the alarm table's schema as SQL text and offers static helpers that read alarm rows
 * through a ContentResolver. The read helpers all query with PROJECTION, turn each cursor row into
 * an Alarm and close the cursor in a finally block. forEachAlarm streams rows to an AlarmCallback,
 * and getFirstAlarm builds on it with AlarmCollector and AlarmTimeComparator to pick the earliest
 * enabled alarm. getUpgradeSql returns a script of statements joined by SQL_DELIM, either the full
 * create script or the column additions for an older table. The static block fills PROJECTION_MAP
 * and PROJECTION with matching aliased column names.
 */
package com.dravitro.smartalarm.provider.contract;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.util.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AlarmContract {

    /**
     * Column aliases passed as the projection of every query in this class; assigned once in the
     * static block, and each entry is also a key of PROJECTION_MAP.
     */
    public static final String[] PROJECTION;

    /**
     * Maps each alias in PROJECTION to the SQL expression that yields it, a table-qualified column
     * with an AS alias, except "_id", which maps to the bare qualified column. It is initialized
     * in its declaration, before the static block runs, because static initializers execute in
     * textual order and the block's put calls need the map to exist.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<>();

    /**
     * Base URI of the alarm table; the enabled and per-id URIs are built by appending to it.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/alarm");

    /**
     * Appends the "enabled" segment to CONTENT_URI; getFirstAlarm reads only from this URI, so
     * which rows it considers depends on how the provider answers that path.
     */
    public static Uri getEnabledUri() {
        return CONTENT_URI.buildUpon()
                .appendPath(PATH_ENABLED)
                .build();
    }

    /**
     * Appends the id as the last path segment; id 5, for example, gives CONTENT_URI followed by
     * "/5".
     */
    public static Uri getAlarmUri(long alarmId) {
        return ContentUris.withAppendedId(CONTENT_URI, alarmId);
    }

    /**
     * Collects every row from the enabled URI into a list through AlarmCollector, copies it to an
     * array, sorts that by wake-up time and returns the first element. With alarms whose
     * getWakeUpTime values compare as 8:00, 6:00 and 7:00, the sorted order is 6:00, 7:00, 8:00
     * and the 6:00 alarm is returned. Arrays.sort on objects is stable, so alarms with equal times
     * keep the query order. A null cursor or no rows leave the list empty and the method returns
     * null.
     */
    public static Alarm getFirstAlarm(ContentResolver resolver) {
        final List<Alarm> alarms = Lists.newArrayList();
        forEachAlarm(resolver, getEnabledUri(), new AlarmCollector(alarms));
        final Alarm alarm;
        if (!alarms.isEmpty()) {
            final Alarm[] alarmsArray = alarms.toArray(new Alarm[alarms.size()]);
            Arrays.sort(alarmsArray, new AlarmTimeComparator());
            alarm = alarmsArray[0];
        } else {
            alarm = null;
        }
        return alarm;
    }

    /**
     * Returns the first row at the alarm's id URI as an Alarm, or null when the id is zero or
     * negative (no query is made), the cursor is null or it has no rows. The finally block closes
     * the cursor even if building the Alarm throws.
     */
    public static Alarm loadAlarm(ContentResolver resolver, long alarmId) {
        Alarm result = null;
        if (alarmId > 0) {
            final Uri uri = AlarmContract.getAlarmUri(alarmId);
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = new Alarm(cursor);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns the SQL script that brings the alarm table from fromVersion to the current layout.
     * Version 0 gets the full create script, version 1 gets the two volume columns, and version 2
     * or above gets an empty string. For fromVersion 1 the result is two ALTER TABLE statements
     * joined by SQL_DELIM.
     */
    public static String getUpgradeSql(int fromVersion, int toVersion) {
        final String result;
        // The create script starts with DROP TABLE, so this branch also replaces any existing
        // alarm table and its rows.
        if (fromVersion == 0) {
            result = getCreateSql();
        } else {
            final StringBuilder sql = new StringBuilder();
            // The create script already contains both volume columns, so only a table created
            // before version 2 needs them added here.
            if (fromVersion < 2) {
                appendVolumeUpgrade(sql);
            }
            result = sql.toString();
        }
        return result;
    }

    /**
     * Returns every row at the given URI as an Alarm, in cursor order; a null cursor or no rows
     * give an empty list, never null. Unlike forEachAlarm, it holds all alarms in memory at once.
     */
    public static List<Alarm> queryAlarms(ContentResolver resolver, Uri uri) {
        final List<Alarm> result = Lists.newArrayList();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, PROJECTION, null, null, null);
            if (cursor != null) {
                // Puts the cursor before the first row so the loop's first moveToNext lands on row
                // 0 and no row is skipped.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final Alarm alarm = new Alarm(cursor);
                    result.add(alarm);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds an Alarm for each row at the URI and hands it to the callback in cursor order, one at
     * a time, while the cursor is still open; nothing is called for a null or empty cursor. If the
     * callback throws, the loop stops and the finally block still closes the cursor.
     */
    public static void forEachAlarm(ContentResolver resolver, Uri uri, AlarmCallback callback) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, PROJECTION, null, null, null);
            if (cursor != null) {
                // Same reset as in queryAlarms, so iteration starts at row 0 whatever position the
                // cursor was returned at.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final Alarm alarm = new Alarm(cursor);
                    callback.onAlarm(alarm);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends two ALTER TABLE statements, one per volume column, separated by SQL_DELIM. SQLite
     * refuses to add a NOT NULL column without a non-null default, so DEFAULT 0 is required, and
     * every existing row gets 0 in both columns.
     */
    private static void appendVolumeUpgrade(StringBuilder sql) {
        sql.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ").append(C_WAKE_UP_VOLUME)
                .append(" INTEGER NOT NULL DEFAULT 0;").append(SQL_DELIM);
        sql.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ").append(C_CHILL_OUT_VOLUME)
                .append(" INTEGER NOT NULL DEFAULT 0;");
    }

    /**
     * Builds the full script: drop the table, create it with all columns, add indexes on state,
     * hour and minutes, then insert three default alarms. Statements are joined by SQL_DELIM, with
     * none after the last one.
     */
    private static String getCreateSql() {
        final StringBuilder sql = new StringBuilder();
        // Dropping first lets the script run over an existing table without a "table already
        // exists" error, at the cost of that table's rows.
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        sql.append(SQL_DELIM);
        sql.append("CREATE TABLE ").append(TABLE_NAME).append("(");
        // With ON CONFLICT IGNORE on the primary key, an insert that reuses an existing _id is
        // silently skipped rather than failing.
        sql.append("_id")
                .append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE")
                .append(",");
        sql.append(C_SLEEP_RECORD_ID)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_STATE)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_HOUR)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_MINUTES)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_DATE_STARTED)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_DATE_SNOOZED)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_WAKE_UP_VIBRATE)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_WAKE_UP_MUSIC_TRACK_ID)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_WAKE_UP_MUSIC_TRACK_URI)
                .append(" TEXT")
                .append(",");
        sql.append(C_WAKE_UP_VOLUME)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_WAKE_UP_WINDOW)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_CHILL_OUT_MUSIC_TRACK_ID)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_CHILL_OUT_MUSIC_TRACK_URI)
                .append(" TEXT")
                .append(",");
        sql.append(C_CHILL_OUT_DURATION)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_CHILL_OUT_VOLUME)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_SLEEP_MODE_TYPE)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_SLEEP_MODE_PHASE)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_SLEEP_MODE_NOISE)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_SLEEP_MODE_ALARM_MODE)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        // The last column has no trailing comma because the closing parenthesis follows directly.
        sql.append(C_CURRENT_WATCH)
                .append(" INTEGER NOT NULL DEFAULT 0");
        sql.append(")");
        sql.append(SQL_DELIM);
        // Index names join table, column and "_index", giving "alarm_state_index" here.
        sql.append("CREATE INDEX ")
                .append(TABLE_NAME)
                .append("_")
                .append(C_STATE)
                .append("_index")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(C_STATE)
                .append(")");
        sql.append(SQL_DELIM);
        sql.append("CREATE INDEX ")
                .append(TABLE_NAME)
                .append("_")
                .append(C_HOUR)
                .append("_index")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(C_HOUR)
                .append(")");
        sql.append(SQL_DELIM);
        sql.append("CREATE INDEX ")
                .append(TABLE_NAME)
                .append("_")
                .append(C_MINUTES)
                .append("_index")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(C_MINUTES)
                .append(")");
        // Three default alarms at 8, 7 and 6 o'clock.
        for (int dayIndex = 0; dayIndex < 3; ++dayIndex) {
            // The delimiter goes before each INSERT because the statement before it, the last
            // index or the previous insert, ends without one.
            sql.append(SQL_DELIM);
            // Only the listed columns are set. _id is an INTEGER PRIMARY KEY, so SQLite assigns
            // it, and minutes, state and the other columns take DEFAULT 0. dayIndex 0, 1 and 2
            // therefore give rows with hour 8, 7 and 6, minutes 0 and state 0.
            sql.append("INSERT INTO ").append(TABLE_NAME).append(" (")
                    .append(C_HOUR).append(",")
                    .append(C_WAKE_UP_WINDOW).append(",")
                    .append(C_CHILL_OUT_DURATION).append(",")
                    .append(C_SLEEP_MODE_TYPE).append(",")
                    .append(C_SLEEP_MODE_PHASE).append(",")
                    .append(C_SLEEP_MODE_NOISE).append(",")
                    .append(C_SLEEP_MODE_ALARM_MODE)
                    .append(") ")
                    .append("VALUES").append(" (").append(8 - dayIndex).append(",")
                    .append(10).append(",")
                    .append(10).append(",")
                    .append(SleepModeType.FULL.ordinal()).append(",")
                    .append(SleepModeType.FULL.hasPhase() ? 1 : 0).append(",")
                    .append(SleepModeType.FULL.hasNoise() ? 1 : 0).append(",")
                    .append(SleepModeType.FULL.getAlarmMode().ordinal())
                    .append(")");
        }
        return sql.toString();
    }

    // Separates the statements of one SQL script.
    private static final String SQL_DELIM = "//";

    /**
     * Table name used in the SQL scripts and as the prefix of every qualified column in
     * PROJECTION_MAP.
     */
    private static final String TABLE_NAME = "alarm";

    /**
     * Alarm table column names; each PROJECTION alias is "alarm_" followed by one of these.
     */
    private static final String C_SLEEP_RECORD_ID = "sleep_record_id";
    private static final String C_STATE = "state";
    private static final String C_HOUR = "hour";
    private static final String C_MINUTES = "minutes";
    private static final String C_DATE_STARTED = "date_started";
    private static final String C_DATE_SNOOZED = "date_snoozed";
    private static final String C_WAKE_UP_VIBRATE = "wake_up_vibrate";
    private static final String C_WAKE_UP_MUSIC_TRACK_ID = "wake_up_music_track_id";
    private static final String C_WAKE_UP_MUSIC_TRACK_URI = "wake_up_music_track_uri";
    private static final String C_WAKE_UP_VOLUME = "wake_up_volume";
    private static final String C_WAKE_UP_WINDOW = "wake_up_window";
    private static final String C_CHILL_OUT_MUSIC_TRACK_ID = "chill_out_music_track_id";
    private static final String C_CHILL_OUT_MUSIC_TRACK_URI = "chill_out_music_track_uri";
    private static final String C_CHILL_OUT_DURATION = "chill_out_duration";
    private static final String C_CHILL_OUT_VOLUME = "chill_out_volume";
    private static final String C_SLEEP_MODE_TYPE = "sleep_mode_type";
    private static final String C_SLEEP_MODE_PHASE = "sleep_mode_phase";
    private static final String C_SLEEP_MODE_NOISE = "sleep_mode_noise";
    private static final String C_SLEEP_MODE_ALARM_MODE = "sleep_mode_alarm_mode";
    private static final String C_CURRENT_WATCH = "current_watch";

    /**
     * Path segment that getEnabledUri appends to CONTENT_URI.
     */
    private static final String PATH_ENABLED = "enabled";

    static {
        // Fills PROJECTION_MAP and PROJECTION. A new column needs a C_ constant, a line in
        // getCreateSql, an upgrade statement for older tables, a map entry here and an alias in
        // PROJECTION.
        PROJECTION_MAP.put("_id",
                TABLE_NAME + "." + "_id");
        // The double underscore comes from joining the "alarm_" prefix to "_id"; this alias and
        // "_id" both resolve to the primary key.
        PROJECTION_MAP.put("alarm__id",
                TABLE_NAME + "." + "_id"
                        + " AS " + "alarm__id");
        PROJECTION_MAP.put("alarm_sleep_record_id",
                TABLE_NAME + "." + C_SLEEP_RECORD_ID
                        + " AS " + "alarm_sleep_record_id");
        PROJECTION_MAP.put("alarm_state",
                TABLE_NAME + "." + C_STATE
                        + " AS " + "alarm_state");
        PROJECTION_MAP.put("alarm_hour",
                TABLE_NAME + "." + C_HOUR
                        + " AS " + "alarm_hour");
        PROJECTION_MAP.put("alarm_minutes",
                TABLE_NAME + "." + C_MINUTES
                        + " AS " + "alarm_minutes");
        PROJECTION_MAP.put("alarm_date_started",
                TABLE_NAME + "." + C_DATE_STARTED
                        + " AS " + "alarm_date_started");
        PROJECTION_MAP.put("alarm_date_snoozed",
                TABLE_NAME + "." + C_DATE_SNOOZED
                        + " AS " + "alarm_date_snoozed");
        PROJECTION_MAP.put("alarm_wake_up_vibrate",
                TABLE_NAME + "." + C_WAKE_UP_VIBRATE
                        + " AS " + "alarm_wake_up_vibrate");
        PROJECTION_MAP.put("alarm_wake_up_music_track_id",
                TABLE_NAME + "." + C_WAKE_UP_MUSIC_TRACK_ID
                        + " AS " + "alarm_wake_up_music_track_id");
        PROJECTION_MAP.put("alarm_wake_up_music_track_uri",
                TABLE_NAME + "." + C_WAKE_UP_MUSIC_TRACK_URI
                        + " AS " + "alarm_wake_up_music_track_uri");
        PROJECTION_MAP.put("alarm_wake_up_volume",
                TABLE_NAME + "." + C_WAKE_UP_VOLUME
                        + " AS " + "alarm_wake_up_volume");
        PROJECTION_MAP.put("alarm_wake_up_window",
                TABLE_NAME + "." + C_WAKE_UP_WINDOW
                        + " AS " + "alarm_wake_up_window");
        PROJECTION_MAP.put("alarm_chill_out_music_track_id",
                TABLE_NAME + "." + C_CHILL_OUT_MUSIC_TRACK_ID
                        + " AS " + "alarm_chill_out_music_track_id");
        PROJECTION_MAP.put("alarm_chill_out_music_track_uri",
                TABLE_NAME + "." + C_CHILL_OUT_MUSIC_TRACK_URI
                        + " AS " + "alarm_chill_out_music_track_uri");
        PROJECTION_MAP.put("alarm_chill_out_duration",
                TABLE_NAME + "." + C_CHILL_OUT_DURATION
                        + " AS " + "alarm_chill_out_duration");
        PROJECTION_MAP.put("alarm_chill_out_volume",
                TABLE_NAME + "." + C_CHILL_OUT_VOLUME
                        + " AS " + "alarm_chill_out_volume");
        PROJECTION_MAP.put("alarm_sleep_mode_type",
                TABLE_NAME + "." + C_SLEEP_MODE_TYPE
                        + " AS " + "alarm_sleep_mode_type");
        PROJECTION_MAP.put("alarm_sleep_mode_phase",
                TABLE_NAME + "." + C_SLEEP_MODE_PHASE
                        + " AS " + "alarm_sleep_mode_phase");
        PROJECTION_MAP.put("alarm_sleep_mode_noise",
                TABLE_NAME + "." + C_SLEEP_MODE_NOISE
                        + " AS " + "alarm_sleep_mode_noise");
        PROJECTION_MAP.put("alarm_sleep_mode_alarm_mode",
                TABLE_NAME + "." + C_SLEEP_MODE_ALARM_MODE
                        + " AS " + "alarm_sleep_mode_alarm_mode");
        PROJECTION_MAP.put("alarm_current_watch",
                TABLE_NAME + "." + C_CURRENT_WATCH
                        + " AS " + "alarm_current_watch");
        // Lists the same 22 aliases as the map's keys, in table column order, with "_id" and
        // "alarm__id" both naming the primary key.
        PROJECTION = new String[]{
                "_id",
                "alarm__id",
                "alarm_sleep_record_id",
                "alarm_state",
                "alarm_hour",
                "alarm_minutes",
                "alarm_date_started",
                "alarm_date_snoozed",
                "alarm_wake_up_vibrate",
                "alarm_wake_up_music_track_id",
                "alarm_wake_up_music_track_uri",
                "alarm_wake_up_volume",
                "alarm_wake_up_window",
                "alarm_chill_out_music_track_id",
                "alarm_chill_out_music_track_uri",
                "alarm_chill_out_duration",
                "alarm_chill_out_volume",
                "alarm_sleep_mode_type",
                "alarm_sleep_mode_phase",
                "alarm_sleep_mode_noise",
                "alarm_sleep_mode_alarm_mode",
                "alarm_current_watch"
        };
    }

}
