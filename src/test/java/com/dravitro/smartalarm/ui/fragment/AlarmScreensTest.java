/*
 * Drives HomeActivity under Robolectric the way a user would: the alarm pages and their wheel time
 * picker, the sleep mode list and custom editor, the side panel's track picker and dialogs, and
 * the watch. The track adapter is also exercised on its own. Each test acts with clicks, touches,
 * fake drags and menu items, and then checks both the views and the alarm rows read back through
 * the content resolver. The helpers share `home` and `resolver`, so startAlarmList (or a test's
 * own setup) must run first. After each action the code calls Screens.settle() before it reads any
 * state.
 */
package com.dravitro.smartalarm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.app.AlarmDisableService;
import com.dravitro.smartalarm.app.AlarmEnableService;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.c.ClockStyle;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackBundleTable;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.widget.scrolltimepicker.ScrollTimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The alarm screens as a user runs them from HomeActivity: the alarm pages with their time picker,
 * the sleep modes, the settings panel with what it opens, and the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
    /**
     * Set by startAlarmList, or directly in a test. Every helper that reads the screen or the
     * provider uses these two fields.
     */
    private HomeActivity home;
    private ContentResolver resolver;

    /** The first start shows the tutorial; back from it shows the alarm list, page 0 = alarm 3. */
    private void startAlarmList() throws Exception {
        home = Screens.startHome().get();
        resolver = home.getContentResolver();
        home.onBackPressed();
        Screens.settle();
    }

    /**
     * Called again for every check instead of being kept in a variable, so each assertion loads
     * the alarm as it stands after the latest action.
     */
    private Alarm alarm(long id) {
        return AlarmContract.loadAlarm(resolver, id);
    }

    /**
     * The tag of the fragment that fills content_frame. Tests compare it with names such as
     * "alarm", "watch" or "alarm_custom_sleep_mode". It throws if the frame holds no fragment.
     */
    private String screen() {
        return home.getFragmentManager().findFragmentById(R.id.content_frame).getTag();
    }

    /**
     * A ViewPager also keeps neighbouring pages as children, so the page on screen is the tagged
     * child whose left edge equals the pager's scroll offset. For example, after one swipe on a
     * 480 px pager, the second page has left 480 and scrollX is 480. It returns null while a
     * scroll is between pages, and callers then throw.
     */
    private View page() {
        ViewPager pager = (ViewPager) home.findViewById(R.id.alarm_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getTag() != null && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    /**
     * Counts the rows at the uri. For a single record's uri this is 1 while the row exists and 0
     * once it is deleted.
     */
    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * findViewById returns the first match in the activity, so the id must belong to only one view
     * on screen at that moment.
     */
    private void tap(int id) throws Exception {
        home.findViewById(id).performClick();
        Screens.settle();
    }

    /** The host draws frames while time passes, which runs the scrollers. */
    private void frames() throws Exception {
        // The draw target is a 480x800 bitmap. Ten rounds of 50 ms give 500 ms of looper time.
        // Drawing the decor view after each step calls computeScroll on the views, which is what
        // moves the wheels and pagers forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            home.getWindow().getDecorView().draw(canvas);
        }
        Screens.settle();
    }

    /** A finger on a wheel (160 px, value in the middle): down at y, moved slowly by dy, up. */
    private void touchWheel(int wheelId, float y, int dy) throws Exception {
        View wheel = page().findViewById(wheelId);
        long t = SystemClock.uptimeMillis();
        // One move event is sent per 10 px. For example, dy 100 gives 10 moves ending at y+100.
        // With dy 0 there are no moves, so the down and up fall at the same y and act as a tap.
        // When dy is not a multiple of 10, the rest is covered only by the up event.
        int steps = Math.abs(dy) / 10;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Moves come 500 ms apart, so the finger's speed stays far too low for the release to
            // fling the wheel past the dragged distance.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 10,
                    y + Integer.signum(dy) * 10 * i, 0));
        }
        // The up event comes 10 ms after the last move (or after the down, for a tap) and lands on
        // y+dy.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 500 * steps, MotionEvent.ACTION_UP, 10, y + dy, 0));
        frames();
    }

    /**
     * A drag to the left by 60% of the width always leads to the next page, never the previous
     * one. endFakeDrag lets the pager settle there, and frames() runs that scroll to its end.
     */
    private void swipe(int pagerId) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(pagerId);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        frames();
    }

    /**
     * setSelection scrolls the row into view so it has a child view. The child index is the
     * position minus the first visible position.
     */
    private void pickRow(ListView list, int position) throws Exception {
        list.setSelection(position);
        Screens.settle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        Screens.settle();
    }

    /** Runs the service the screen started the way Android does, from the started intent. */
    private void runStartedService(Class<? extends android.app.Service> service) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        Screens.settle();
    }

    /**
     * Inserts one bundle and its tracks, all marked DOWNLOADED by ordinal, with the product id
     * equal to the title. The bundle id comes from the last path segment of the inserted uri. Each
     * track gets the source path /sdcard/<name>.mp3. It returns the uri of the last track, or null
     * when no names are given.
     */
    private Uri insertDownloadedBundle(String title, int sortOrder, String... tracks) {
        ContentValues bundle = new ContentValues();
        bundle.put("product_id", title);
        bundle.put("title", title);
        bundle.put("sort_order", sortOrder);
        bundle.put("music_tracks_state", DownloadState.DOWNLOADED.ordinal());
        long bundleId = Long.parseLong(resolver.insert(MusicBundleContract.CONTENT_URI, bundle).getLastPathSegment());
        Uri last = null;
        for (String track : tracks) {
            ContentValues row = new ContentValues();
            row.put("music_bundle_id", bundleId);
            row.put("product_id", track);
            row.put("title", track);
            row.put("source_state", DownloadState.DOWNLOADED.ordinal());
            row.put("source_path", "/sdcard/" + track + ".mp3");
            last = resolver.insert(MusicTrackTable.contentUri, row);
        }
        return last;
    }

    @Test
    public void scrollingAPagesTimePickerStoresThatAlarmsTime() throws Exception {
        startAlarmList();
        // A fresh alarm 3 shows the full sleep mode with its time picker, not the no-alarm view.
        assertEquals(home.getString(R.string.sleep_mode_full), text(page(), R.id.sleep_mode));
        assertEquals(View.VISIBLE, page().findViewById(R.id.alarm_set_time).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.no_alarm).getVisibility());

        touchWheel(R.id.alarm_set_time_hours, 60, 100); // a drag down brings the hour above in
        touchWheel(R.id.alarm_set_time_minutes, 140, 0); // a tap below steps to the next minute
        touchWheel(R.id.alarm_set_time_minutes, 80, 0); // a tap on the value itself does nothing
        // The time is stored as soon as each wheel changes, without any accept step.
        assertEquals("5:1", alarm(3).hour + ":" + alarm(3).minutes);
        ScrollTimePickerView picker = (ScrollTimePickerView) page().findViewById(R.id.alarm_set_time);
        assertEquals("5:1", picker.getCurrentHour() + ":" + picker.getCurrentMinute());

        // The next page belongs to alarm 2, and its picker stores only into that alarm.
        swipe(R.id.alarm_pager);
        touchWheel(R.id.alarm_set_time_hours, 20, 0); // a tap above steps back one hour
        assertEquals("6:0", alarm(2).hour + ":" + alarm(2).minutes);
        assertEquals("5:1", alarm(3).hour + ":" + alarm(3).minutes);
        // Alarm 1 was never shown, so it keeps hour 8.
        assertEquals(8, alarm(1).hour);
    }

    @Test
    public void sleepModeListStoresAPresetAndCustomOpensTheEditorWhoseRowsStoreTheMode() throws Exception {
        startAlarmList();
        page().findViewById(R.id.sleep_mode).performClick();
        Screens.settle();
        assertEquals("alarm_sleep_mode", screen());
        ListView modes = (ListView) home.findViewById(android.R.id.list);
        // The list rows follow SleepModeType's ordinal order, so the checked position equals the
        // stored type's ordinal.
        assertEquals(SleepModeType.FULL.ordinal(), modes.getCheckedItemPosition());

        pickRow(modes, SleepModeType.CUSTOM.ordinal());
        assertEquals("alarm_custom_sleep_mode", screen());
        // Picking the custom row already stores CUSTOM, shown as type, phase, noise and alarm
        // mode.
        assertEquals("CUSTOM true false SET_TIME", mode(3));
        tap(R.id.custom_sleep_mode_noise);
        tap(R.id.alarm_mode_no_alarm);
        assertEquals("CUSTOM true true NO_ALARM", mode(3));
        // Neither phase nor noise cannot go with no alarm: the editor switches to the set time.
        tap(R.id.custom_sleep_mode_phase);
        tap(R.id.custom_sleep_mode_noise);
        assertEquals("CUSTOM false false SET_TIME", mode(3));
        // The set-time row is checked, and no-alarm is disabled while both switches are off.
        assertTrue(((Checkable) home.findViewById(R.id.alarm_mode_set_time_icon)).isChecked());
        assertFalse(home.findViewById(R.id.alarm_mode_no_alarm).isEnabled());
        // Noise back on allows no-alarm again, and accept then returns to the alarm page.
        tap(R.id.custom_sleep_mode_noise);
        tap(R.id.alarm_mode_no_alarm);
        shadowOf(home).clickMenuItem(R.id.action_accept);
        Screens.settle();
        assertEquals("alarm", screen());
        assertEquals(home.getString(R.string.sleep_mode_custom), text(page(), R.id.sleep_mode));
        // With no alarm, the page shows the no_alarm view in place of the picker content.
        assertEquals(View.VISIBLE, page().findViewById(R.id.no_alarm).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.alarm_content).getVisibility());

        page().findViewById(R.id.sleep_mode).performClick();
        Screens.settle();
        modes = (ListView) home.findViewById(android.R.id.list);
        // Reopening the list checks CUSTOM again.
        assertEquals(SleepModeType.CUSTOM.ordinal(), modes.getCheckedItemPosition());
        pickRow(modes, SleepModeType.FULL.ordinal());
        assertEquals("alarm", screen());
        // Picking FULL turns phase and noise on and sets BEST_PHASE.
        assertEquals("FULL true true BEST_PHASE", mode(3));
        assertEquals("FULL true true BEST_PHASE", mode(2)); // the other alarm keeps its row
        assertEquals(View.VISIBLE, page().findViewById(R.id.alarm_content).getVisibility());

        // Up or back from the editor leads to a list that works on the alarm as the editor left it.
        page().findViewById(R.id.sleep_mode).performClick();
        Screens.settle();
        pickRow((ListView) home.findViewById(android.R.id.list), SleepModeType.CUSTOM.ordinal());
        // Up from the editor returns to the list with CUSTOM still checked.
        shadowOf(home).clickMenuItem(android.R.id.home);
        Screens.settle();
        modes = (ListView) home.findViewById(android.R.id.list);
        assertEquals(SleepModeType.CUSTOM.ordinal(), modes.getCheckedItemPosition());
        pickRow(modes, SleepModeType.CUSTOM.ordinal());
        tap(R.id.custom_sleep_mode_noise);
        assertEquals("CUSTOM true true SET_TIME", mode(3));
        home.onBackPressed();
        Screens.settle();
        modes = (ListView) home.findViewById(android.R.id.list);
        assertEquals(SleepModeType.CUSTOM.ordinal(), modes.getCheckedItemPosition());
        pickRow(modes, SleepModeType.CUSTOM.ordinal());
        // The editor opens again showing the stored noise switch.
        assertTrue(((Checkable) home.findViewById(R.id.custom_sleep_mode_noise_switch)).isChecked());
        assertEquals("CUSTOM true true SET_TIME", mode(3));
        shadowOf(home).clickMenuItem(android.R.id.home);
        Screens.settle();
        pickRow((ListView) home.findViewById(android.R.id.list), SleepModeType.FULL.ordinal());
        // Leaving through FULL overwrites the custom values.
        assertEquals("FULL true true BEST_PHASE", mode(3));
        assertEquals(home.getString(R.string.sleep_mode_full), text(page(), R.id.sleep_mode));
    }

    @Test
    public void sidePanelOpensTheTrackPickerAndTheVolumeAndDurationDialogsThatStoreTheirValues() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every media source reports a 60000 ms length. Each created player is collected, so the
        // last one in the list is the one the screen made most recently.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startAlarmList();
        // One downloaded bundle with two tracks. Storm's uri is kept to compare with the id the
        // alarm stores.
        Uri storm = insertDownloadedBundle("Rain", 1, "Drizzle", "Storm");
        // The panel works on the alarm of the page shown, which here is alarm 2.
        swipe(R.id.alarm_pager);
        shadowOf(home).clickMenuItem(R.id.action_alarm_wake_up_chill_out);
        frames();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_root)).isDrawerOpen(Gravity.RIGHT));
        assertEquals(home.getString(R.string.silent), shown(R.id.alarm_chillout_music_track_value));
        tap(R.id.alarm_chillout_music_track);
        assertEquals("alarm_music_track_internal", screen());
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // Nine rows, with the Rain header at 6 and its two tracks after it. Storm is last at 8
        // because tracks sort by title.
        assertEquals(9, list.getCount());
        assertEquals(home.getString(R.string.silent),
                text(list.getAdapter().getView(1, null, list), android.R.id.text1));
        assertEquals("Rain", text(list.getAdapter().getView(6, null, list), android.R.id.text1));
        list.setSelection(8);
        Screens.settle();
        View row = list.getChildAt(8 - list.getFirstVisiblePosition());
        list.performItemClick(row, 8, list.getAdapter().getItemId(8));
        // After the first click, the newest player copies a device's reaction to calls made in a
        // wrong state. The second click on the same row, made while it prepares, must still leave
        // a playing preview.
        shadowOf(players.get(players.size() - 1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        list.performItemClick(row, 8, list.getAdapter().getItemId(8)); // again while it prepares
        Screens.settle();
        row = list.getChildAt(8 - list.getFirstVisiblePosition());
        assertEquals("Storm", text(row, android.R.id.text1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.music_track_pause).getVisibility()); // the preview plays
        // The pick is stored at once for alarm 2. The uri is the file uri of the track's source
        // path.
        assertEquals(ContentUris.parseId(storm), alarm(2).chillOut.musicTrackId);
        assertEquals("file:///sdcard/Storm.mp3", String.valueOf(alarm(2).chillOut.musicTrackUri));

        // The swipe brings the pager back to alarm 2 before the panel's values are read.
        home.onBackPressed();
        Screens.settle();
        swipe(R.id.alarm_pager);
        assertEquals("Storm", shown(R.id.alarm_chillout_music_track_value));
        tap(R.id.alarm_chillout_duration);
        AlertDialog durations = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, durations.getListView().getCheckedItemPosition()); // 10 minutes
        // Picking the checked duration again leaves the dialog open.
        durations.getListView().performItemClick(null, 1, 1);
        Screens.settle();
        assertTrue(durations.isShowing()); // the same duration again writes nothing
        // Position 4 stores 30 minutes and closes the dialog.
        durations.getListView().performItemClick(null, 4, 4);
        Screens.settle();
        assertFalse(durations.isShowing());
        assertEquals(30, alarm(2).chillOut.duration);

        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // Kept so the test can check that the dialog gives the stream volume back when it closes.
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        tap(R.id.alarm_chillout_volume);
        AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) volume.findViewById(R.id.seek_bar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        // A volume key inside the dialog moves the bar and the music stream by one step, and it
        // starts the sample.
        volume.getWindow().getDecorView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, bar.getProgress());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(players.get(players.size() - 1).isPlaying()); // the sample
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(1, alarm(2).chillOut.volume);
        // OK stores the new volume on the alarm but sets the stream back to its earlier level.
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The percentage is 100/max in integer division. For example, a max of 15 shows 6%.
        assertEquals("30 min " + (100 / bar.getMax()) + "%",
                shown(R.id.alarm_chillout_duration_value) + " " + shown(R.id.alarm_chillout_volume_value));
        // OK with no net change, and back, write nothing but still stop the sample and give the volume back
        for (int[] keys : new int[][] {{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}, {KeyEvent.KEYCODE_VOLUME_UP}}) {
            tap(R.id.alarm_chillout_volume);
            volume = (AlertDialog) ShadowDialog.getLatestDialog();
            for (int key : keys) {
                volume.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            }
            assertTrue(players.get(players.size() - 1).isPlaying());
            if (keys.length == 2) {
                volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                volume.onBackPressed();
            }
            Screens.settle();
            assertFalse(players.get(players.size() - 1).isPlaying());
            assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(1, alarm(2).chillOut.volume);
        }

        // Row 1 is silent, which clears both the id (0) and the uri (null) for alarm 2 only.
        tap(R.id.alarm_chillout_music_track);
        pickRow((ListView) home.findViewById(android.R.id.list), 1);
        assertEquals(0, alarm(2).chillOut.musicTrackId);
        assertNull(alarm(2).chillOut.musicTrackUri);
        assertEquals(0, alarm(3).chillOut.musicTrackId);
    }

    @Test
    public void startShowsTheWatchWhoseSwipeStoresTheClockAndStopEndsTheNight() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // one clock, as on a phone
        home = Screens.startHome().get();
        resolver = home.getContentResolver();
        home.onBackPressed();
        // Fragment transactions run without settling, so the alarm list is on screen but its
        // alarms have not loaded yet.
        home.getFragmentManager().executePendingTransactions();
        tap(R.id.action_start); // before the alarms have loaded: nothing to start yet
        swipe(R.id.alarm_pager);
        tap(R.id.action_start);
        // Only the enable service run from the started intent sets alarm 2 to ENABLED with a sleep
        // record. Alarm 3 stays NONE.
        runStartedService(AlarmEnableService.class);
        Alarm started = alarm(2);
        assertEquals(AlarmStatus.ENABLED, started.state);
        assertEquals(AlarmStatus.NONE, alarm(3).state);
        Uri record = SleepRecordTable.uriForId(started.sleepRecordId);
        assertEquals(1, count(record));
        assertEquals("watch", screen());
        // The watch screen shows the started alarm's sleep mode.
        assertEquals(home.getString(R.string.sleep_mode_full), shown(R.id.sleep_mode));

        // Swiping the watch pager stores the clock style on the running alarm.
        swipe(R.id.watch_pager);
        assertEquals(ClockStyle.DIGITAL, alarm(2).currentWatch);
        assertTrue(shown(R.id.digital_clock).contains("7:00"));

        // Stopped within five minutes of the start, the night is not kept.
        tap(R.id.action_stop);
        // Disabling resets the state, clears the record id to 0 and deletes the record row.
        runStartedService(AlarmDisableService.class);
        assertEquals(AlarmStatus.NONE, alarm(2).state);
        assertEquals(0, alarm(2).sleepRecordId);
        assertEquals(0, count(record));
        assertEquals("alarm", screen());
    }

    @Test
    public void customModeAllowsBestPhaseOnlyWithPhaseTracking() throws Exception {
        startAlarmList();
        page().findViewById(R.id.sleep_mode).performClick();
        Screens.settle();
        pickRow((ListView) home.findViewById(android.R.id.list), SleepModeType.CUSTOM.ordinal());
        tap(R.id.alarm_mode_best_phase);
        // Best phase is accepted while phase is on.
        assertEquals("CUSTOM true false BEST_PHASE", mode(3));
        tap(R.id.custom_sleep_mode_phase);
        // Turning phase off falls back to SET_TIME and disables the best phase row.
        assertEquals("CUSTOM false false SET_TIME", mode(3));
        View bestPhase = home.findViewById(R.id.alarm_mode_best_phase);
        assertFalse(bestPhase.isEnabled());
        long t = SystemClock.uptimeMillis(); // a finger on the disabled row changes nothing
        bestPhase.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bestPhase.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.settle();
        assertEquals("CUSTOM false false SET_TIME", mode(3));
    }

    @Test
    public void timePickerCountsHours0To23Or1To12WithTheRightPeriodAcrossNoonAndMidnight() throws Exception {
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // The 24-hour setting is made before the screen starts, so the first binding already uses
        // it.
        Settings.System.putString(settings, Settings.System.TIME_12_24, "24");
        startAlarmList();
        ContentValues midnight = new ContentValues();
        midnight.put("hour", 0);
        // Hour 0 is written straight through the provider. Settling lets the page show the new
        // value.
        resolver.update(AlarmContract.getAlarmUri(3), midnight, null, null);
        Screens.settle();
        // In 24-hour mode the AM label is hidden.
        assertEquals(View.GONE, page().findViewById(R.id.alarm_set_time_am).getVisibility());
        // A tap above steps back from 0, wrapping to 23 rather than 24.
        touchWheel(R.id.alarm_set_time_hours, 20, 0);
        assertEquals(23, alarm(3).hour); // not 24

        // Switching to 12 hours while the screen is open shows 23 as PM.
        Settings.System.putString(settings, Settings.System.TIME_12_24, "12");
        Screens.settle();
        assertEquals("PM", period());
        // A step down from 11 PM gives 12 AM, which is stored as hour 0.
        touchWheel(R.id.alarm_set_time_hours, 140, 0); // 11 PM, then 12 AM
        assertEquals(0, alarm(3).hour);
        assertEquals("AM", period());
        touchWheel(R.id.alarm_set_time_hours, 20, 0); // and back to 11 PM
        assertEquals(23, alarm(3).hour);
        // Hour 11 shows as 11 AM, and the next step crosses noon to hour 12, which shows PM.
        ContentValues eleven = new ContentValues();
        eleven.put("hour", 11);
        resolver.update(AlarmContract.getAlarmUri(3), eleven, null, null);
        Screens.settle();
        touchWheel(R.id.alarm_set_time_hours, 140, 0); // 11 AM, then 12 PM
        assertEquals(12, alarm(3).hour);
        assertEquals("PM", period());
    }

    @Test
    public void trackPickerRowsPutEachBundleHeaderRightBeforeItsTracks() {
        // The adapter is built without an activity, on the application context.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Sea is inserted before Rain but has the higher sort order. The row order must therefore
        // follow sort_order and not the order of insertion.
        insertDownloadedBundle("Sea", 2, "Waves");
        insertDownloadedBundle("Rain", 1, "Drizzle", "Storm");
        AlarmMusicTrackAdapter adapter = new AlarmMusicTrackAdapter(context, new MusicTrackPickerAdapter(context), 0);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // Rows are sorted preloaded tracks first, then by bundle sort order, then by track title.
        adapter.updateCursor(resolver.query(MusicTrackBundleTable.uriForState(DownloadState.DOWNLOADED),
                MusicTrackBundleTable.projection, null, null,
                "music_track.preloaded DESC, music_bundle.sort_order ASC, music_track.title ASC"));
        assertEquals(adapter.getCount(), list.getCount()); // the list heard of the rows with their headers
        List<String> rows = new ArrayList<String>();
        // Row 0 is skipped, and headers are marked with "#". The listener passed in accepts every
        // player error.
        for (int i = 1; i < adapter.getCount(); i++) {
            // a tap on a row selects the track the row shows; a header row selects none
            MusicTrack track = adapter.selectTrackAt(i, (player, what, extra) -> true);
            String shown = text(adapter.getView(i, null, null), android.R.id.text1);
            rows.add(track == null ? "#" + shown : shown);
            assertTrue(track == null || track.getTitle(context).equals(shown));
        }
        assertEquals("#" + context.getString(R.string.built_in_tracks), rows.get(0));
        // From the fifth row on: Rain (sort 1) before Sea (sort 2), each header right before its
        // tracks, with tracks sorted by title.
        assertEquals("[#Rain, Drizzle, Storm, #Sea, Waves]", rows.subList(4, rows.size()).toString());
    }

    /** The enabled one of the AM and PM labels shown beside the picker. */
    private String period() {
        View am = page().findViewById(R.id.alarm_set_time_am);
        View pm = page().findViewById(R.id.alarm_set_time_pm);
        // Exactly one of the two labels may be enabled at a time.
        assertTrue(am.isEnabled() != pm.isEnabled());
        return ((TextView) (am.isEnabled() ? am : pm)).getText().toString();
    }

    /**
     * Formats the stored sleep mode as type, phase, noise and alarm mode, separated by spaces,
     * such as "CUSTOM true false SET_TIME".
     */
    private String mode(long id) {
        Alarm alarm = alarm(id);
        return alarm.sleepMode.type + " " + alarm.sleepMode.phase + " " + alarm.sleepMode.noise + " "
                + alarm.sleepMode.alarmMode;
    }
}
