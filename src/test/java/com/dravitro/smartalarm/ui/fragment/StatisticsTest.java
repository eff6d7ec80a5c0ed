/*
 * Builds sleep records, phases and recorded sounds directly through the ContentResolver, then
 * checks how HomeActivity's statistics screens show and delete them. Helpers create local times,
 * nights given as phase triples, and real 8-bit PCM .wav files with rows that point at them. Other
 * helpers format times as the screens do, simulate held presses on list rows, and find views by
 * their text. The tests cover the overview list and its totals, a night's day screen with its
 * timeline and sound playback, and the screen shown for a shared alarm. They also cover the debug
 * export and clear actions, folding of joined rows, and the timeline's touch label. Each test
 * relies on alarm 1 existing in the database.
 */
package com.dravitro.smartalarm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.c.SleepPhaseType;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.contract.SleepSoundTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.provider.domain.SleepSound;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.ui.widget.graph.Timeline;
import com.dravitro.smartalarm.ui.widget.graph.TimelineBar;
import com.dravitro.smartalarm.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static final SleepPhaseType DEEP = SleepPhaseType.SLEEP_PHASE_DEEP;
    private static final SleepPhaseType LIGHT = SleepPhaseType.SLEEP_PHASE_LIGHT;
    private static final SleepPhaseType AWAKE = SleepPhaseType.SLEEP_PHASE_AWAKE;

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    /** Local time on a day of March 2024. */
    private static Time at(int day, int hour, int minute) {
        // Time counts months from 0, so 2 is March. normalize(false) fills the derived fields
        // before the value is turned into milliseconds.
        Time t = new Time();
        t.set(0, minute, hour, day, 2, 2024);
        t.normalize(false);
        return t;
    }

    private static Time plus(Time t, int minutes) {
        Time r = new Time();
        // The long multiplier keeps the sum in long arithmetic. The new Time reads the instant in
        // the local zone, so adding 450 minutes to 23:00 gives 06:30 on the next day.
        r.set(t.toMillis(false) + minutes * 60000L);
        return r;
    }

    /** A night of alarm 1 with noise events and phases given as {type, start minute, minutes}. */
    private long night(Time start, Time end, int noise, Object... phases) {
        // Phases are read as triples of type, start offset and length, in minutes from start; a
        // value of the wrong type throws ClassCastException. For example, DEEP, 150, 30 with a
        // 23:00 start gives a deep phase from 01:30 to 02:00. Offsets may be negative, as the
        // folding test uses.
        SleepRecord record = new SleepRecord(AlarmContract.loadAlarm(cr, 1), start);
        record.endDate.set(end);
        record.noise.count = noise;
        // The record's id is parsed from the uri that insert returns, and every phase row below
        // refers to it.
        long id = ContentUris.parseId(cr.insert(SleepRecordTable.contentUri, record.toContentValues()));
        for (int i = 0; i < phases.length; i += 3) {
            SleepPhase phase = new SleepPhase(id, (SleepPhaseType) phases[i], plus(start, (Integer) phases[i + 1]));
            phase.endDate = plus(phase.startDate, (Integer) phases[i + 2]);
            cr.insert(SleepPhaseTable.contentUri, phase.toContentValues());
        }
        return id;
    }

    /** A recorded sound: a real PCM .wav file in the "noise" folder and its row. */
    private File sound(long recordId, Time start, int seconds) throws IOException {
        // The file name joins the record id and the start in milliseconds, and the file lives in
        // the "noise" folder that clearing the statistics must empty.
        File file = FileUtils.getOrCreateFile(context, "noise", recordId + "_" + start.toMillis(false) + ".wav");
        int n = 8000 * seconds; // 8 kHz, 8-bit mono PCM
        // The 44-byte header holds a RIFF size of 36 + n and a 16-byte fmt chunk. That chunk gives
        // PCM format 1, one channel, 8000 samples/s, 8000 bytes/s, 1-byte blocks and 8 bits; the
        // data chunk size n follows. For 3 seconds, n is 24000 and the file is 24044 bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            // Unsigned 8-bit samples centred on 128 with amplitude 100 trace a 440 Hz sine, so
            // every byte lies between 28 and 228.
            wav.put((byte) (128 + 100 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        Files.write(file.toPath(), wav.array());
        ContentValues v = new ContentValues();
        v.put("sleep_record_id", recordId);
        // The row stores its start in whole seconds, together with the duration and the file's
        // absolute path that the player is given.
        v.put("start_date", start.toMillis(false) / 1000);
        v.put("durationSeconds", seconds);
        v.put("path", file.getAbsolutePath());
        cr.insert(SleepSoundTable.contentUri, v);
        return file;
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor even when the assertion using the count fails.
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private String time(Time t) {
        return DateUtils.formatDateTime(context, t.toMillis(false), DateUtils.FORMAT_SHOW_TIME);
    }

    /** With the date, as the ends of a night across midnight show. */
    private String dateTime(Time t) {
        return DateUtils.formatDateTime(context, t.toMillis(false), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
    }

    private static String day(Time t) {
        // DateFormat's default style in the default locale, the same text the day screens show as
        // their title and date.
        return DateFormat.getDateInstance().format(new Date(t.toMillis(false)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String tag(HomeActivity activity) {
        // The tag of the fragment now in the content frame tells which screen is showing.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame).getTag();
    }

    /** The user's way in: start, back from the tutorial, the drawer's statistics item. */
    private static HomeActivity openStatistics() throws InterruptedException {
        HomeActivity activity = Screens.startHome().get();
        activity.onBackPressed();
        Screens.settle();
        activity.findViewById(R.id.menu_statistics).performClick();
        Screens.settle();
        return activity;
    }

    /** A finger held on a list row until the long press fires. */
    private static void longPress(ListView list, int position) {
        // Only attached children are reachable, so position is a visible row index. The centre
        // point is in the list's coordinates because the events go to the list.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time. The up event carries the advanced uptime, so the list
        // sees a held press rather than a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // the tap check posts the long-press check, so the clock moves on in two steps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view showing the given text, such as an action mode's item in the action bar. */
    private static View find(View view, String text) {
        // Searches depth-first, the view itself before its children in order. It returns null when
        // nothing matches, so a caller that clicks the result fails with NullPointerException.
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void overviewShowsOneRowPerNightWithTotalsAndDeletesSelectedNightsWithTheirPhasesAndSounds() throws Exception {
        // In minutes, the first night runs 450 (23:00–06:30), the second 540 and the third 360.
        // That totals 1350 min = 22 h 30 min, with an average of 450 min = 7 h 30 min. The first
        // night has two deep phases of 90 + 30 = 120 min and one light phase of 60 min.
        long first = night(at(3, 23, 0), at(4, 6, 30), 4, DEEP, 0, 90, LIGHT, 90, 60, DEEP, 150, 30, AWAKE, 180, 10);
        long second = night(at(5, 22, 0), at(6, 7, 0), 1, LIGHT, 0, 120);
        long third = night(at(6, 23, 30), at(7, 5, 30), 0);
        // This sound belongs to the first night, which survives the deletion, so one sound row
        // must remain.
        sound(first, at(4, 2, 0), 3);

        HomeActivity activity = openStatistics();
        View screen = activity.findViewById(R.id.content_frame);
        assertEquals("3", text(screen, R.id.sleep_summary_count));
        assertEquals("22 h 30 min", text(screen, R.id.sleep_summary_duration));
        assertEquals("7 h 30 min", text(screen, R.id.sleep_summary_average));

        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(2); // the latest end date comes first
        assertEquals("4", text(row, R.id.list_item_day));
        assertEquals("Mar", text(row, R.id.list_item_month));
        assertEquals(time(at(3, 23, 0)) + " – " + time(at(4, 6, 30)), text(row, R.id.sleep_record_time_range));
        assertEquals("Deep: 2 (2 h)", text(row, R.id.sleep_record_deep_phases));
        assertEquals("Light: 1 (1 h)", text(row, R.id.sleep_record_light_phases));
        assertEquals("4", text(row, R.id.sleep_record_noise));
        assertEquals("7 h 30 min", text(row, R.id.sleep_record_duration));
        // The bar's fraction is this night over the longest night shown: 450 / 540.
        assertEquals(450f / 540f, ReflectionHelpers.<Float>getField(row.findViewById(R.id.sleep_record_progress), "fraction"), 1e-6);

        // The second night gets a sound too, so the deletion must remove it along with its record.
        sound(second, at(6, 3, 0), 2);
        // The long press on row 1, the middle night by end date, starts the selection, and the
        // click on row 0 adds the latest night. The action mode's Delete item is then found by its
        // label.
        longPress(list, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        find(activity.getWindow().getDecorView(), "Delete").performClick();
        Screens.settle();

        assertEquals("1", text(screen, R.id.sleep_summary_count));
        assertEquals(1, list.getChildCount());
        row = list.getChildAt(0);
        assertEquals("4", text(row, R.id.list_item_day));
        // the longest night is gone, so the bar scales to this one
        assertEquals(1f, ReflectionHelpers.<Float>getField(row.findViewById(R.id.sleep_record_progress), "fraction"), 1e-6);
        // Only the first night remains: its four phases and its one sound stay, while the second
        // night's phase and sound are gone.
        assertEquals(1, count(SleepRecordTable.contentUri));
        assertEquals(4, count(SleepPhaseTable.contentUri));
        assertEquals(1, count(SleepSoundTable.contentUri));
    }

    @Test
    public void aNightShowsItsTimelinePhasesAndSoundsWhichPlayPauseAndDelete() throws Exception {
        // The same night as the overview test, with two sounds. Only the earlier file gets media
        // info: 3000 ms long, with a 100 ms preparation delay.
        long id = night(at(3, 23, 0), at(4, 6, 30), 2, DEEP, 0, 90, LIGHT, 90, 60, DEEP, 150, 30, AWAKE, 180, 10);
        File early = sound(id, at(4, 1, 0), 3);
        sound(id, at(4, 4, 15), 2);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected so the test can inspect the one the sound list
        // creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(early.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 100));

        HomeActivity activity = openStatistics();
        ListView nights = (ListView) activity.findViewById(android.R.id.list);
        // The single night's row opens the day screen, whose title is the date the night ended.
        nights.performItemClick(nights.getChildAt(0), 0, 0);
        Screens.settle();
        assertEquals("statistics_overview_day", tag(activity));
        assertEquals(day(at(4, 6, 30)), String.valueOf(activity.getActionBar().getTitle()));

        View screen = activity.findViewById(R.id.content_frame);
        Timeline timeline = (Timeline) screen.findViewById(R.id.sleep_phases_graph);
        int[] colors = {R.color.sleep_phase_deep, R.color.sleep_phase_light, R.color.sleep_phase_deep, R.color.sleep_phase_awake};
        // Offsets are minutes from the record start, while bars hold seconds, so the light phase
        // spans 5400 to 9000.
        int[][] offsets = {{0, 90}, {90, 150}, {150, 180}, {180, 190}};
        assertEquals(4, timeline.getBars().size());
        for (int i = 0; i < 4; i++) {
            TimelineBar bar = timeline.getBars().get(i);
            assertEquals(context.getColor(colors[i]), bar.color);
            assertEquals(offsets[i][0] * 60, bar.startOffset, 0);
            assertEquals(offsets[i][1] * 60, bar.endOffset, 0);
        }
        assertEquals(dateTime(at(3, 23, 0)), text(screen, R.id.sleep_phases_start_time));
        assertEquals(dateTime(at(4, 6, 30)), text(screen, R.id.sleep_phases_stop_time));
        assertEquals("7 h 30 min", text(screen, R.id.sleep_phases_duration));
        assertEquals("Deep: 2 (2 h)", text(screen, R.id.sleep_record_deep_phases));
        assertEquals("Light: 1 (1 h)", text(screen, R.id.sleep_record_light_phases));
        assertEquals("Awake: 1 (10 min)", text(screen, R.id.sleep_record_awake_phases));

        ListView sounds = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(2, sounds.getChildCount());
        View row = sounds.getChildAt(1); // the latest sound comes first
        assertEquals(time(at(4, 1, 0)), text(row, R.id.sleep_sound_time));
        // The 3-second sound shows as minutes and seconds.
        assertEquals("00:03", text(row, R.id.sleep_sound_duration));
        SoundListAdapter soundRows = (SoundListAdapter) sounds.getAdapter();
        // Two calls for the same position give objects the HashSet counts as one, which needs
        // equals and hashCode to agree for equal sounds.
        assertEquals(1, new HashSet<SleepSound>(Arrays.asList(soundRows.getSound(1), soundRows.getSound(1))).size());

        // The click starts preparing the earlier file. The progress view shows during the 100 ms
        // preparation, after which the player is STARTED and the play button is activated.
        sounds.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle(); // the rows are bound again while it prepares
        assertEquals(View.VISIBLE, sounds.getChildAt(1).findViewById(R.id.sleep_sound_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Read again because the list binds its rows again as the playback state changes.
        row = sounds.getChildAt(1);
        MediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(early.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(row.findViewById(R.id.sleep_sound_play).isActivated());
        // A second click on the playing row pauses the same player instead of creating another.
        sounds.performItemClick(row, 1, 1);
        Screens.settle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertFalse(sounds.getChildAt(1).findViewById(R.id.sleep_sound_play).isActivated());
        sounds.performItemClick(sounds.getChildAt(1), 1, 1); // plays again while the row above goes
        Screens.settle();

        // The long press on row 0, the 04:15 sound, selects it for the Delete action.
        longPress(sounds, 0);
        find(activity.getWindow().getDecorView(), "Delete").performClick();
        Screens.settle();
        // ContentService passes the sleep_sound change on to the list's sleep_sound/sleep_record/<id>
        // observer; Robolectric's resolver only notifies a uri and its descendants, so the host does it.
        cr.notifyChange(SleepSoundTable.getSleepRecordUri(id), null);
        Screens.settle();
        assertEquals(1, sounds.getChildCount());
        assertEquals(time(at(4, 1, 0)), text(sounds.getChildAt(0), R.id.sleep_sound_time));
        // The record's sound uri now yields only the 01:00 row.
        assertEquals(1, count(SleepSoundTable.getSleepRecordUri(id)));

        activity.onBackPressed();
        Screens.settle();
        assertEquals("statistics_overview_days", tag(activity));

        // a day screen given no record shows none, and its state is still saved
        StatisticsDayFragment empty = new StatisticsDayFragment();
        activity.getFragmentManager().beginTransaction().add(empty, "no_record").commitNow();
        assertTrue(activity.getFragmentManager().saveFragmentInstanceState(empty) != null);
    }

    @Test
    public void theNightOfASharedAlarmShowsUntilCloseSetsTheAlarmToNone() throws Exception {
        long id = night(at(3, 23, 0), at(4, 6, 30), 0, DEEP, 0, 90, LIGHT, 90, 60, AWAKE, 150, 15);
        Alarm before = AlarmContract.loadAlarm(cr, 1);
        // A copy is marked SHARED and pointed at the night. The update writes the values
        // getChangedValues computes against the loaded alarm.
        Alarm shared = new Alarm(before);
        shared.state = AlarmStatus.SHARED;
        shared.sleepRecordId = id;
        cr.update(shared.getUri(), shared.getChangedValues(before), null, null);
        // the tutorial was seen on an earlier start
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tutorial_complete", true).commit();

        // With the tutorial already marked done and a shared alarm stored, the start goes straight
        // to the "sleep_record" screen.
        HomeActivity activity = Screens.startHome().get();
        assertEquals("sleep_record", tag(activity));
        View screen = activity.findViewById(R.id.content_frame);
        assertEquals(day(at(4, 6, 30)), text(screen, R.id.sleep_record_date));
        assertEquals(dateTime(at(4, 6, 30)), text(screen, R.id.sleep_record_stop_time));
        assertEquals("7 h 30 min", text(screen, R.id.sleep_record_duration));
        // One bar per phase: deep 90 min, light 60 min and awake 15 min.
        assertEquals(3, ((Timeline) screen.findViewById(R.id.sleep_record_graph)).getBars().size());
        assertEquals("Deep: 1 (1 h 30 min)", text(screen, R.id.sleep_record_deep_phases));
        assertEquals("Light: 1 (1 h)", text(screen, R.id.sleep_record_light_phases));
        assertEquals("Awake: 1 (15 min)", text(screen, R.id.sleep_record_awake_phases));

        // Closing sets the alarm's state to NONE and replaces the screen with the "alarm" one.
        screen.findViewById(R.id.action_close).performClick();
        Screens.settle();
        assertEquals(AlarmStatus.NONE, AlarmContract.loadAlarm(cr, 1).state);
        assertEquals("alarm", tag(activity));
    }

    @Test
    public void debugMenuExportsAReadableDatabaseAndClearsTheStatisticsToTheEmptyView() throws Exception {
        long id = night(at(3, 23, 0), at(4, 6, 30), 1, DEEP, 0, 90);
        File clip = sound(id, at(4, 1, 0), 1);
        night(at(5, 22, 0), at(6, 7, 0), 0, LIGHT, 0, 120);
        HomeActivity activity = Screens.startHome().get();

        shadowOf(activity).clickMenuItem(R.id.action_debug_db_export);
        Screens.settle();
        // The prefix "Statistics exported to " is 23 characters long, so the rest of the toast is
        // the exported file's path.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Statistics exported to "));
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(toast.substring(23), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = copy.rawQuery("SELECT end_date FROM sleep_record WHERE _id=?", new String[]{String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            // The copy stores end_date in whole seconds, as toMillis / 1000 gives.
            assertEquals(at(4, 6, 30).toMillis(false) / 1000, c.getLong(0));
        }

        shadowOf(activity).clickMenuItem(R.id.action_debug_db_clear_statistics);
        Screens.settle();
        assertEquals("Statistics removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(SleepRecordTable.contentUri) + count(SleepPhaseTable.contentUri)
                + count(SleepSoundTable.contentUri));
        // Clearing deletes the sound file as well as the rows. list() would return null if the
        // folder itself were gone, so the folder must remain and be empty.
        assertFalse(clip.exists());
        assertEquals(0, clip.getParentFile().list().length);

        // A back press before the drawer click, the same sequence openStatistics uses.
        activity.onBackPressed();
        Screens.settle();
        activity.findViewById(R.id.menu_statistics).performClick();
        Screens.settle();
        // With no records, the empty view shows, the content is hidden and the count reads 0.
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());
        assertEquals("0", text(activity.findViewById(R.id.content_frame), R.id.sleep_summary_count));
    }

    @Test
    public void overviewFoldsANightsJoinedRowsIntoOneWidenedToItsPhasesAndAveragesInWholeSeconds() throws Exception {
        // The record runs 23:00–06:00. Its deep phase at −30 for 60 min covers 22:30–23:30, and
        // its light phase at 390 for 75 min covers 05:30–06:45. The row is widened to 22:30–06:45
        // = 495 min = 29700 s.
        long widened = night(at(9, 23, 0), at(10, 6, 0), 0, DEEP, -30, 60, LIGHT, 390, 75);
        Time end = at(10, 3, 0);
        // Adding 59 s gives the bare night 00:30–03:00:59 = 9059 s, leaving seconds for the totals
        // and the average to carry.
        end.set(end.toMillis(false) + 59000);
        long bare = night(at(10, 0, 30), end, 0); // starts last, ends first, has no phase
        for (long id : new long[]{widened, bare}) {
            ContentValues tally = new ContentValues(); // what the tracker stored; the phases count instead
            // Stored tallies that disagree with the phase rows show that the counts and durations
            // on screen come from the phases.
            tally.put("deep_phases_count", 7);
            tally.put("light_phases_duration", 5000);
            cr.update(SleepRecordTable.uriForId(id), tally, null, null);
        }

        HomeActivity activity = openStatistics();
        View screen = activity.findViewById(R.id.content_frame);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Two rows even though the widened night has two phase rows, so each night folds into one
        // row.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        // The widened night comes first because its end, 06:45, is later than 03:00:59.
        assertEquals(time(at(9, 22, 30)) + " – " + time(at(10, 6, 45)), text(row, R.id.sleep_record_time_range));
        assertEquals("8 h 15 min", text(row, R.id.sleep_record_duration));
        assertEquals("Deep: 1 (1 h)", text(row, R.id.sleep_record_deep_phases));
        assertEquals("Light: 1 (1 h 15 min)", text(row, R.id.sleep_record_light_phases));
        row = list.getChildAt(1);
        assertEquals(time(at(10, 0, 30)) + " – " + time(end), text(row, R.id.sleep_record_time_range));
        assertEquals("Deep: 0 (0 min)", text(row, R.id.sleep_record_deep_phases));
        assertEquals("Light: 0 (0 min)", text(row, R.id.sleep_record_light_phases));
        // 9059 s over the longest night's 29700 s. The total is 38759 s = 10 h 45 min 59 s, shown
        // as 10 h 45 min.
        assertEquals(9059f / 29700f, ReflectionHelpers.<Float>getField(row.findViewById(R.id.sleep_record_progress), "fraction"), 1e-6);
        // 29700 s + 9059 s: the average 19379.5 s is cut to 5 h 22 min 59 s
        assertEquals("10 h 45 min", text(screen, R.id.sleep_summary_duration));
        assertEquals("5 h 22 min", text(screen, R.id.sleep_summary_average));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timelineTouchLabelShowsTheTimeUnderTheFinger() {
        // Inflating the layout gives the timeline its styled attributes, which the label size
        // check reads.
        Timeline timeline = (Timeline) LayoutInflater.from(context).inflate(R.layout.fragment_statistics_sound, null)
                .findViewById(R.id.sleep_phases_graph);
        Time start = at(3, 23, 0);
        ArrayList<TimelineBar> bars = new ArrayList<>();
        for (SleepPhaseType type : new SleepPhaseType[]{DEEP, LIGHT}) {
            // Two 240-minute bars, deep from 23:00 and light from 03:00, each turned into a
            // TimelineBar by getGraphSegment.
            SleepPhase phase = new SleepPhase(1, type, plus(start, bars.size() * 240));
            phase.endDate = plus(phase.startDate, 240);
            bars.add(phase.getGraphSegment(context));
        }
        // its attributes come from the layout through StyleableIds: label size 12sp
        assertEquals(12 * context.getResources().getDisplayMetrics().scaledDensity,
                ReflectionHelpers.<Paint>getField(timeline, "labelPaint").getTextSize(), 1e-3);
        // The range spans 480 minutes, the 8 h that the 400 px width maps onto.
        timeline.setTimeRange(start, plus(start, 480), bars);
        // Measured, laid out and drawn at a fixed 400 × 200 px, so the view has its real size
        // before the touch.
        timeline.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 400, 200);
        timeline.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));

        // 8 h over 400 px: x = 300 lies 6 h after the start, 2 h into the light bar
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        // The label field holds the formatted time: 23:00 plus 6 h is 05:00 the next day.
        assertEquals(time(at(4, 5, 0)), ReflectionHelpers.getField(timeline, "label"));
    }
}
