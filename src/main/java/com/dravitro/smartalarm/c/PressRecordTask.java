/*
 * Background task that adds one press to the stored rating state, then runs an optional callback
 * on the UI thread once the background step has finished.
 */
package com.dravitro.smartalarm.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;

final class PressRecordTask extends AsyncTask<Void, Void, Void> {
	final Context context;
	final Runnable onDone;
	private SharedPreferences prefs;

	PressRecordTask(Context context, Runnable onDone) {
		this.context = context;
		this.onDone = onDone;
	}
	
	@Override
	protected Void doInBackground(Void... args) {
		try {
			final RateState state = new RateState(prefs);
			state.pressed.incrementAction();
			state.saveState(prefs);
		} catch (JSONException e) {
			Log.e(null, null, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A null callback is skipped, and a given one runs even if loading or saving the state
		// threw.
		if (onDone != null) {
			onDone.run();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
