/*
 * Serves the app's tables through one content provider. Every call builds a SqlArguments from the
 * uri, merges the uri's where clause with the caller's selection through WhereBuilder, and runs
 * the result on the DatabaseHelper database. Writes announce changes on the uri after they run,
 * and query registers each cursor for notifications on its uri. openFile runs query first and
 * passes the first row to SqlArguments.
 */
package com.dravitro.smartalarm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * The app's content provider. SqlArguments resolves each uri into its table or join, projection
 * map, where clause, MIME type and file; applyBatch is ContentProvider's own.
 */
public class AlarmProvider extends ContentProvider {

    /**
     * Created in onCreate; the database itself is opened only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The uri's where clause is ANDed with selection; the summary-date uris group by day.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SqlArguments arguments = new SqlArguments(uri);
        final WhereBuilder where = arguments.getWhereClause();
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(arguments.getTableName());
        builder.setProjectionMap(arguments.getProjectionMap(projection));
        // The uri's conditions come first in both the SQL and the argument list, so the caller's ?
        // placeholders still line up with selectionArgs. The date column is the GROUP BY, and null
        // there means no grouping.
        final Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where.toSql(selection),
                where.toArgs(selectionArgs), arguments.getDateColumn(), null, sortOrder, arguments.getLimit());
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns null when the table ignores the row (ON CONFLICT IGNORE).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long id = helper.getWritableDatabase().insert(new SqlArguments(uri).getTableName(), null, values);
        // A negative id means nothing was stored, so no change is announced and null is returned.
        if (id < 0) {
            return null;
        }
        SqlArguments.notifyChanges(getContext(), uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SqlArguments arguments = new SqlArguments(uri);
        final WhereBuilder where = arguments.getWhereClause();
        final int count = helper.getWritableDatabase().update(arguments.getTableName(), values,
                where.toSql(selection), where.toArgs(selectionArgs));
        // Changes are announced even when count is 0.
        SqlArguments.notifyChanges(getContext(), uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SqlArguments arguments = new SqlArguments(uri);
        final WhereBuilder where = arguments.getWhereClause();
        final int count = helper.getWritableDatabase().delete(arguments.getTableName(),
                where.toSql(selection), where.toArgs(selectionArgs));
        SqlArguments.notifyChanges(getContext(), uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return new SqlArguments(uri).getType();
    }

    /**
     * Reads the uri's first row with the full projection map and lets SqlArguments open the file.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final Cursor cursor = query(uri, null, null, null, null);
        try {
            // The cursor is closed in finally, so SqlArguments must read what it needs from the
            // row before its openFile returns.
            cursor.moveToFirst();
            return new SqlArguments(uri).openFile(getContext(), cursor);
        } finally {
            cursor.close();
        }
    }
}
