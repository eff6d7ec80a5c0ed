/*
 * Background task that decides which rating prompt to show, if any, from the stored counters, and
 * reports the choice to the listener on the UI thread.
 */
package com.dravitro.smartalarm.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;

final class RateDecisionTask extends AsyncTask<Void, Void, Integer> {
	final RateDecisionListener listener;
	final Context context;
	private SharedPreferences prefs;

	RateDecisionTask(Context context, RateDecisionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			final RateState state = new RateState(prefs);
			// A type is picked only while no counter is eligible; music is checked before sleep,
			// so if both are due, music wins.
			if (!state.shouldShowRate()) {
				if (state.musicUpdated.isPromptDue()) {
					return 1; //music
				} else if (state.sleep.isPromptDue()) {
					return 2; //sleep
				}
			}
		} catch (JSONException e) {
			Log.e(null, null, e);
		}
		return -1; //no prompt
	}

	@Override
	protected void onPostExecute(Integer result) {
		// -1, which is also returned after a parse error, means no prompt, and the listener is not
		// called.
		if (result != -1) {
			listener.onRateDecided(result);
		}
	}

	@Override
	protected void onPreExecute() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
