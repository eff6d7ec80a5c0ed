package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

/**
 * Totals over a set of phases: how many, their summed duration in seconds, and optionally the
 * longest.
 */
public class SleepSummary {

	public int count;
	public int durationSeconds;
	public int maxDurationSeconds;
	
	/**
	 * Constructs an empty summary.
	 */
	public SleepSummary() {
		this(0, 0, 0);
	}
	
	/**
	 * 
	 * @param count The total number of phases.
	 * @param durationSeconds The total duration of all phases.
	 * @param maxDurationSeconds The duration of the longest phase.
	 */
	public SleepSummary(int count, int durationSeconds, int maxDurationSeconds) {
		this.count = count;
		this.durationSeconds = durationSeconds;
		this.maxDurationSeconds = maxDurationSeconds;		
	}
	
	/**
	 * Constructs a summary from a cursor row of 'sleep_record' table selection.
	 * 
	 * @param cursor The cursor of 'sleep_record' table selection.
	 * @param columns The names of the columns that contain values for
	 *            initialising this summary: two column names of COUNT and
	 *            DURATION or three column names of COUNT, DURATION and
	 *            MAX_DURATION.
	 */
	public SleepSummary(Cursor cursor, String[] columns) {
		// columns needs at least two entries; only a length of exactly 3 reads the max, so any
		// other length leaves it 0.
		count = cursor.getInt(cursor.getColumnIndexOrThrow(columns[0]));
		durationSeconds = cursor.getInt(cursor.getColumnIndexOrThrow(columns[1]));
		if (columns.length == 3) {
			maxDurationSeconds = cursor.getInt(cursor.getColumnIndexOrThrow(columns[2]));
		} else {
			maxDurationSeconds = 0;
		}
	}
	
	/**
	 * Unlike the cursor path, the parcel always carries all three values, in the order
	 * writeToParcel writes them.
	 */
	public SleepSummary(Parcel parcel) {
		count = parcel.readInt();
		durationSeconds = parcel.readInt();
		maxDurationSeconds = parcel.readInt();
	}
	
	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Resets the count and the total duration of this summary.
	 */
	public void reset() {
		// maxDurationSeconds is deliberately left as it was.
		count = 0;
		durationSeconds = 0;
	}
	
	/**
	 * Initialises database fields with the object's current values.
	 * 
	 * @param values The content values used for update of 'sleep_record' table.
	 * @param columns Two column names of COUNT and DURATION, optionally
	 *            followed by the column name of MAX_DURATION.
	 */
	public void putValues(ContentValues values, String[] columns) {
		values.put(columns[0], count);
		values.put(columns[1], durationSeconds);
		// The max column is written only when exactly three names are given.
		if (columns.length == 3) {
			values.put(columns[2], maxDurationSeconds);
		}
	}
	
	public void writeToParcel(Parcel parcel) {
		parcel.writeInt(count);
		parcel.writeInt(durationSeconds);
		parcel.writeInt(maxDurationSeconds);
	}
	
	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Adds the details of a phase to this summary.
	 * 
	 * @param phase The phase data object.
	 */
	public void addPhase(SleepPhase phase) {
		count++;
		// For example, adding phases of 30 and 45 seconds to an empty summary gives count 2 and
		// duration 75; maxDurationSeconds is not updated.
		durationSeconds = (int) (durationSeconds + phase.getDurationSeconds());
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	@Override
	public String toString() {
		final StringBuffer text = new StringBuffer("SleepSummary{");
		text.append("count=").append(count);
		text.append(", durationSeconds=").append(durationSeconds);
		text.append(", maxDurationSeconds=").append(maxDurationSeconds);
		text.append('}');
		return text.toString();
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
}
