/*
 * Defines the music_track contract: provider URIs by row id, product id and bundle id, a prefixed
 * projection with its SQL alias map, schema SQL, and query helpers that wrap cursor rows into
 * MusicTrack objects. The schema script creates the table, two indexes, triggers that keep
 * music_bundle size and count totals in step with track rows, and one preloaded row per built-in
 * music name. getSchema returns all of it as one string with statements separated by "//" rather
 * than executing anything. The lookups read rows through projection, so MusicTrack sees the
 * prefixed names.
 */
package com.dravitro.smartalarm.provider.contract;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dravitro.smartalarm.MusicResources;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.domain.MusicTrack;

import java.util.HashMap;
import java.util.Map;

public final class MusicTrackTable {
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/music_track");


    /**
     * Every name but _id carries the music_track_ prefix so it stays distinct when joined with
     * other tables' columns; music_track__id repeats the row id under that prefix.
     */
    public static final String[] projection = new String[]{BaseColumns._ID,
                                                           "music_track__id",
                                                           "music_track_preloaded",
                                                           "music_track_music_bundle_id",
                                                           "music_track_product_id",
                                                           "music_track_title",
                                                           "music_track_preview_url",
                                                           "music_track_source_state",
                                                           "music_track_source_url",
                                                           "music_track_source_path",
                                                           "music_track_source_size",
                                                           "music_track_source_name",
                                                           "music_track_deleted",
                                                           "music_track_date_modified"};

    public static final Map<String, String> projectionMap = new HashMap<>();


    static {
        // _id keeps its plain name but is qualified by table so it is unambiguous in joins.
        projectionMap.put(BaseColumns._ID, "music_track." + BaseColumns._ID);
        projectionMap.put("music_track__id", "music_track._id AS music_track__id");
        projectionMap.put("music_track_preloaded", "music_track.preloaded AS music_track_preloaded");
        projectionMap.put("music_track_music_bundle_id", "music_track.music_bundle_id AS music_track_music_bundle_id");
        projectionMap.put("music_track_product_id", "music_track.product_id AS music_track_product_id");
        projectionMap.put("music_track_title", "music_track.title AS music_track_title");
        projectionMap.put("music_track_preview_url", "music_track.preview_url AS music_track_preview_url");
        projectionMap.put("music_track_source_state", "music_track.source_state AS music_track_source_state");
        projectionMap.put("music_track_source_url", "music_track.source_url AS music_track_source_url");
        projectionMap.put("music_track_source_path", "music_track.source_path AS music_track_source_path");
        projectionMap.put("music_track_source_size", "music_track.source_size AS music_track_source_size");
        projectionMap.put("music_track_source_name", "music_track.source_name AS music_track_source_name");
        projectionMap.put("music_track_deleted", "music_track.deleted AS music_track_deleted");
        projectionMap.put("music_track_date_modified", "music_track.date_modified AS music_track_date_modified");
    }


    public static Uri uriForId(long id) {
        return ContentUris.withAppendedId(contentUri, id);
    }

    public static Uri uriForProductId(String productId) {
        // productId is appended with appendEncodedPath and so is not percent-encoded; a '/' inside
        // it would become extra path segments. For example music_a_new_day gives
        // .../music_track/product_id/music_a_new_day.
        return contentUri.buildUpon().appendEncodedPath("product_id").appendEncodedPath(productId).build();
    }

    /**
     * URI for all tracks belonging to the music bundle with this id.
     */
    public static Uri uriForBundle(long id) {
        // For example bundle 5 gives .../music_track/music_bundle/5.
        return contentUri.buildUpon().appendEncodedPath("music_bundle").appendEncodedPath(String.valueOf(id)).build();
    }


    public static MusicTrack getDefaultTrack(ContentResolver resolver) {
        // Null when no row has that product id or the query yields no cursor.
        return getTrackByProductId(resolver, "music_a_new_day");
    }

