/*
 * Background task that records a skipped rating prompt by adding one to the skip count of the
 * counter chosen by type.
 */
package com.dravitro.smartalarm.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;

final class SkipRecordTask extends AsyncTask<Void, Void, Void> {
	final Context context;
	final int skipType;
	private SharedPreferences prefs;

	SkipRecordTask(Context context, int skipType) {
		this.context = context;
		this.skipType = skipType;
	}

	@Override
	protected Void doInBackground(Void... args) {
		try {
			final RateState rate = new RateState(prefs);
			// The types match RateDecisionTask's results, 1 for music and 2 for sleep; any other
			// value changes nothing, though the state is still saved.
			switch (skipType) {
				case 1: //music
					rate.musicUpdated.incrementSkipped();
					break;
				case 2: //sleep
					rate.sleep.incrementSkipped();
					break;
			}
			rate.saveState(prefs);
		} catch (JSONException e) {
			Log.e(null, null, e);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
