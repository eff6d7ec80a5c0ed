/*
 * Plays an alarm's chill out track as a foreground service. onStartCommand stores the alarm from
 * the intent and calls startPlayback. startPlayback tears down any earlier player, clears pending
 * handler messages, sets the music stream volume and plays the track once or looped; when looped,
 * a message with code 1000 is posted after the chill out duration. Missing data, failures and
 * stops go through onPlaybackStopped, which releases the player and posts code 1001 a minute
 * later. The handler and player listeners receive this service and share the package-private
 * mediaPlayer and alarm fields.
 */
package com.dravitro.smartalarm.app;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.ChillOut;
import com.dravitro.smartalarm.util.AlarmNotifications;

/**
 * The ChillOutMusicService is responsible for playing the alarm's chill out music.
 */
public class ChillOutMusicService extends Service {

    /*--------------------------------------------------------------------------------------------*/

    static final String TAG = ChillOutMusicService.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    MediaPlayer mediaPlayer;

    /**
     * True only between a successful start and the next stop, and startPlayback uses it to tear
     * down an earlier player.
     */
    private boolean isPlaying = false;

    @SuppressWarnings("FieldCanBeLocal")
    private Handler handler;

    /**
     * Created in onCreate, which runs before onStartCommand can call startPlayback; its operation
     * with token 0 is cancelled in onDestroy.
     */
    private MusicTrackQueryHandler queryHandler;

    /**
     * Replaced on each start command and read by startPlayback, onPlaybackStopped and
     * finishService. It is still null when onPlaybackStopped runs for a first intent without an
     * alarm.
     */
    Alarm alarm;

    /*--------------------------------------------------------------------------------------------*/

    public ChillOutMusicService() {
        // Built in the constructor, so the handler exists before any lifecycle callback posts to
        // it.
        handler = new ChillOutHandler(this);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Create start intent.
     *
     * @param context Context
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ChillOutMusicService.class);
    }

    /**
     * Create start intent.
     *
     * @param context Context
     * @param alarm   Alarm
     * @return Intent
     */
    public static Intent createAlarmIntent(Context context, Alarm alarm) {
        // Attaches the alarm under the key onStartCommand reads; the bare createIntent form is
        // enough for stopService.
        return createIntent(context).putExtra("action.extra.ALARM", alarm);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Release the player and schedule the stopped message a minute later.
     *
     * @param player MediaPlayer
     */
    void onPlaybackStopped(MediaPlayer player) {
        isPlaying = false;

        // A null player means nothing was started, but the delayed message is still posted.
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException exception) {
                // Ignored, the player is released anyway.
            }
            player.release();
        }
        mediaPlayer = null;

        // The message carries the current alarm as its object, which may be null.
        Message message = handler.obtainMessage(1001, alarm);
        handler.sendMessageDelayed(message, 60000L);
    }

    /**
     * startPlayback.
     *
     */
    @SuppressWarnings("ConstantConditions")
    private void startPlayback() {
        // Stop audio playing
        if (isPlaying) {
            isPlaying = false;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (IllegalStateException exception) {
                    // Ignored, the player is dropped anyway.
                }
                mediaPlayer = null;
            }
        }

        // Removing both codes keeps a timer or stop message from an earlier run from firing during
        // the new playback.
        handler.removeMessages(1000);
        handler.removeMessages(1001);

        ChillOut chillOut = alarm.chillOut;

        if (chillOut.isUnset()) {
            Log.v(TAG, "No ChillOut in Alarm, bail.");
            onPlaybackStopped(null);
            return;
        }

        Uri uri = chillOut.musicTrackUri;
        int duration = chillOut.duration;

        if (uri == null) {
            Log.v(TAG, "No MusicTrack in ChillOut, bail.");
            onPlaybackStopped(null);
            return;
        }

        Log.v(TAG, "Playing alarm.id=" + alarm.id + " music=" + uri);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The music stream volume is set directly to the chill out volume, with no UI flags.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarm.chillOut.volume, 0);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(new ChillOutErrorListener(this));
        mediaPlayer.setOnCompletionListener(new ChillOutCompletionListener(this));

        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Loops only when a duration is set, and the timer below ends it; with a duration of 0
            // or less the track plays once and no timer is posted.
            mediaPlayer.setLooping(duration > 0);
            // prepare is synchronous, so start can follow right away.
            mediaPlayer.prepare();
            mediaPlayer.start();

            isPlaying = true;

            final Notification notification = AlarmNotifications.buildChillOutNotification(this, null);
            // Enters the foreground with notification id 103 only once playback has started.
            startForeground(103, notification);

            queryHandler.queryTrack();

            if (duration <= 0) {
                return;
            }

            // Stop the looped music after the chill out duration in minutes.
            Message message = handler.obtainMessage(1000, alarm);
            // Converts minutes to milliseconds in long arithmetic. For example, 20 minutes gives
            // 1200000 ms.
            handler.sendMessageDelayed(message, duration * 60000L);
        } catch (Exception exception) {
            Log.e(TAG, "Failed to play", exception);
            // The partly set up player is passed on so it gets stopped and released, and
            // onPlaybackStopped ignores a stop that throws in this state.
            onPlaybackStopped(mediaPlayer);
        }
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Hand the alarm over to the RecordService and stop this service.
     */
    final void finishService() {
        // RecordService is started with the current alarm before this service stops itself.
        startService(RecordService.createStartNoiseIntent(this, alarm));
        stopSelf();
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();

        queryHandler = new MusicTrackQueryHandler(this, getContentResolver());
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    public void onDestroy() {
        // Removes the notification, then clears the player and both pending message codes so
        // nothing is delivered after destruction.
        stopForeground(true);

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException exception) {
                // Ignored, the player is dropped anyway.
            }
            mediaPlayer = null;
        }

        handler.removeMessages(1000);
        handler.removeMessages(1001);

        queryHandler.cancelOperation(0);
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand(" + (intent == null ? null : intent.toUri(0)) + ", " + startId + ")");

        // A restart after the service was killed delivers a null intent. It goes through the
        // stopped path and returns not sticky.
        if (intent == null) {
            Log.v(TAG, "No intent, bail.");
            onPlaybackStopped(null);
            return Service.START_NOT_STICKY;
        }

        alarm = intent.getParcelableExtra("action.extra.ALARM");
        if (alarm == null) {
            Log.v(TAG, "No Alarm in intent, bail.");
            onPlaybackStopped(null);
            return Service.START_NOT_STICKY;
        }

        startPlayback();

        // Sticky after a normal start, so a system restart arrives with the null intent handled
        // above.
        return Service.START_STICKY;
    }

    /*--------------------------------------------------------------------------------------------*/

}