    public static MusicTrack getTrackByProductId(ContentResolver resolver, String productId) {
        // A null or empty product id returns null without querying.
        if (!TextUtils.isEmpty(productId)) {
            Cursor cursor = null;
            
            try {
                Uri uri = uriForProductId(productId);

                cursor = resolver.query(uri, projection, null, null, null);
                
                // Only the first row is read; product_id is UNIQUE in the schema, so at most one
                // row should match.
                if (cursor != null && cursor.moveToFirst()) {
                    return new MusicTrack(cursor);
                }
            } finally {
                // Runs even when MusicTrack construction throws, so the cursor is closed on every
                // path that opened one.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return null;
    }


    // SQL statements joined by "//"; only the initial schema (old version 0) is produced.
    public static String getSchema(int oldVersion, int newVersion) {
        // Any other oldVersion returns null, so upgrades from an existing schema get no SQL;
        // newVersion is not read.
        if (oldVersion == 0) {
            return createTableSql();
        }
        return null;
    }


    private static String createTableSql() {
        StringBuilder builder = new StringBuilder();

        // Dropping first lets the script run on a database that already has the table, discarding
        // its rows.
        builder.append("DROP TABLE IF EXISTS ").append("music_track");
        builder.append("//");
        builder.append("CREATE TABLE ").append("music_track").append("(");
        // ON CONFLICT IGNORE makes an insert with an existing _id silently skip the row instead of
        // failing; product_id below behaves the same, so a repeated product id is not inserted
        // twice.
        builder.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE,");
        builder.append("preloaded").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("music_bundle_id").append(" INTEGER,");
        builder.append("product_id").append(" TEXT UNIQUE ON CONFLICT IGNORE,");
        builder.append("title").append(" TEXT,");
        builder.append("preview_url").append(" TEXT,");
        // Holds a DownloadState ordinal, as the preload inserts show; the default 0 is the first
        // constant.
        builder.append("source_state").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("source_url").append(" TEXT,");
        builder.append("source_path").append(" TEXT,");
        // NOT NULL with default 0, so the triggers' additions and subtractions of this value never
        // meet a null.
        builder.append("source_size").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("source_name").append(" TEXT,");
        builder.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
        builder.append("date_modified").append(" INTEGER NOT NULL DEFAULT 0");
        builder.append(")");
        builder.append("//");
        builder.append("CREATE INDEX ").append("music_track").append("_");
        builder.append("music_bundle_id").append("_index");
        builder.append(" ON ").append("music_track");
        builder.append("(").append("music_bundle_id").append(")");
        builder.append("//");
        builder.append("CREATE INDEX ").append("music_track").append("_");
        builder.append("product_id").append("_index");
        builder.append(" ON ").append("music_track");
        builder.append("(").append("product_id").append(")");
        builder.append("//");
        // Triggers come before the preload inserts, so those inserts fire the insert trigger;
        // preloaded rows have no music_bundle_id, so its WHERE _id = NULL matches no bundle.
        builder.append(bundleTriggersSql());
        builder.append("//");
        builder.append(preloadInsertSql());

        return builder.toString();
    }


    // Keeps the owning bundle's track count and total size in sync with its tracks.
    private static String bundleTriggersSql() {
        StringBuilder builder = new StringBuilder();

        builder.append("DROP TRIGGER IF EXISTS ").append("music_track").append("_insert_").append("music_bundle");
        builder.append("//");
        builder.append("CREATE TRIGGER ").append("music_track").append("_insert_").append("music_bundle").append(" AFTER INSERT ON ").append("music_track").append(" FOR EACH ROW BEGIN");
        // On insert the new track's size is added to its bundle and the count rises by one; a
        // 3000-byte track joining a bundle at size 5000, count 2 leaves 8000 and 3.
        builder.append(" UPDATE ").append("music_bundle").append(" SET ").append("music_tracks_size").append(" = ").append("music_tracks_size").append(" + NEW.").append("source_size").append(", ").append("music_tracks_count").append(" = ").append("music_tracks_count").append(" + 1").append(" WHERE ").append(BaseColumns._ID).append(" = NEW.").append("music_bundle_id").append(";");
        builder.append("END");
        builder.append("//");
        builder.append("DROP TRIGGER IF EXISTS ").append("music_track").append("_update_old_").append("music_bundle");
        builder.append("//");
        // This trigger and the next both fire only when source_size is in the UPDATE's SET list:
        // one subtracts the old size from the old bundle, the other adds the new size to the new
        // bundle, so 3000 becoming 4500 raises the total by 1500. Neither touches
        // music_tracks_count, and an update of music_bundle_id alone fires neither.
        builder.append("CREATE TRIGGER ").append("music_track").append("_update_old_").append("music_bundle").append(" AFTER UPDATE OF ").append("source_size").append(" ON ").append("music_track").append(" FOR EACH ROW BEGIN");
        builder.append(" UPDATE ").append("music_bundle").append(" SET ").append("music_tracks_size").append(" = ").append("music_tracks_size").append(" - OLD.").append("source_size").append(" WHERE ").append(BaseColumns._ID).append(" = OLD.").append("music_bundle_id").append(";");
        builder.append("END");
        builder.append("//");
        builder.append("DROP TRIGGER IF EXISTS ").append("music_track").append("_update_new_").append("music_bundle");
        builder.append("//");
        builder.append("CREATE TRIGGER ").append("music_track").append("_update_new_").append("music_bundle").append(" AFTER UPDATE OF ").append("source_size").append(" ON ").append("music_track").append(" FOR EACH ROW BEGIN");
        builder.append(" UPDATE ").append("music_bundle").append(" SET ").append("music_tracks_size").append(" = ").append("music_tracks_size").append(" + NEW.").append("source_size").append(" WHERE ").append(BaseColumns._ID).append(" = NEW.").append("music_bundle_id").append(";");
        builder.append("END");
        builder.append("//");
        builder.append("DROP TRIGGER IF EXISTS ").append("music_track").append("_delete_").append("music_bundle");
        builder.append("//");
        builder.append("CREATE TRIGGER ").append("music_track").append("_delete_").append("music_bundle").append(" AFTER DELETE ON ").append("music_track").append(" FOR EACH ROW BEGIN");
        // Delete reverses the insert trigger, subtracting the old size and one from the count of
        // the bundle the row belonged to.
        builder.append(" UPDATE ").append("music_bundle").append(" SET ").append("music_tracks_size").append(" = ").append("music_tracks_size").append(" - OLD.").append("source_size").append(", ").append("music_tracks_count").append(" = ").append("music_tracks_count").append(" - 1").append(" WHERE ").append(BaseColumns._ID).append(" = OLD.").append("music_bundle_id").append(";");
        builder.append("END");

        return builder.toString();
    }


    // One INSERT per bundled track, each already marked as downloaded.
    private static String preloadInsertSql() {
        StringBuilder builder = new StringBuilder();

        // Builds the shared "INSERT INTO music_track (preloaded,product_id,source_state) " prefix
        // once, then clears the builder so it can collect the statements.
        String columns = builder.append("INSERT INTO ").append("music_track").append(" (").append("preloaded").append(",").append("product_id").append(",").append("source_state").append(") ").toString();
        builder.setLength(0);

        for (String name : MusicResources.musicNames) {
            // The separator precedes each statement, so an empty musicNames gives an empty string.
            builder.append("//");

            // Each name is placed between single quotes as is, so names must not contain a quote;
            // name x yields INSERT INTO music_track (preloaded,product_id,source_state)
            // VALUES(1,'x',n) with n the ordinal of DownloadState.DOWNLOADED.
            builder.append(columns).append("VALUES").append("(1,'").append(name).append("',").append(DownloadState.DOWNLOADED.ordinal()).append(")");
        }
        return builder.toString();
    }


    /**
     * Queries any URI from this class with projection and hands each row to the callback as a
     * MusicTrack, in cursor order; a null cursor produces no calls.
     */
    public static void queryTracks(ContentResolver resolver, Uri uri, MusicTrackCallback callback) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, null);

            if (cursor != null) {
                // Rewinds before the first row so the loop's moveToNext visits every row from the
                // start.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    callback.accept(new MusicTrack(cursor));
                }
            }
        } finally {
            if (null != cursor) {
                // Closed even when the callback throws; the exception still propagates to the
                // caller.
                cursor.close();
            }
        }
    }
}
