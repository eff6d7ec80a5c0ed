/*
 * Drives alarms through whole nights under Robolectric: each test edits seeded alarm rows through
 * the content provider, runs the app's services and receivers directly, and checks the provider
 * rows, the AlarmManager schedule, notifications, media players and the services started or
 * stopped. The helpers share Robolectric's queues of started and stopped services, and every drain
 * empties them, so a test drains before the step whose starts it wants to read and each check sees
 * only what happened since the last drain. Time moves only through the host clock and the paused
 * main looper: fire() jumps the clock to the next scheduled trigger, later() idles the looper
 * forward, and idle() runs what is already posted. IntentServices are never started for real;
 * handle() calls their onHandleIntent on the test thread, so their work is done before the next
 * line runs.
 */
package com.dravitro.smartalarm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dravitro.smartalarm.c.AlarmMode;
import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.c.ClockStyle;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.ui.AlertActivity;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.ui.fragment.AlarmAlertFragment;
import com.dravitro.smartalarm.ui.fragment.SleepRecordFragment;
import com.dravitro.smartalarm.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Supplier;

/**
 * An alarm's nights run as Android runs them. The app's code reads the host's clock (instrumented
 * packages), so a night passes when the test moves that clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dravitro.smartalarm.app", "com.dravitro.smartalarm.util"})
public class AlarmLifecycleTest {
    // The Robolectric application; its content resolver reaches the app's provider, whose existing
    // alarm rows the tests overwrite through own() rather than insert.
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    // Two tracks looked up by product id before each test; their ids and playback URIs are written
    // into alarm rows and compared with what the players load.
    private MusicTrack birds, sea;

    // Host-clock millis for a day, hour and minute of one fixed month in the default time zone;
    // at(16, 8, 0) is the 08:00 that follows the 22:30 evening of at(15, 22, 30).
    private static long at(int day, int hour, int minute) {
        return new GregorianCalendar(2024, 0, day, hour, minute).getTimeInMillis();
    }

    @Before
    public void evening() {
        // Every test starts at 22:30, so enabling stamps dateStarted with this time and an 08:00
        // alarm falls on the next morning.
        SystemClock.setCurrentTimeMillis(at(15, 22, 30));
        // the host's media: every source plays; raw sounds are told apart by their offset
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A raw resource reaches the player as a file descriptor into the package, so its key is
        // built from the start offset with the same "raw@" prefix that raw() uses, making the two
        // DataSource values compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        birds = MusicTrackTable.getTrackByProductId(cr, "music_morning_birds");
        sea = MusicTrackTable.getTrackByProductId(cr, "music_calm_sea");
    }

    // Turns key/value pairs into ContentValues with every value stored as its string form, so an
    // ordinal 3 becomes "3", a Uri its toString() and a File its path; keys must be Strings and
    // every key needs a value after it.
    private static ContentValues values(Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) values.put((String) columns[i], String.valueOf(columns[i + 1]));
        return values;
    }

    // Updates columns of an existing alarm row, inserting nothing, and reloads it, so the returned
    // Alarm carries what the provider stored rather than what was passed in.
    private Alarm own(long id, Object... columns) {
        cr.update(AlarmContract.getAlarmUri(id), values(columns), null, null);
        return load(id);
    }

    /** Alarm 1 (08:00): the full mode with the user's wake-up and chill-out tracks. */
    private Alarm fullAlarm() {
        return own(1, "wake_up_music_track_id", birds.id, "wake_up_music_track_uri", birds.getPlaybackUri(app),
                "wake_up_volume", 5, "chill_out_music_track_id", sea.id,
                "chill_out_music_track_uri", sea.getPlaybackUri(app), "chill_out_volume", 4, "chill_out_duration", 15);
    }

    /** Alarm 2 (07:00): a custom mode that only tracks the sleep phases. */
    private Alarm trackingOnly() {
        return own(2, "sleep_mode_type", SleepModeType.CUSTOM.ordinal(), "sleep_mode_phase", 1,
                "sleep_mode_noise", 0, "sleep_mode_alarm_mode", AlarmMode.NO_ALARM.ordinal());
    }

    private Alarm load(long id) {
        return AlarmContract.loadAlarm(cr, id);
    }

    // Returns null when the record row no longer exists, which is how the tests see a discarded
    // night.
    private SleepRecord record(long id) {
        try (Cursor c = cr.query(SleepRecordTable.uriForId(id), SleepRecordTable.projection, null, null, null)) {
            return c.moveToFirst() ? new SleepRecord(c) : null;
        }
    }

    // Runs every task already posted to the main looper without moving the clock; receivers of
    // sent broadcasts and click handlers run here.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Moves the paused main looper and the host clock forward together, running each delayed task
    // as its time comes, so timeouts posted by the services fire in order.
    private static void later(long minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    // The tests read the alarm's notification under id 101; it is null once the app has cancelled
    // it.
    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
    }

    /** Drains the services started, or stopped, so far. */
    private List<Intent> started() {
        // Each call empties Robolectric's queue, so a later call returns only services started
        // after this one.
        return drain(() -> shadowOf(app).getNextStartedService());
    }

    private String stopped() {
        // Stopped services in the same compact form that names() builds, e.g.
        // "[ChillOutMusicService]".
        return names(drain(() -> shadowOf(app).getNextStoppedService()));
    }

    private static List<Intent> drain(Supplier<Intent> next) {
        List<Intent> intents = new ArrayList<>();
        // Pulls until the supplier returns null, the shadow's sign of an empty queue.
        for (Intent i; (i = next.get()) != null; ) intents.add(i);
        return intents;
    }

    // Renders intents as the simple class name plus the action's last dotted segment, joined by
    // List.toString into "[a, b]"; intents without an action keep just the class name.
    private static String names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i : intents) {
            String name = i.getComponent().getClassName(), action = i.getAction();
            // The substring keeps the last dot, and turning it into a space gives e.g.
            // "RecordService START_PHASE" for an action ending in ".START_PHASE".
            names.add(name.substring(name.lastIndexOf('.') + 1)
                    + (action == null ? "" : action.substring(action.lastIndexOf('.')).replace('.', ' ')));
        }
        return names.toString();
    }

    // Drains every started service and returns the first of the given class; the other intents in
    // that drain are dropped, and a missing start fails the test.
    private Intent take(Class<?> cls) {
        for (Intent i : started()) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(cls + " not started");
    }

    /** Runs an IntentService on the intent it was started with. */
    private void handle(Intent intent) throws Exception {
        // onHandleIntent is protected and looked up with getDeclaredMethod on the concrete class,
        // so it must be declared there and not only inherited.
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Method onHandleIntent = cls.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        // The service is created but never sent a start command, so no worker thread runs; the
        // intent is handled on the test thread before this returns.
        onHandleIntent.invoke(Robolectric.buildService(cls, intent).create().get(), intent);
    }

    private static <T extends Service> T start(Class<T> cls, Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1,
        // returning the instance so the test can read fields such as mediaPlayer or its foreground
        // notification.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Sends the PendingIntent to its manifest receiver and runs the service the receiver starts. */
    private void send(PendingIntent pendingIntent, Class<?> service) throws Exception {
        // The first idle lets the manifest receiver run and start the service; the second runs
        // whatever that service posted to the main looper.
        pendingIntent.send();
        idle();
        handle(take(service));
        idle();
    }

    private void enable(Alarm alarm) throws Exception {
        // The drain afterwards drops what enabling started, so later steps read only their own
        // starts.
        handle(AlarmEnableService.newIntent(app, alarm));
        started();
    }

    /** The wake-up time comes and AlarmManager fires what was scheduled. */
    private void fire() throws Exception {
        // getNextScheduledAlarm removes the entry from the shadow's list, unlike
        // peekNextScheduledAlarm; setting the clock to its trigger time makes the app see the
        // wake-up time as now.
        ShadowAlarmManager.ScheduledAlarm wakeUp = alarmManager().getNextScheduledAlarm();
        SystemClock.setCurrentTimeMillis(wakeUp.triggerAtTime);
        send(wakeUp.operation, AlertService.class);
    }

    /** Opens what the alarm notification's full-screen intent starts (the stops so far are drained). */
    private AlertActivity alertScreen() {
        // Draining the stops first means a later stopped() in the test reports only what the
        // alert's own handling ended.
        stopped();
        // The saved intent of the full-screen PendingIntent launches the activity with the extras
        // the notification carries.
        return Robolectric.buildActivity(AlertActivity.class,
                shadowOf(notification().fullScreenIntent).getSavedIntent()).setup().get();
    }

    private DataSource raw(int id) throws IOException {
        // The descriptor's start offset is the value the transform in evening() puts in the key,
        // so this builds the DataSource a player gets for that raw sound.
        try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(id)) {
            return DataSource.toDataSource("raw@" + fd.getStartOffset());
        }
    }

    private int volume(int stream) {
        return app.getSystemService(AudioManager.class).getStreamVolume(stream);
    }

    // Enables both seeded alarms through the service and checks the rows, the single AlarmManager
    // entry and the services each mode starts.
    @Test
    public void enableStartsTheNightAsItsModeSays() throws Exception {
        // handle() is used instead of enable() so that the started services stay queued for the
        // check further down.
        handle(AlarmEnableService.newIntent(app, fullAlarm()));
        handle(AlarmEnableService.newIntent(app, trackingOnly()));

        for (long id = 1; id <= 2; id++) {
            Alarm alarm = load(id);
            assertEquals(AlarmStatus.ENABLED, alarm.state);
            // Both alarms are stamped with the 22:30 clock, and each one's new sleep record points
            // back to its alarm.
            assertEquals(at(15, 22, 30), alarm.dateStarted.toMillis(false));
            assertEquals(id, record(alarm.sleepRecordId).alarmId);
        }
        // only the mode with an alarm wakes: alarm 1 at 08:00 the next morning
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmManager().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(at(16, 8, 0), scheduled.get(0).triggerAtTime);
        // The scheduled PendingIntent's saved intent targets AlertReceiver and carries alarm 1.
        Intent alert = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlertReceiver.class.getName(), alert.getComponent().getClassName());
        assertEquals(1, AlertReceiver.getAlarm(alert).id);

        List<Intent> started = started();
        assertEquals("[ChillOutMusicService, RecordService START_PHASE, RecordService START_ALL]", names(started));
        // The two services take the alarm under different extra keys.
        assertEquals(1, started.get(0).<Alarm>getParcelableExtra("action.extra.ALARM").id);
        assertEquals(2, started.get(2).<Alarm>getParcelableExtra("intent.extra.ALARM").id);
    }

    // Enables alarm 1, fires it at 08:00 and follows the alert into the player, the notification
    // and the alert activity.
    @Test
    public void fireEndsTheNightRingsTheTrackAndOpensTheAlertScreen() throws Exception {
        enable(fullAlarm());
        fire();

        Alarm fired = load(1);
        assertEquals(AlarmStatus.FIRED, fired.state);
        // Firing closes the night's record at the trigger time.
        assertEquals(at(16, 8, 0), record(fired.sleepRecordId).endDate.toMillis(false));
        List<Intent> started = started();
        // Recording stops, wake-up music starts and the chill-out music still running from the
        // evening is stopped.
        assertEquals("[RecordService STOP, WakeUpMusicService WAKE_UP]", names(started));
        assertEquals("[ChillOutMusicService]", stopped());

        // The WAKE_UP intent is started by hand so its MediaPlayer can be inspected: birds' URI,
        // looping, the alarm stream and the stored wake_up_volume of 5 must all be applied.
        MediaPlayer player = start(WakeUpMusicService.class, started.get(1)).mediaPlayer;
        assertEquals(DataSource.toDataSource(app, birds.getPlaybackUri(app)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        assertEquals(5, volume(AudioManager.STREAM_ALARM));

        Notification notification = notification();
        assertTrue(shadowOf(notification).isOngoing());
        assertTrue(shadowOf(notification).getContentText().toString().contains("8:00"));
        // With no snooze preference the first action reads 10 minutes; the snooze test sets 5 and
        // sees its own number.
        assertEquals("Snooze 10 min", notification.actions[0].title.toString());
        assertEquals("Stop", notification.actions[1].title.toString());
        AlertActivity screen = alertScreen();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof AlarmAlertFragment);
        assertNotNull(screen.findViewById(R.id.analog_clock));
        assertTrue(screen.findViewById(R.id.action_stop).isShown());
        assertTrue(screen.findViewById(R.id.action_snooze).isShown());
    }

    // Sets a digital clock style on alarm 1, fires it, and presses Stop on the alert screen.
    @Test
    public void stopOnTheAlertScreenDismissesTheAlarmAndClosesTheScreen() throws Exception {
        fullAlarm();
        // own() overwrites only the named column, so the row keeps the full mode written by
        // fullAlarm() just before.
        enable(own(1, "current_watch", ClockStyle.DIGITAL.ordinal()));
        fire();
        AlertActivity screen = alertScreen();
        assertNotNull(screen.findViewById(R.id.digital_clock));

        // The click posts to the main looper; idling starts the dismiss service, which is then run
        // and idled again.
        screen.findViewById(R.id.action_stop).performClick();
        idle();
        handle(take(AlertDismissService.class));
        idle();
        // After the dismissal a night from 22:30 to 08:00 ends SHARED, the notification is gone,
        // the wake-up music stops and the screen finishes.
        assertEquals(AlarmStatus.SHARED, load(1).state);
        assertNull(notification());
        assertEquals("[WakeUpMusicService WAKE_UP]", stopped());
        assertTrue(screen.isFinishing());
    }

    // Sets a 5-minute snooze, snoozes the alert, lets it ring again and then cancels the snooze
    // from the notification.
    @Test
    public void snoozeRingsAgainAfterTheSetMinutesAndItsStopCancelsTheSnooze() throws Exception {
        // The preference holds its minutes as a string; commit() writes it before the alarm is
        // enabled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_snooze_duration", "5").commit();
        enable(fullAlarm());
        fire();
        long night = load(1).sleepRecordId;
        AlertActivity screen = alertScreen();
        assertEquals("Snooze 5 min", notification().actions[0].title.toString());

        send(notification().actions[0].actionIntent, AlertSnoozeService.class);
        Alarm snoozed = load(1);
        assertEquals(AlarmStatus.SNOOZED, snoozed.state);
        // 08:00 plus the 5 minutes gives 08:05 for both the snooze stamp and the new trigger.
        assertEquals(at(16, 8, 5), snoozed.dateSnoozed.toMillis(false));
        // peek leaves the entry in place so that the next fire() can take it.
        assertEquals(at(16, 8, 5), alarmManager().peekNextScheduledAlarm().triggerAtTime);
        assertTrue(shadowOf(notification()).getContentText().toString().contains("8:05"));
        assertEquals("[WakeUpMusicService WAKE_UP]", stopped());
        assertTrue(screen.isFinishing());

        // it rings again at 08:05 and leaves the night as it ended at 08:00
        fire();
        assertEquals(AlarmStatus.FIRED, load(1).state);
        assertEquals(night, load(1).sleepRecordId);
        assertEquals(at(16, 8, 0), record(night).endDate.toMillis(false));

        // After snoozing again, the same first action reaches CancelSnoozeService instead, as the
        // snoozed notification's first action is the cancel.
        send(notification().actions[0].actionIntent, AlertSnoozeService.class);
        stopped();
        send(notification().actions[0].actionIntent, CancelSnoozeService.class);
        Alarm cancelled = load(1);
        assertEquals(AlarmStatus.SHARED, cancelled.state);
        // Cancelling clears dateSnoozed to 0, removes the notification, leaves no trigger
        // scheduled and stops the chill-out music.
        assertEquals(0, cancelled.dateSnoozed.toMillis(false));
        assertNull(notification());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertEquals("[ChillOutMusicService]", stopped());
    }

    // Lets the alert ring ten minutes without an answer and checks that the app silences it.
    @Test
    public void ringingThroughTheWakeUpWindowIsMissed() throws Exception {
        enable(fullAlarm());
        fire();
        WakeUpMusicService music = start(WakeUpMusicService.class, take(WakeUpMusicService.class));
        AlertActivity screen = alertScreen();

        // Ten minutes of looper time reach the app's timeout, which starts AlertKilledService.
        later(10);
        handle(take(AlertKilledService.class));
        idle();
        assertTrue(shadowOf(music).isStoppedBySelf());
        assertEquals(AlarmStatus.SHARED, load(1).state);
        // The notification stays, now with a silenced text that names the 10 minutes.
        assertEquals("Silenced after 10 min", shadowOf(notification()).getContentText().toString());
        assertEquals("[WakeUpMusicService WAKE_UP]", stopped());
        assertTrue(screen.isFinishing());
    }

    // Tracks a night with alarm 2, disables it after six hours and closes the result screen from
    // the home activity.
    @Test
    public void disableFromTheWatchEndsTheTrackedNightWhoseResultScreenClosesIt() throws Exception {
        enable(trackingOnly());
        // Six hours after 22:30 is 04:30, the end date the disable writes into the record.
        later(6 * 60);
        handle(AlarmDisableService.newIntent(app, load(2)));
        Alarm shared = load(2);
        assertEquals(AlarmStatus.SHARED, shared.state);
        assertEquals(at(16, 4, 30), record(shared.sleepRecordId).endDate.toMillis(false));
        assertEquals("[RecordService STOP]", names(started()));

        HomeActivity home = Screens.startHome().get();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SleepRecordFragment);
        home.findViewById(R.id.action_close).performClick();
        Screens.settle();
        // Closing the sleep-record screen moves the alarm from SHARED to NONE.
        assertEquals(AlarmStatus.NONE, load(2).state);
    }

    // Simulates a reboot and a time change and checks what gets scheduled and recorded afterwards.
    @Test
    public void bootAndTimeChangesScheduleTheFirstEnabledAlarmAgain() throws Exception {
        enable(fullAlarm());
        // the reboot empties AlarmManager
        app.getSystemService(AlarmManager.class).cancel(alarmManager().getNextScheduledAlarm().operation);
        // Idling delivers the broadcast to the manifest receivers, which start a RELOAD of the
        // recording and InitService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<Intent> started = started();
        assertEquals("[RecordService RELOAD, InitService BOOT_COMPLETED]", names(started));
        // Running InitService puts the 08:00 trigger back.
        handle(started.get(1));
        assertEquals(at(16, 8, 0), alarmManager().getNextScheduledAlarm().triggerAtTime);
        // The reloaded recording finds alarm 1 and runs in the foreground under notification 102.
        RecordService recording = start(RecordService.class, started.get(0));
        assertEquals(1, recording.alarm.id);
        assertEquals(102, shadowOf(recording).getLastForegroundNotificationId());

        // the next night only tracks: a time change schedules no wake-up for it
        handle(AlarmDisableService.newIntent(app, load(1)));
        enable(trackingOnly());
        // With only the tracking alarm enabled, InitService finds nothing to wake for after the
        // time change.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        handle(take(InitService.class));
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
    }

    // Starts the chill-out service for alarm 1 and follows it through its 15 minutes.
    @Test
    public void chillOutPlaysItsTrackForItsMinutesThenHandsOverToNoiseRecording() throws Exception {
        ChillOutMusicService service = start(ChillOutMusicService.class,
                ChillOutMusicService.createAlarmIntent(app, fullAlarm()));
        MediaPlayer player = service.mediaPlayer;
        assertEquals(DataSource.toDataSource(app, sea.getPlaybackUri(app)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && player.isLooping());
        // The stored chill_out_volume of 4 is applied to the music stream, and the service runs in
        // the foreground under 103.
        assertEquals(4, volume(AudioManager.STREAM_MUSIC));
        assertEquals(103, shadowOf(service).getLastForegroundNotificationId());
        // Settles before reading the foreground notification, whose text is checked for the
        // track's title.
        Screens.settle();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Calm Sea", shadowOf(notification).getContentText().toString());

        // At 15 minutes, the stored chill_out_duration, the player has been released (state END)
        // and nothing has been started yet.
        later(15);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("[]", names(started()));
        // One more minute starts noise recording, and the service stops itself.
        later(1);
        assertEquals("[RecordService START_NOISE]", names(started()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // Deletes a downloaded bundle whose track two alarms use, then checks the file, the track and
    // bundle rows and both alarm rows.
    @Test
    public void deletingABundleRemovesItsFilesAndMovesItsAlarmsToTheDefaultTrack() throws Exception {
        long bundle = ContentUris.parseId(cr.insert(MusicBundleContract.CONTENT_URI,
                values("product_id", "bundle_rain", "music_tracks_state", DownloadState.DOWNLOADED.ordinal())));
        // The track's file lives in the app's musics folder; values() stores its path as a string.
        File file = FileUtils.getOrCreateFile(app, "musics", "rain.mp3");
        // createNewFile must return true, so the file is made here and did not exist before.
        assertTrue(file.createNewFile());
        long rain = ContentUris.parseId(cr.insert(MusicTrackTable.contentUri, values("music_bundle_id", bundle,
                "product_id", "rain", "source_state", DownloadState.DOWNLOADED.ordinal(),
                "source_name", file.getName(), "source_path", file)));
        // alarm 1 wakes to the bundle's track with no chill-out; alarm 2 chills out to it
        own(1, "wake_up_music_track_id", rain, "wake_up_music_track_uri", Uri.fromFile(file));
        own(2, "wake_up_music_track_id", birds.id, "wake_up_music_track_uri", birds.getPlaybackUri(app),
                "chill_out_music_track_id", rain, "chill_out_music_track_uri", Uri.fromFile(file));

        // The deletion service runs through handle(), so all its effects are visible below.
        handle(MusicBundleDeleteService.createIntent(app, MusicBundleContract.loadMusicBundle(cr, "bundle_rain")));
        assertFalse(file.exists());
        MusicTrack track = MusicTrackTable.getTrackByProductId(cr, "rain");
        assertEquals(DownloadState.NONE, track.sourceInfo.state);
        assertNull(track.sourceInfo.path);
        assertEquals(DownloadState.NONE, MusicBundleContract.loadMusicBundle(cr, "bundle_rain").details.tracksState);
        MusicTrack standard = MusicTrackTable.getDefaultTrack(cr);
        Uri standardUri = standard.getPlaybackUri(app);
        Alarm first = load(1), second = load(2);
        // Only references to the deleted track are replaced with the default track: alarm 1's
        // empty chill-out stays 0 and alarm 2's wake-up stays on birds.
        assertEquals(standard.id, first.wakeUp.musicTrackId);
        assertEquals(standardUri, first.wakeUp.musicTrackUri);
        assertEquals(0, first.chillOut.musicTrackId);
        assertEquals(birds.id, second.wakeUp.musicTrackId);
        assertEquals(standard.id, second.chillOut.musicTrackId);
        assertEquals(standardUri, second.chillOut.musicTrackUri);
    }

    // Starts WakeUpMusicService four ways: with no track URI, during a call, with a track that
    // fails to load, and with a new incoming call while it rings.
    @Test
    public void wakeUpMusicTakesTheQuietSoundInACallTheFallbackOnFailureAndANewCallEndsIt() throws Exception {
        Alarm alarm = fullAlarm();
        // A copy, so the alarm itself keeps its track URI for the later starts.
        Alarm noTrackUri = new Alarm(alarm);
        noTrackUri.wakeUp.musicTrackUri = null; // the phone's default alarm sound then
        WakeUpMusicService standard = start(WakeUpMusicService.class, WakeUpMusicService.createAlarmIntent(app, noTrackUri));
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
                shadowOf(standard.mediaPlayer).getDataSource());
        // Each instance is destroyed and the looper idled before the next start, and the drain
        // drops what the teardown started.
        standard.onDestroy();
        idle();
        started();

        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // OFFHOOK puts the phone in a call, so the quiet in-call sound is chosen at an eighth of
        // full volume (0.125).
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        WakeUpMusicService inCall = start(WakeUpMusicService.class, WakeUpMusicService.createAlarmIntent(app, alarm));
        assertEquals(raw(R.raw.alert_in_call), shadowOf(inCall.mediaPlayer).getDataSource());
        assertEquals(0.125f, shadowOf(inCall.mediaPlayer).getLeftVolume(), 0);
        inCall.onDestroy();
        // the host tells a new listener the call state at once (Android after the start): drop its report
        idle();
        started();

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        DataSource track = DataSource.toDataSource(app, alarm.wakeUp.musicTrackUri);
        // Loading the track now throws IOException, and the service switches to its fallback ring,
        // which still plays.
        ShadowMediaPlayer.addException(track, new IOException("gone"));
        WakeUpMusicService failed = start(WakeUpMusicService.class, WakeUpMusicService.createAlarmIntent(app, alarm));
        assertEquals(raw(R.raw.alert_fallback_ring), shadowOf(failed.mediaPlayer).getDataSource());
        assertTrue(failed.mediaPlayer.isPlaying());

        // A ringing call while the alarm sounds starts AlertKilledService with a timeout of 0, and
        // the service stops itself.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(0, AlertKilledReceiver.getKilledTimeout(take(AlertKilledService.class)));
        assertTrue(shadowOf(failed).isStoppedBySelf());
    }

    // Checks which nights survive: too short ones are deleted, and one without sleep phases is
    // kept but not shared.
    @Test
    public void onlyANightKeptOverFiveMinutesWithSleepPhasesIsShared() throws Exception {
        enable(fullAlarm());
        long first = load(1).sleepRecordId;
        later(5);
        // Disabling five minutes after enabling deletes the record, clears the id and leaves
        // nothing scheduled.
        handle(AlarmDisableService.newIntent(app, load(1)));
        assertNull(record(first));
        assertEquals(0, load(1).sleepRecordId);
        assertEquals(AlarmStatus.NONE, load(1).state);
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());

        // The clock is now 22:35 and the alarm is moved to 22:39, so it fires four minutes into
        // the new night and that record is deleted too.
        enable(own(1, "hour", 22, "minutes", 39));
        long second = load(1).sleepRecordId;
        fire();
        assertNull(record(second));
        assertEquals(0, load(1).sleepRecordId);
        // The second action is Stop; dismissing a night that has no record leaves the alarm NONE.
        send(notification().actions[1].actionIntent, AlertDismissService.class);
        assertEquals(AlarmStatus.NONE, load(1).state);

        // a whole night without sleep phases is kept but not shared
        enable(own(3, "sleep_mode_type", SleepModeType.CUSTOM.ordinal(), "sleep_mode_phase", 0,
                "sleep_mode_noise", 1, "sleep_mode_alarm_mode", AlarmMode.SET_TIME.ordinal()));
        // Alarm 3 fires at 06:00 the next morning, closing its record there.
        fire();
        Alarm fired = load(3);
        assertEquals(at(16, 6, 0), record(fired.sleepRecordId).endDate.toMillis(false));
        send(notification().actions[1].actionIntent, AlertDismissService.class);
        assertEquals(AlarmStatus.NONE, load(3).state);
        // The record stays attached to the alarm, but the state goes to NONE instead of SHARED.
        assertEquals(fired.sleepRecordId, load(3).sleepRecordId);
    }
}
