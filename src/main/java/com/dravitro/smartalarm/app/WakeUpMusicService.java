/*
 * Plays an alarm's wake-up sound as a started service. onStartCommand reads the alarm and calls
 * play, which first stops any earlier player. It then picks the chosen track, a quiet in-call
 * sound or a bundled fallback, and loops it on the alarm stream. It also schedules a timeout on
 * WakeUpHandler. The timeout or a call-state change broadcasts the minutes played and stops the
 * service. onDestroy stops playback and unregisters the phone listener.
 */
package com.dravitro.smartalarm.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.WakeUp;

import java.io.IOException;

public class WakeUpMusicService extends Service {

	static final String tag = WakeUpMusicService.class.getSimpleName();

	public static Intent createIntent(final Context context) {
		return new Intent(context, WakeUpMusicService.class)
		    .setAction("com.dravitro.smartalarm.googleplay.paid.action.WAKE_UP");
	}

	/**
	 * onStartCommand reads the alarm under this same key; an intent from createIntent alone
	 * carries none, so the service stops.
	 */
	public static Intent createAlarmIntent(final Context context, final Alarm alarm) {
		return createIntent(context)
		    .putExtra("action.extra.ALARM", alarm);
	}

    /**
     * When afd is null no data source is set, so prepare in startPlayback throws and the caller's
     * catch takes over.
     */
    private void setRawSource(Resources r, final MediaPlayer player, final int id) throws IOException {
        final AssetFileDescriptor afd = r.openRawResourceFd(id);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
     * The stream type and looping are set before prepare, and start is called only after prepare
     * succeeds.
     */
    private void startPlayback(final MediaPlayer player) throws IOException {
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        player.setLooping(true);
        player.prepare();
        player.start();
    }

    void sendKilledBroadcast(Alarm alarm) {
        // Time since play is rounded to the nearest minute. For example, 150000 ms is 2.5 minutes
        // and rounds to 3, and 89000 ms gives 1.48 and rounds to 1.
        int minutes = (int) Math.round(((System.currentTimeMillis() - startTime)/ 60000.0));
        sendBroadcast(AlertKilledReceiver.newIntent(this, alarm, minutes));
    }

	/**
	 * stop() runs first so a repeated start replaces the player and cancels any pending timeout.
	 */
	private void play() {
		Log.v(tag, "play()");
        stop();
        WakeUp wu = alarm.wakeUp;
        // A silent wake-up stops the service without creating a player or scheduling a timeout,
        // and playing stays false.
        if (wu.isUnset()) {
            Log.v(tag, "Is silent, stopping...");
            stopSelf();
            return;
        }
        Uri alertTrackUri = wu.musicTrackUri;
        int duration = wu.duration;
		if (alertTrackUri == null) {
			// Without a chosen track, the system default alarm sound is used.
			alertTrackUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
			Log.v(tag, "Using default alarm: " + alertTrackUri);
		}
		Log.v(tag, "play() " + alarm.id + " alert " + alertTrackUri);
		final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Sets the device's alarm stream volume from the alarm; stop does not restore the previous
		// value.
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.wakeUp.volume, 0);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(new WakeUpErrorListener(this));
		try {
			// Check if we are in a call. If we are, use the in-call alarm resource at a low volume to not disrupt the call.
			if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				Log.v(tag, "Using the in-call alarm");
				// Scales only this player, on top of the alarm stream volume.
				mediaPlayer.setVolume(0.125F, 0.125F);
                setRawSource(getResources(), mediaPlayer, R.raw.alert_in_call);
			} else {
				mediaPlayer.setDataSource(this, alertTrackUri);
			}
			startPlayback(mediaPlayer);
		} catch (final Exception exception) {
			Log.v(tag, "Using the fallback ringtone");
			try {
				// reset returns the player to idle so that a new data source can be set after the
				// failed attempt.
				mediaPlayer.reset();
                setRawSource(getResources(), mediaPlayer, R.raw.alert_fallback_ring);
				startPlayback(mediaPlayer);
			} catch (final Exception ex) {
				// If the fallback also fails, the timeout is still scheduled and playing is still
				// set, so the timeout or a call can still end the service.
				Log.e(tag, "Failed to play fallback ringtone", ex);
			}
		}
		// Schedule a message to stop the music if the alarm has been playing for too long.
		if (duration > 0) {
			final Message message = handler.obtainMessage(1000, alarm);
			// duration is in minutes, so 10 gives 600000 ms. The cast to long keeps large
			// durations from overflowing int, and zero or less means no timeout.
			handler.sendMessageDelayed(message, (long)duration * 60 * 1000);
		}
		// Set last, so the next stop releases this player; startTime is used for the minutes in
		// sendKilledBroadcast.
		playing = true;
        startTime = System.currentTimeMillis();
	}

	private void stop() {
		Log.v(tag, "stop()");
		// The player is released only while playing is set; the error listener may already have
		// released it and cleared the field.
		if (playing) {
			playing = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
		}
		// Pending timeouts are removed every time, even when nothing was playing.
		handler.removeMessages(1000);
	}

	private TelephonyManager telephonyManager;
	/**
	 * Taken right after play in onStartCommand; the phone listener ignores a change back to this
	 * same state.
	 */
	int callState;
	private long startTime;

	/**
	 * Created when the service is constructed, so the handler and the listener exist before
	 * onCreate registers the listener.
	 */
	private PhoneStateListener phoneListener = new WakeUpPhoneStateListener(this);

	private boolean playing = false;

	private Handler handler = new WakeUpHandler(this);

	MediaPlayer mediaPlayer;

	Alarm alarm;

	// Lifecycle

	@Override
	public IBinder onBind(final Intent intent) {
		// Binding is not supported; the service only works when started.
		return null;
	}

	@Override
	public void onCreate() {
		// Listen for incoming calls to kill the alarm.
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Lets WakeUpPhoneStateListener end the alarm when a call starts.
		telephonyManager.listen(
            phoneListener,
            PhoneStateListener.LISTEN_CALL_STATE
        );
	}

	@Override
	public void onDestroy() {
		stop();
		// Stop listening for incoming calls.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d(tag, "onStartCommand(" + (intent == null ? "null" : intent.toUri(0)) + ", " + startId + ")");
		if (intent == null) {
			Log.v(tag, "Broken intent, stopping...");
			// A sticky restart delivers a null intent, and the service stops rather than play with
			// no alarm.
			stopSelf();
			return Service.START_NOT_STICKY;
		}
		alarm = intent.getParcelableExtra("action.extra.ALARM");
		if (alarm == null) {
			Log.v(tag, "Empty intent, stopping...");
			stopSelf();
			return Service.START_NOT_STICKY;
		}
		// Check the call state when the service is first started, it will matter if a calls comes in during playback.
		play();
		// Read after play, which already checked the call state to choose the in-call sound.
		callState = telephonyManager.getCallState();
		return Service.START_STICKY;
	}
}
