package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

public class DeepSummary extends SleepSummary {

	/**
	 * Constructs an empty summary.
	 */
	public DeepSummary() {
	}

	/**
	 * Constructs a summary of all phases of deep sleep during a night
	 * recording.
	 * 
	 * @param cursor The cursor pointing to first row of 'sleep_record' table
	 *            selection.
	 */
	public DeepSummary(Cursor cursor) {
		// Only the count and duration columns are given, so maxDurationSeconds is always 0 here.
		super(cursor, new String[] {
				"sleep_record_deep_phases_count",
				"sleep_record_deep_phases_duration"
		});
	}

	public DeepSummary(Parcel parcel) {
		super(parcel);
	}

	//-----------------------------------------------------------------------------------------------------------

	public void fillDeepValues(ContentValues values) {
		// Two names only, so maxDurationSeconds is never written for deep sleep.
		super.putValues(values, new String[] {
				"deep_phases_count",
				"deep_phases_duration"
		});
	}
	
}
