/*
 * Background task that adds one music change to the stored rating state: it loads the JSON state,
 * increments the music counter's action count and writes the state back.
 */
package com.dravitro.smartalarm.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;

final class MusicUpdateTask extends AsyncTask<Void, Void, Void> {
	final Context context;
	private SharedPreferences prefs;

	MusicUpdateTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... args) {
		try {
			final RateState state = new RateState(prefs);
			state.musicUpdated.incrementAction();
			state.saveState(prefs);
		} catch (JSONException e) {
			Log.e(null, null, e);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Fetched here on the UI thread before doInBackground runs, because the background step
		// reads this field.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
}
