/*
 * Loads, changes and saves the rating counters, stored as one JSON string under the preference key
 * rate_state. Each static record method starts a background task that builds a RateState from the
 * default preferences, updates one counter and calls saveState. The decision task builds one and
 * only reads it. Each task fetches the preferences in onPreExecute, before its background step
 * runs.
 */
package com.dravitro.smartalarm.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravitro.smartalarm.provider.domain.SleepRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class RateState {
	public PressCounter pressed; //times pressed
	public MusicCounter musicUpdated; //times music updated
	SleepCounter sleep; //long sleep sessions

	RateState(SharedPreferences prefs) throws JSONException {
		final String json = prefs.getString("rate_state", null);
		// A missing or empty string starts all three counters at zero; a present string must hold
		// all three nested objects, or the constructor throws.
		if (TextUtils.isEmpty(json)) {
			pressed = new PressCounter();
			musicUpdated = new MusicCounter();
			sleep = new SleepCounter();
		} else {
			final JSONObject obj = new JSONObject(json);
			pressed = new PressCounter(obj.getJSONObject("pressed"));
			musicUpdated = new MusicCounter(obj.getJSONObject("music_updated"));
			sleep = new SleepCounter(obj.getJSONObject("sleep"));
		}
	}

	public static void recordMusicUpdate(Context context) {
		new MusicUpdateTask(context).execute();
	}

	public static void recordSkip(Context context, int skipType) {
		new SkipRecordTask(context, skipType).execute();
	}

	public static void requestRateDecision(Context context, RateDecisionListener listener) {
		new RateDecisionTask(context, listener).execute();
	}

	public static void recordSleep(Context context, SleepRecord record) {
		new SleepRecordSaveTask(context).execute(record);
	}

	public static void recordPressed(Context context, Runnable callback) {
		new PressRecordTask(context, callback).execute();
	}

	void saveState(SharedPreferences prefs) throws JSONException {
		final SharedPreferences.Editor editor = prefs.edit();
		final JSONObject state = toJson();
		editor.putString("rate_state", state.toString());
		// commit blocks until the value is written; callers invoke saveState from doInBackground.
		editor.commit();
	}

	final boolean shouldShowRate() {
		// True when any counter is eligible, for example after two presses.
		return pressed.isEligible() || musicUpdated.isEligible() || sleep.isEligible();
	}

	public JSONObject toJson() throws JSONException {
		final JSONObject out = new JSONObject();
		out.put("pressed", pressed.toJson());
		out.put("music_updated", musicUpdated.toJson());
		out.put("sleep", sleep.toJson());
		return out;
	}
}
