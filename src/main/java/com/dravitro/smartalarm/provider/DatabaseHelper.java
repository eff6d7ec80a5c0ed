/*
 * Builds the whole schema by treating a fresh install as an upgrade from version 0, so each
 * contract's version-0 branch is its create script and later branches are upgrades. Each contract
 * returns a script for the given version pair, or null when it has nothing to do.
 */
package com.dravitro.smartalarm.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.contract.SleepSoundTable;
import com.dravitro.smartalarm.provider.contract.WeatherTable;

/**
 * Creates and upgrades the database from the scripts of the contract classes. A script holds
 * statements separated by "//"; null or "" means nothing to run.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "smartalarm.db";

    /**
     * Raising this makes onUpgrade run on existing installs with their stored version.
     * SleepSoundTable and WeatherTable return null for any old version except 0, so their tables
     * are left as they are.
     */
    private static final int DATABASE_VERSION = 2;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    /**
     * music_bundle comes before music_track, whose preload inserts fire a trigger on music_bundle.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        execScript(db, AlarmContract.getUpgradeSql(oldVersion, newVersion));
        execScript(db, MusicBundleContract.getUpgradeSql(oldVersion, newVersion));
        execScript(db, MusicTrackTable.getSchema(oldVersion, newVersion));
        execScript(db, SleepRecordTable.getSchema(oldVersion, newVersion));
        execScript(db, SleepPhaseTable.getSchema(oldVersion, newVersion));
        execScript(db, SleepSoundTable.createTable(oldVersion, newVersion));
        execScript(db, WeatherTable.createTable(oldVersion, newVersion));
    }

    private static void execScript(SQLiteDatabase db, String script) {
        if (script != null) {
            // Statements must not contain "//" themselves, since every occurrence splits. Empty
            // pieces, such as the one after a trailing marker, are skipped.
            for (String statement : script.split("//")) {
                if (!TextUtils.isEmpty(statement)) {
                    db.execSQL(statement);
                }
            }
        }
    }
}
