/*
 * Defines the music_bundle table's schema as SQL text, including a delete trigger, and offers
 * static helpers that build URIs and read bundles through a ContentResolver. Queries pass
 * PROJECTION, turn rows into MusicBundle objects and close the cursor in a finally block.
 * loadMusicBundle returns one bundle by product id, while forEachMusicBundle streams every row at
 * a URI to a MusicBundleCallback. getUpgradeSql yields the create script, whose statements are
 * joined by SQL_DELIM, only for a fresh database. The static block fills PROJECTION_MAP and
 * PROJECTION with matching aliased names.
 */
package com.dravitro.smartalarm.provider.contract;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.domain.MusicBundle;

import java.util.HashMap;
import java.util.Map;

public final class MusicBundleContract {

    /**
     * Aliases passed as the projection of each query here; all 15 are keys of PROJECTION_MAP.
     */
    public static final String[] PROJECTION;

    /**
     * Maps each alias to its "music_bundle.column AS alias" expression, and "_id" to the bare
     * qualified column. It is declared before the static block so the map exists when the block's
     * put calls run.
     */
    public static final Map<String, String> PROJECTION_MAP =
            new HashMap<>();

    /**
     * Base URI of the bundle table; every URI built in this class extends it.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/music_bundle");

    /**
     * Appends the row id as the last segment; id 12, for example, gives CONTENT_URI followed by
     * "/12".
     */
    public static Uri getMusicBundleUri(long musicBundleId) {
        return ContentUris.withAppendedId(CONTENT_URI, musicBundleId);
    }

    /**
     * Appends the "music_tracks_state" segment and then the state's ordinal, so a DownloadState
     * with ordinal 2 gives a path ending in "music_tracks_state/2". Because the ordinal goes into
     * the path, reordering DownloadState changes which URI a state maps to.
     */
    public static Uri getUriForTracksState(DownloadState tracksState) {
        return CONTENT_URI.buildUpon()
                .appendEncodedPath(PATH_MUSIC_TRACKS_STATE)
                .appendEncodedPath(String.valueOf(tracksState.ordinal()))
                .build();
    }

    /**
     * appendEncodedPath inserts the id without percent-encoding, so a "/" in it becomes an extra
     * path segment and reserved characters pass through unchanged.
     */
    public static Uri getProductUri(String productId) {
        return CONTENT_URI.buildUpon()
                .appendEncodedPath(PATH_PRODUCT_ID)
                .appendEncodedPath(productId)
                .build();
    }

