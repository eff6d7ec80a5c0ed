package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

public class LightSummary extends SleepSummary {

	/**
	 * Constructs an empty summary.
	 */
	public LightSummary() {
	}

	/**
	 * Constructs a summary of all phases of a light sleep during a night
	 * recording.
	 * 
	 * @param cursor The cursor pointing to first row of 'sleep_record' table
	 *            selection.
	 */
	public LightSummary(Cursor cursor) {
		// Only the count and duration columns are given, so maxDurationSeconds is always 0 here.
		super(cursor, new String[] {
				"sleep_record_light_phases_count",
				"sleep_record_light_phases_duration"
		});
	}

	public LightSummary(Parcel parcel) {
		super(parcel);
	}

	//-----------------------------------------------------------------------------------------------------------

	public void fillLightValues(ContentValues values) {
		// Two names only, so maxDurationSeconds is never written for light sleep.
		super.putValues(values, new String[] {
				"light_phases_count",
				"light_phases_duration"
		});
	}
	
}
