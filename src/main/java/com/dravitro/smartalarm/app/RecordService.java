/*
 * Records sleep data for one alarm as a started and bound service. The static factories build
 * intents with an action and, for start actions, the alarm. onStartCommand dispatches each intent.
 * A start stores the alarm, asks SleepRecordQueryHandler to load the alarm's sleep record
 * asynchronously and goes foreground. The query callback then starts the motion recorder, the
 * noise recorder or both, depending on the token and the sleep mode. STOP and onDestroy stop the
 * recorders that the current alarm's mode uses.
 */
package com.dravitro.smartalarm.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepMode;
import com.dravitro.smartalarm.motion.MotionLogWriter;
import com.dravitro.smartalarm.motion.MotionRecorder;
import com.dravitro.smartalarm.recording.SleepRecorder;
import com.dravitro.smartalarm.util.AlarmNotifications;

import java.util.Iterator;
import java.util.List;

/**
 * Foreground service that records sleep phase and noise data for an alarm.
 */
public class RecordService extends Service {

	/**
	 * Also used as the log tag by SleepRecordQueryHandler.
	 */
	static final String tag = RecordService.class.getSimpleName();

	/**
	 * Carries no alarm; onStartCommand loads the enabled alarms itself and starts recording for
	 * the first one.
	 */
	public static Intent createReloadIntent(final Context context) {
		return createIntent(context).setAction("com.dravitro.smartalarm.googleplay.paid.action.RELOAD");
	}

	public static Intent createStartAllIntent(final Context context, final Alarm alarm) {
		return createIntent(context).setAction("com.dravitro.smartalarm.googleplay.paid.action.START_ALL")
		                            .putExtra("intent.extra.ALARM", alarm);
	}

	public static Intent createStatusIntent(final Context context) {
		return createIntent(context).setAction("com.dravitro.smartalarm.googleplay.paid.action.STATUS");
	}

	public static Intent createStartPhaseIntent(final Context context, final Alarm alarm) {
		return createIntent(context).setAction("com.dravitro.smartalarm.googleplay.paid.action.START_PHASE")
		                            .putExtra("intent.extra.ALARM", alarm);
	}

	public static Intent createStopIntent(final Context context) {
		return createIntent(context).setAction("com.dravitro.smartalarm.googleplay.paid.action.STOP");
	}

	public static Intent createStartNoiseIntent(final Context context, final Alarm alarm) {
		return createIntent(context).setAction("com.dravitro.smartalarm.googleplay.paid.action.START_NOISE")
		                            .putExtra("intent.extra.ALARM", alarm);
	}

