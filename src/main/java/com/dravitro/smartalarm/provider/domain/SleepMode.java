/*
 * Holds an alarm's sleep-mode settings (a type, phase and noise flags, and an alarm mode) and
 * moves them between a cursor row, a Parcel and ContentValues. The cursor constructor reads
 * alarm-prefixed columns, while writeChanges writes unprefixed sleep_mode keys. The Parcel
 * constructor and writeToParcel share one field order. equals and hashCode cover the same four
 * fields.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.dravitro.smartalarm.c.AlarmMode;
import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

public class SleepMode {

	public SleepModeType type;
	public boolean phase;
	public boolean noise;
	public AlarmMode alarmMode;
	
	//-----------------------------------------------------------------------------------------------------------

	public SleepMode(SleepMode sleep) {
		type = sleep.type;
		phase = sleep.phase;
		noise = sleep.noise;
		alarmMode = sleep.alarmMode;
	}
	
	public SleepMode(Cursor cursor) {
		type = CursorHelper.getEnumByName(cursor, "alarm_sleep_mode_type", SleepModeType.values());
		// The flag is true only when the stored int is exactly 1; 0 or any other value reads as
		// false.
		phase = (cursor.getInt(cursor.getColumnIndexOrThrow("alarm_sleep_mode_phase")) == 1);
		noise = (cursor.getInt(cursor.getColumnIndexOrThrow("alarm_sleep_mode_noise")) == 1);
		alarmMode = CursorHelper.getEnumByName(cursor, "alarm_sleep_mode_alarm_mode", AlarmMode.values());
	}
	
	/**
	 * Reads must follow the order used by writeToParcel (type, phase, noise, alarmMode); any
	 * change on one side must be mirrored on the other.
	 */
	public SleepMode(Parcel parcel) {
		type = ParcelUtils.readEnum(parcel, SleepModeType.values());
		phase = (parcel.readInt() == 1);
		noise = (parcel.readInt() == 1);
		alarmMode = ParcelUtils.readEnum(parcel, AlarmMode.values());
	}
	
	public SleepMode() {
	}

	//-----------------------------------------------------------------------------------------------------------

	public void writeChanges(ContentValues values, SleepMode row) {
		// Puts a value only for fields that differ from row, so a mode equal to the stored one
		// adds nothing to values. Enum fields compare by identity, which is exact for enum
		// constants.
		if (type != row.type) {
			ContentValuesHelper.putEnum(values, "sleep_mode_type", type);
		}
		if (phase != row.phase) {
			values.put("sleep_mode_phase", (phase ? 1 : 0));
		}
		if (noise != row.noise) {
			values.put("sleep_mode_noise", (noise ? 1 : 0));
		}
		if (alarmMode != row.alarmMode) {
			ContentValuesHelper.putEnum(values, "sleep_mode_alarm_mode", alarmMode);
		}
	}
	
	/**
	 * The booleans are written as 1 or 0, matching the == 1 test in the Parcel constructor.
	 */
	public void writeToParcel(Parcel parcel) {
		ParcelUtils.writeEnum(parcel, type);
		parcel.writeInt(phase ? 1 : 0);
		parcel.writeInt(noise ? 1 : 0);
		ParcelUtils.writeEnum(parcel, alarmMode);		
	}

	//-----------------------------------------------------------------------------------------------------------
	
	public boolean hasAlarm() {
		// Any mode other than NO_ALARM counts as having an alarm, so BEST_PHASE also returns true
		// here.
		return (alarmMode != AlarmMode.NO_ALARM);
	}
	
	public boolean isBestPhase() {
		return (alarmMode == AlarmMode.BEST_PHASE);
	}
	
	public boolean isPhase() {
		return phase;
	}

	public boolean isNoise() {
		return noise;
	}

	//-----------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean equals(Object src) {
		// Two modes are equal only when all four fields match, which keeps equals consistent with
		// hashCode.
		boolean equal = true;
		if (this == src) {		
		} else if (!(src instanceof SleepMode)) {
			equal = false;
		} else {
			final SleepMode sleep = (SleepMode) src;
			if (noise != sleep.noise) {
				equal = false;
			} else if (phase != sleep.phase) {
				equal = false;
			} else if (alarmMode != sleep.alarmMode) {
				equal = false;
			} else if (type != sleep.type) {
				equal = false;
			}
		}	
		return equal;
	}

	@Override
	public int hashCode() {
		int hashCode = type.hashCode();
		// Combines the fields with the usual 31 multiplier; for example type hash 7, phase true,
		// noise false and alarmMode hash 3 gives ((7*31+1)*31+0)*31+3 = 209,626.
		hashCode = 31 * hashCode + (phase ? 1 : 0);
		hashCode = 31 * hashCode + (noise ? 1 : 0);
		hashCode = 31 * hashCode + alarmMode.hashCode();
		return hashCode;
	}

	@Override
	public String toString() {
		final StringBuffer text = new StringBuffer("SleepMode{");
		text.append("type=").append(type);
		text.append(", phase=").append(phase);
		text.append(", noise=").append(noise);
		text.append(", alarmMode=").append(alarmMode);
		text.append('}');
		return text.toString();
	}

	//-----------------------------------------------------------------------------------------------------------
		
}
