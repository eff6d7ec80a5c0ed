/*
 * Background task that passes one sleep record to the stored sleep counter and saves the state.
 */
package com.dravitro.smartalarm.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.SleepRecord;

import org.json.JSONException;

final class SleepRecordSaveTask extends AsyncTask<SleepRecord, Void, Void>{
	final Context context;
	private SharedPreferences prefs;

	SleepRecordSaveTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(SleepRecord... args) {
		// Only the first record is used; execute must be given at least one record, or this index
		// throws.
		final SleepRecord record = args[0];
		try {
			final RateState state = new RateState(prefs);
			state.sleep.recordSleep(record);
			state.saveState(prefs);
		} catch (JSONException e) {
			Log.e(null, null, e);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Set on the UI thread so that doInBackground can read it.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
}