    /**
     * Returns the first row at the product URI as a MusicBundle, or null when productId is null or
     * empty (no query is made), the cursor is null or it has no rows. Since product_id is unique
     * in the table, at most one row can hold a given id. The finally block closes the cursor even
     * if building the bundle throws.
     */
    public static MusicBundle loadMusicBundle(ContentResolver resolver, String productId) {
        MusicBundle result = null;
        if (!TextUtils.isEmpty(productId)) {
            final Uri uri = MusicBundleContract.getProductUri(productId);
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = new MusicBundle(cursor);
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
     * Builds the create script: drop the table, create it, index product_id, sort_order and
     * music_tracks_state, then drop and recreate the delete trigger. Statements are joined by
     * SQL_DELIM, with none after the last.
     */
    private static String getCreateSql() {
        final StringBuilder sql = new StringBuilder();
        // Dropping first lets the script run over an existing table, at the cost of its rows; in
        // SQLite, dropping a table also drops the triggers defined on it.
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        sql.append(SQL_DELIM);
        sql.append("CREATE TABLE ").append(TABLE_NAME).append("(");
        sql.append("_id")
                .append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE")
                .append(",");
        // With UNIQUE ON CONFLICT IGNORE, an insert whose product_id is already present is
        // silently skipped without an error, so the first row stored for a product is the one
        // kept.
        sql.append(C_PRODUCT_ID)
                .append(" TEXT UNIQUE ON CONFLICT IGNORE")
                .append(",");
        sql.append(C_TITLE)
                .append(" TEXT")
                .append(",");
        sql.append(C_SUMMARY)
                .append(" TEXT")
                .append(",");
        sql.append(C_SHORT_SUMMARY)
                .append(" TEXT")
                .append(",");
        sql.append(C_IMAGE_NAME)
                .append(" TEXT")
                .append(",");
        sql.append(C_IMAGE_URL)
                .append(" TEXT")
                .append(",");
        sql.append(C_IMAGE_PATH)
                .append(" TEXT")
                .append(",");
        sql.append(C_SORT_ORDER)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_MUSIC_TRACKS_STATE)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_MUSIC_TRACKS_SIZE)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_MUSIC_TRACKS_COUNT)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_DELETED)
                .append(" INTEGER NOT NULL DEFAULT 0")
                .append(",");
        sql.append(C_DATE_MODIFIED)
                .append(" INTEGER NOT NULL DEFAULT 0");
        sql.append(")");
        sql.append(SQL_DELIM);
        // Index names join table, column and "_index", giving "music_bundle_product_id_index"
        // here.
        sql.append("CREATE INDEX ")
                .append(TABLE_NAME)
                .append("_")
                .append(C_PRODUCT_ID)
                .append("_index")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(C_PRODUCT_ID)
                .append(")");
        sql.append(SQL_DELIM);
        sql.append("CREATE INDEX ")
                .append(TABLE_NAME)
                .append("_")
                .append(C_SORT_ORDER)
                .append("_index")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(C_SORT_ORDER)
                .append(")");
        sql.append(SQL_DELIM);
        sql.append("CREATE INDEX ")
                .append(TABLE_NAME)
                .append("_")
                .append(C_MUSIC_TRACKS_STATE)
                .append("_index")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(C_MUSIC_TRACKS_STATE)
                .append(")");
        // The trigger's own two statements are joined by SQL_DELIM as well, so this delimiter
        // keeps them apart from the last index statement.
        sql.append(SQL_DELIM);
        sql.append(getTriggerSql());
        return sql.toString();
    }

    /**
     * Returns the create script when fromVersion is 0 and null for any other version, where
     * AlarmContract returns an empty string; a caller gets null, not an empty script, when there
     * is nothing to run.
     */
    public static String getUpgradeSql(int fromVersion, int toVersion) {
        final String result;
        if (fromVersion == 0) {
            result = getCreateSql();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Builds a MusicBundle for each row at the URI and hands it to the callback in cursor order
     * while the cursor is open; nothing is called for a null or empty cursor. The cursor is closed
     * even if the callback throws.
     */
    public static void forEachMusicBundle(ContentResolver resolver, Uri uri, MusicBundleCallback callback) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, PROJECTION, null, null, null);
            if (cursor != null) {
                // Positions the cursor before the first row so the first moveToNext reads row 0
                // and none is skipped.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final MusicBundle musicPack = new MusicBundle(cursor);
                    callback.onMusicBundle(musicPack);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Deletes a bundle's music tracks together with the bundle.
    private static String getTriggerSql() {
        // Returns two statements joined by SQL_DELIM: drop the trigger if present, so a rerun does
        // not fail on an existing trigger, then create it. The body runs once per deleted bundle
        // row, with OLD._id holding that row's id. Table and column names are written as literals
        // here rather than through the constants.
        final StringBuilder sql = new StringBuilder();
        sql.append("DROP TRIGGER IF EXISTS ").append("music_bundle").append("_").append("delete_").append("music_track");
        sql.append(SQL_DELIM);
        sql.append("CREATE TRIGGER ").append("music_bundle").append("_").append("delete_").append("music_track");
        sql.append(" AFTER DELETE ");
        sql.append(" ON ").append("music_bundle");
        sql.append(" FOR EACH ROW BEGIN");
        sql.append(" DELETE FROM ").append("music_track");
        // The DELETE inside the trigger must end with ";" before END, and no SQL_DELIM is placed
        // there, so the whole CREATE TRIGGER stays one statement.
        sql.append(" WHERE ").append("music_bundle_id").append(" = OLD.").append("_id").append(";");
        sql.append("END");
        return sql.toString();
    }

    // Separates the statements of one SQL script.
    private static final String SQL_DELIM = "//";

    /**
     * Table name used in the scripts and as the prefix of every qualified column in
     * PROJECTION_MAP.
     */
    private static final String TABLE_NAME = "music_bundle";

    /**
     * Bundle table column names; each PROJECTION alias is "music_bundle_" followed by one of
     * these.
     */
    private static final String C_PRODUCT_ID = "product_id";
    private static final String C_TITLE = "title";
    private static final String C_SUMMARY = "summary";
    private static final String C_SHORT_SUMMARY = "short_summary";
    private static final String C_IMAGE_NAME = "image_name";
    private static final String C_IMAGE_URL = "image_url";
    private static final String C_IMAGE_PATH = "image_path";
    private static final String C_SORT_ORDER = "sort_order";
    private static final String C_MUSIC_TRACKS_STATE = "music_tracks_state";
    private static final String C_MUSIC_TRACKS_SIZE = "music_tracks_size";
    private static final String C_MUSIC_TRACKS_COUNT = "music_tracks_count";
    private static final String C_DELETED = "deleted";
    private static final String C_DATE_MODIFIED = "date_modified";

    /**
     * Path segment appended by getUriForTracksState, before the state ordinal.
     */
    private static final String PATH_MUSIC_TRACKS_STATE = "music_tracks_state";
    /**
     * Path segment appended by getProductUri, before the product id.
     */
    private static final String PATH_PRODUCT_ID = "product_id";

    static {
        // Fills PROJECTION_MAP and PROJECTION; a new column needs a C_ constant, a line in
        // getCreateSql, a map entry here and an alias in PROJECTION.
        PROJECTION_MAP.put("_id",
                TABLE_NAME + "." + "_id");
        // The double underscore comes from joining the "music_bundle_" prefix to "_id"; this alias
        // and "_id" both resolve to the primary key.
        PROJECTION_MAP.put("music_bundle__id",
                TABLE_NAME + "." + "_id"
                        + " AS " + "music_bundle__id");
        PROJECTION_MAP.put("music_bundle_product_id",
                TABLE_NAME + "." + C_PRODUCT_ID
                        + " AS " + "music_bundle_product_id");
        PROJECTION_MAP.put("music_bundle_title",
                TABLE_NAME + "." + C_TITLE
                        + " AS " + "music_bundle_title");
        PROJECTION_MAP.put("music_bundle_summary",
                TABLE_NAME + "." + C_SUMMARY
                        + " AS " + "music_bundle_summary");
        PROJECTION_MAP.put("music_bundle_short_summary",
                TABLE_NAME + "." + C_SHORT_SUMMARY
                        + " AS " + "music_bundle_short_summary");
        PROJECTION_MAP.put("music_bundle_image_name",
                TABLE_NAME + "." + C_IMAGE_NAME
                        + " AS " + "music_bundle_image_name");
        PROJECTION_MAP.put("music_bundle_image_url",
                TABLE_NAME + "." + C_IMAGE_URL
                        + " AS " + "music_bundle_image_url");
        PROJECTION_MAP.put("music_bundle_image_path",
                TABLE_NAME + "." + C_IMAGE_PATH
                        + " AS " + "music_bundle_image_path");
        PROJECTION_MAP.put("music_bundle_sort_order",
                TABLE_NAME + "." + C_SORT_ORDER
                        + " AS " + "music_bundle_sort_order");
        PROJECTION_MAP.put("music_bundle_music_tracks_state",
                TABLE_NAME + "." + C_MUSIC_TRACKS_STATE
                        + " AS " + "music_bundle_music_tracks_state");
        PROJECTION_MAP.put("music_bundle_music_tracks_size",
                TABLE_NAME + "." + C_MUSIC_TRACKS_SIZE
                        + " AS " + "music_bundle_music_tracks_size");
        PROJECTION_MAP.put("music_bundle_music_tracks_count",
                TABLE_NAME + "." + C_MUSIC_TRACKS_COUNT
                        + " AS " + "music_bundle_music_tracks_count");
        PROJECTION_MAP.put("music_bundle_deleted",
                TABLE_NAME + "." + C_DELETED
                        + " AS " + "music_bundle_deleted");
        PROJECTION_MAP.put("music_bundle_date_modified",
                TABLE_NAME + "." + C_DATE_MODIFIED
                        + " AS " + "music_bundle_date_modified");
        // Lists the same 15 aliases as the map's keys, in table column order, with "_id" and
        // "music_bundle__id" both naming the primary key.
        PROJECTION = new String[]{
                "_id",
                "music_bundle__id",
                "music_bundle_product_id",
                "music_bundle_title",
                "music_bundle_summary",
                "music_bundle_short_summary",
                "music_bundle_image_name",
                "music_bundle_image_url",
                "music_bundle_image_path",
                "music_bundle_sort_order",
                "music_bundle_music_tracks_state",
                "music_bundle_music_tracks_size",
                "music_bundle_music_tracks_count",
                "music_bundle_deleted",
                "music_bundle_date_modified"
        };
    }

}