	/**
	 * Scans every running service that ActivityManager reports for this class name; returns false
	 * when the list is null or has no match.
	 */
	public static boolean isRunning(final Context context) {
		final String className = RecordService.class.getName();
		final ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
		if (list != null) {
			String serviceClass;
			final Iterator<ActivityManager.RunningServiceInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				serviceClass = iterator.next().service.getClassName();
				if (serviceClass != null && serviceClass.equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Intent createIntent(final Context context) {
		return new Intent(context, RecordService.class);
	}

	/**
	 * Both are created in onCreate and are read by SleepRecordQueryHandler when a query completes.
	 */
	SleepRecorder noiseController;
	MotionRecorder phaseController;

	private RecordServiceListener listener = null;

	/**
	 * Set by handleAction before any query starts; the query handler reads its sleepRecordId and
	 * sleepMode.
	 */
	Alarm alarm;
	private SleepRecordQueryHandler sleepQueryHandler;

	public void startTest() {
		phaseController.startTest(this);
	}

	public void setListener(final RecordServiceListener listener) {
		this.listener = listener;
	}

	public void setIdle(final boolean idle) {
	}

	public void stopPhase() {
		phaseController.stop();
	}

	/**
	 * The alarm is stored even when its mode is neither phase nor noise, but then no query runs
	 * and no foreground starts. Example: START_PHASE with a phase-only alarm issues token 101, and
	 * the callback later starts only the motion recorder.
	 */
	private void handleAction(final String action, final Alarm newAlarm) {
		alarm = newAlarm;
		SleepMode sleepMode = newAlarm.sleepMode;
		if (sleepMode.isPhase() || sleepMode.isNoise()) {
			if ("com.dravitro.smartalarm.googleplay.paid.action.START_ALL".equals(action)) {
				sleepQueryHandler.queryAll();
			} else if ("com.dravitro.smartalarm.googleplay.paid.action.START_PHASE".equals(action)) {
				sleepQueryHandler.queryPhase();
			} else if ("com.dravitro.smartalarm.googleplay.paid.action.START_NOISE".equals(action)) {
				sleepQueryHandler.queryNoise();
			}
			// Foreground starts right away, before the record query returns.
			startForeground(102, AlarmNotifications.buildRecordingNotification(this, newAlarm));
		}
	}

	/**
	 * Stops only the recorders the current alarm's mode uses; with no alarm stored, it only leaves
	 * the foreground and removes the notification.
	 */
	private void stopAlarm() {
		if (alarm != null) {
			SleepMode sleepMode = alarm.sleepMode;
			if (sleepMode.isPhase()) {
				phaseController.stop();
			}
			if (sleepMode.isNoise()) {
				noiseController.release();
			}
		}
		stopForeground(true);
	}

	// Lifecycle

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind returns a new binder that holds this service only weakly.
		return new RecordServiceBinder(this);
	}

	@Override
	public void onCreate() {
		Log.i(tag, "onCreate()");
		super.onCreate();
		noiseController = new SleepRecorder();
		phaseController = new MotionRecorder(new MotionLogWriter(false));
		// Created after the two recorders, because its callback uses them through this service.
		sleepQueryHandler = new SleepRecordQueryHandler(this, getContentResolver());
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy()");
		stopAlarm();
		// The noise recorder is released here unconditionally, also when no alarm is set or the
		// mode is not noise.
		noiseController.release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.i(tag, "onStartCommand(" + (intent == null ? "null" : intent.toUri(0)) + ")");
		// A sticky restart delivers a null intent, and nothing is resumed in that case.
		if (intent == null) {
			Log.v(tag, "No intent, bail.");
			return START_NOT_STICKY;
		}
		// Parse action.
		final String action = intent.getAction();
		if ("com.dravitro.smartalarm.googleplay.paid.action.RELOAD".equals(action)) {
			// RELOAD takes the first enabled alarm the query returns and handles it as START_ALL.
			final List<Alarm> alarms = AlarmContract.queryAlarms(getContentResolver(), AlarmContract.getEnabledUri());
			if (alarms.isEmpty()) {
				Log.v(tag, "Enabled Alarms not found, bail.");
				return START_NOT_STICKY;
			} else {
                handleAction("com.dravitro.smartalarm.googleplay.paid.action.START_ALL", alarms.get(0));
			}
		} else if ("com.dravitro.smartalarm.googleplay.paid.action.START_ALL".equals(action) || "com.dravitro.smartalarm.googleplay.paid.action.START_PHASE".equals(action) || "com.dravitro.smartalarm.googleplay.paid.action.START_NOISE".equals(action)) {
			// The three start actions need the alarm extra that their matching factory puts in.
			final Alarm alarm = intent.getParcelableExtra("intent.extra.ALARM");
			if (alarm == null) {
				Log.v(tag, "No Alarm in intent, bail.");
				return START_NOT_STICKY;
			} else {
                handleAction(action, alarm);
			}
		} else if ("com.dravitro.smartalarm.googleplay.paid.action.STOP".equals(action)) {
			stopAlarm();
		} else {
			// Unrecognised actions, including STATUS, change nothing and return not-sticky.
			return START_NOT_STICKY;
		}
		// Handled commands ask the system to restart the service if its process is killed.
		return START_STICKY;
	}
}
