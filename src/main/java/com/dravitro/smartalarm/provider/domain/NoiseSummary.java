package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

public class NoiseSummary extends SleepSummary {

	/**
	 * Constructs an empty summary.
	 */
	public NoiseSummary() {
	}

	/**
	 * Constructs a summary of all noise records during a night recording.
	 * 
	 * @param cursor The cursor pointing to first row of 'sleep_record' table
	 *            selection.
	 */
	public NoiseSummary(Cursor cursor) {
		// Only the count and duration columns are given, so maxDurationSeconds is always 0 here.
		super(cursor, new String[] {
				"sleep_record_noise_count",
				"sleep_record_noise_duration"
		});
	}

	public NoiseSummary(Parcel parcel) {
		super(parcel);
	}

	//-----------------------------------------------------------------------------------------------------------

	public void fillNoiseValues(ContentValues values) {
		// Two names only, so maxDurationSeconds is never written for noise records.
		super.putValues(values, new String[] {
				"noise_count",
				"noise_duration"
		});
	}
	
}
