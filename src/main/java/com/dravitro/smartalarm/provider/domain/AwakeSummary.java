package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

public class AwakeSummary extends SleepSummary {
	
	/**
	 * Constructs an empty summary.
	 */
	public AwakeSummary() {
	}

	/**
	 * Constructs a summary of all phases of the awake section of a night
	 * recording.
	 * 
	 * @param cursor The cursor pointing to first row of 'sleep_record' table
	 *            selection.
	 */
	public AwakeSummary(Cursor cursor) {
		// Only the count and duration columns are given, so maxDurationSeconds is always 0 here.
		super(cursor, new String[] {
				"sleep_record_awake_phases_count",
				"sleep_record_awake_phases_duration"
		});
	}

	public AwakeSummary(Parcel parcel) {
		super(parcel);
	}

	//-----------------------------------------------------------------------------------------------------------

	public void fillAwakeValues(ContentValues values) {
		// Two names only, so maxDurationSeconds is never written for the awake section.
		super.putValues(values, new String[] {
				"awake_phases_count",
				"awake_phases_duration"
		});
	}
	
}
