/*
 * Exercises the app's content provider through the ContentResolver and the contract helpers,
 * against the database it seeds: three alarms and three preloaded music tracks. Robolectric starts
 * each test with a fresh application, so every test sees only the seed plus its own inserts.
 * insertNight adds a sleep record for alarm 1 with two phases and is shared by the record,
 * selection and PNG tests. Other tests cover batch inserts with back references, weather queries
 * by type and date, ignored inserts, a schema upgrade, MIME types and change notifications.
 */
package com.dravitro.smartalarm.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.format.Time;

import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.c.SleepPhaseType;
import com.dravitro.smartalarm.c.WeatherType;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackBundleTable;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.contract.WeatherTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmProviderTest {
    /**
     * Provider authority, needed by applyBatch and for building the openable record uri.
     */
    private static final String AUTHORITY = "com.dravitro.smartalarm.googleplay.paid";
    private static final long NIGHT = 1700000000L; // seconds

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a Time from epoch seconds; Time.set takes milliseconds, hence the factor 1000.
     */
    private static Time at(long seconds) {
        Time t = new Time();
        t.set(seconds * 1000);
        return t;
    }

    /** A record of alarm 1 with a deep phase and a light phase, half an hour each. */
    private long insertNight() {
        // The record starts at NIGHT and takes alarm 1's values via toContentValues; the returned
        // uri's last segment is its row id, which the phases reference.
        SleepRecord record = new SleepRecord(AlarmContract.loadAlarm(cr, 1), at(NIGHT));
        long id = ContentUris.parseId(cr.insert(SleepRecordTable.contentUri, record.toContentValues()));
        SleepPhaseType[] types = {SleepPhaseType.SLEEP_PHASE_DEEP, SleepPhaseType.SLEEP_PHASE_LIGHT};
        // Phase 0 runs from NIGHT to NIGHT + 1800, phase 1 from NIGHT + 1800 to NIGHT + 3600, so
        // they touch without overlapping.
        for (int i = 0; i < types.length; i++) {
            SleepPhase phase = new SleepPhase(id, types[i], at(NIGHT + i * 1800));
            phase.endDate = at(NIGHT + (i + 1) * 1800);
            assertTrue(ContentUris.parseId(cr.insert(SleepPhaseTable.contentUri, phase.toContentValues())) > 0);
        }
        return id;
    }

    @Test
    public void threeSeededAlarmsReadBackThroughAlarmContract() {
        // Alarms in the order the contract query returns them; the seed's hours come back as 8, 7
        // and 6.
        List<Alarm> alarms = AlarmContract.queryAlarms(cr, AlarmContract.CONTENT_URI);
        assertEquals(3, alarms.size());
        for (int i = 0; i < 3; i++) {
            // Each alarm reloaded by id must equal the listed one, with the same hashCode, or the
            // set below would hold two entries.
            Alarm alarm = AlarmContract.loadAlarm(cr, alarms.get(i).id);
            assertEquals(8 - i, alarm.hour);
            assertEquals(10, alarm.wakeUp.duration);
            assertEquals(10, alarm.chillOut.duration);
            assertEquals(SleepModeType.FULL, alarm.sleepMode.type);
            assertEquals(SleepModeType.FULL.getAlarmMode(), alarm.sleepMode.alarmMode);
            assertEquals(1, new HashSet<Alarm>(Arrays.asList(alarm, alarms.get(i))).size()); // one row, one alarm
        }
        assertNull(AlarmContract.getFirstAlarm(cr)); // none enabled yet
    }

    @Test
    public void alarmUpdateChangesOnlyWhatItSets() {
        // The copy lets before keep the stored values that after is diffed against.
        Alarm before = AlarmContract.loadAlarm(cr, 2);
        Alarm after = new Alarm(before);
        after.hour = 5;
        after.state = AlarmStatus.ENABLED;
        // Only hour and state differ, so the diff holds exactly two columns and the update touches
        // one row.
        ContentValues values = after.getChangedValues(before);
        assertEquals(2, values.size());
        assertEquals(1, cr.update(after.getUri(), values, null, null));

        Alarm read = AlarmContract.loadAlarm(cr, 2);
        // Reading back shows no difference from after, so both columns were stored, while alarm 1
        // keeps hour 8.
        assertEquals(0, read.getChangedValues(after).size());
        assertEquals(8, AlarmContract.loadAlarm(cr, 1).hour);
        assertEquals(2, AlarmContract.getFirstAlarm(cr).id); // alarm/enabled now finds it
    }

    @Test
    public void sleepRecordWithPhasesReadsBackThroughRecordPhaseAndJoinedUris() {
        long id = insertNight();
        // Query by record id with the table's projection, which the cursor constructor of
        // SleepRecord reads.
        Cursor c = cr.query(SleepRecordTable.uriForId(id), SleepRecordTable.projection, null, null, null);
        assertTrue(c.moveToFirst());
        SleepRecord record = new SleepRecord(c);
        c.close();
        assertEquals(1, record.alarmId);
        assertEquals(NIGHT * 1000, record.startDate.toMillis(false));

        List<SleepPhase> phases = new ArrayList<>();
        // The record's phases arrive in insertion order: deep first, then the light one whose span
        // is 3600 − 1800 = 1800 s.
        SleepPhaseTable.querySleepPhases(cr, SleepPhaseTable.uriForRecord(id), phases::add);
        assertEquals(2, phases.size());
        assertEquals(SleepPhaseType.SLEEP_PHASE_DEEP, phases.get(0).type);
        assertEquals(1800, phases.get(1).getDurationSeconds());

        List<SleepPhase> joined = new ArrayList<>();
        // The joined uri yields a record and a phase per row; every row here belongs to the one
        // record inserted, and the phases keep their order.
        SleepRecordPhaseTable.queryRecordPhases(cr, SleepRecordPhaseTable.contentUri, (r, p) -> {
            assertEquals(id, r.id);
            joined.add(p);
        });
        assertEquals(2, joined.size());
        assertEquals(SleepPhaseType.SLEEP_PHASE_LIGHT, joined.get(1).type);
    }

    @Test
    public void bundleAndTracksInsertedInOneBatchReadBackByBundleAndDownloadedState() throws Exception {
        // One batch: the bundle at index 0, then two tracks whose music_bundle_id is
        // back-referenced to the id insert 0 returns, so the tracks point at the bundle without
        // knowing its id beforehand.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(MusicBundleContract.CONTENT_URI)
                .withValue("product_id", "bundle").withValue("title", "Bundle")
                .withValue("music_tracks_state", DownloadState.DOWNLOADED.ordinal()).build());
        for (String track : new String[]{"track_a", "track_b"}) {
            ops.add(ContentProviderOperation.newInsert(MusicTrackTable.contentUri)
                    .withValue("product_id", track).withValue("title", track).withValue("source_size", 100)
                    .withValueBackReference("music_bundle_id", 0).build());
        }
        ContentProviderResult[] results = cr.applyBatch(AUTHORITY, ops);
        long bundleId = ContentUris.parseId(results[0].uri);

        List<MusicTrack> tracks = new ArrayList<>();
        MusicTrackTable.queryTracks(cr, MusicTrackTable.uriForBundle(bundleId), tracks::add);
        assertEquals(2, tracks.size());
        assertEquals(bundleId, tracks.get(1).musicBundleId);
        assertEquals(2, MusicBundleContract.loadMusicBundle(cr, "bundle").details.tracksCount); // trigger

        // The DOWNLOADED uri matches preloaded tracks as well as tracks in that state; sorted
        // preloaded first, then by bundle sort order and title, the three seeded tracks come
        // before track_a and track_b.
        Cursor c = cr.query(MusicTrackBundleTable.uriForState(DownloadState.DOWNLOADED), MusicTrackBundleTable.projection,
                null, null, "music_track.preloaded DESC, music_bundle.sort_order ASC, music_track.title ASC");
        List<String> ids = new ArrayList<>();
        while (c.moveToNext()) {
            ids.add(new MusicTrack(c).productId);
        }
        c.close();
        assertEquals(List.of("music_a_new_day", "music_morning_birds", "music_calm_sea", "track_a", "track_b"), ids);
    }

    @Test
    public void weatherRowsComeBackByTypeAndDate() {
        // Rows as {type, date in seconds}: one of type 0 and three of type 1 a day apart.
        long[][] rows = {{0, NIGHT}, {1, NIGHT - 86400}, {1, NIGHT}, {1, NIGHT + 86400}};
        for (long[] row : rows) {
            ContentValues v = new ContentValues();
            v.put("type", row[0]);
            v.put("date", row[1]);
            cr.insert(SqlArguments.withSyncAdapterFlag(WeatherTable.contentUri), v);
        }
        // The uri takes milliseconds while stored dates are in seconds; only two of the four rows
        // match FORECAST at NIGHT, and the later of them is NIGHT + 86400.
        Cursor c = cr.query(WeatherTable.buildTypeDateUri(WeatherType.FORECAST, NIGHT * 1000), WeatherTable.projection,
                null, null, "weather.date ASC");
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(NIGHT + 86400, c.getLong(c.getColumnIndexOrThrow(WeatherTable.Columns.DATE)));
        c.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordTimelineOpensAsPng() throws Exception {
        // The native graphics mode above lets Robolectric produce real image data; the openable
        // path with the record id serves the record's timeline as a file.
        Uri uri = Uri.parse("content://" + AUTHORITY + "/sleep_record/openable/" + insertNight());
        ParcelFileDescriptor fd = cr.openFileDescriptor(uri, "r");
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals(8, in.read(head));
        }
        // The first eight bytes must be the standard PNG signature, and getType reports the
        // matching MIME type.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head);
        assertEquals("image/png", cr.getType(uri));
    }

    @Test
    public void whereClausesAreParenthesisedAndAndedWithTheCallersSelection() {
        // the uri's "preloaded=1 OR state=?" must not swallow the caller's condition
        Cursor c = cr.query(MusicTrackBundleTable.uriForState(DownloadState.DOWNLOADED), MusicTrackBundleTable.projection,
                "music_track.product_id=?", new String[]{"music_calm_sea"}, null);
        // With the uri's condition wrapped in parentheses and ANDed, only music_calm_sea matches;
        // unwrapped, "preloaded=1 OR state=? AND product_id=?" would also return every other
        // preloaded track.
        assertEquals(1, c.getCount());
        c.close();
        long id = insertNight();
        c = cr.query(SleepPhaseTable.uriForRecord(id), SleepPhaseTable.projection, "type=?",
                new String[]{String.valueOf(SleepPhaseType.SLEEP_PHASE_LIGHT.ordinal())}, null);
        // Same rule for the per-record phase uri: its record condition and type=? together leave
        // only the light phase of the two.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void insertTheTableIgnoresReturnsNull() {
        // product_id is UNIQUE ON CONFLICT IGNORE and the seed already holds this one
        ContentValues v = new ContentValues();
        v.put("product_id", "music_calm_sea");
        // The ignored insert makes insert() return null instead of a uri with a row id.
        assertNull(cr.insert(MusicTrackTable.contentUri, v));
    }

    @Test
    public void aVersionOneDatabaseGainsBothVolumeColumnsOnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the helper's file name so DatabaseHelper opens this very database; version 1 with a
        // bare alarm table makes it run the upgrade, whose added columns then show in SELECT *.
        SQLiteDatabase v1 = context.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, 0, null);
        v1.execSQL("CREATE TABLE alarm (_id INTEGER PRIMARY KEY)");
        v1.setVersion(1);
        v1.close();
        try (Cursor c = new DatabaseHelper(context).getWritableDatabase().rawQuery("SELECT * FROM alarm", null)) {
            assertTrue(c.getColumnIndex("wake_up_volume") >= 0);
            assertTrue(c.getColumnIndex("chill_out_volume") >= 0);
        }
    }

    @Test
    public void getTypeTellsDirFromItem() {
        // The collection uri gives the dir MIME type and the uri with an id the item type, both
        // ending in the alarm table's name.
        assertEquals("vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.alarm", cr.getType(AlarmContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.com.sport.smartalarm.googleplay.paid.alarm", cr.getType(AlarmContract.getAlarmUri(1)));
    }

    @Test
    public void notifyFalseSendsNoChangeNotification() {
        ContentValues v = new ContentValues();
        v.put("deleted", 1);
        // withoutNotify suppresses the change notification, so the shadow records none; the same
        // update on the plain uri then notifies exactly that content uri.
        cr.update(SqlArguments.withoutNotify(MusicTrackTable.contentUri), v, "preloaded=0", null);
        assertTrue(shadowOf(cr).getNotifiedUris().isEmpty());
        cr.update(MusicTrackTable.contentUri, v, "preloaded=0", null);
        assertEquals(MusicTrackTable.contentUri, shadowOf(cr).getNotifiedUris().get(0).uri);
    }
}
