/*
 * Rebuilds SleepRecord objects from a Parcel for Android's Parcelable mechanism; both interface
 * methods delegate to public helpers that call the SleepRecord parcel constructor or allocate an
 * empty array of the requested size.
 */
package com.dravitro.smartalarm.provider.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class SleepRecordCreator implements Parcelable.Creator<SleepRecord> {
	
	@Override
	public SleepRecord createFromParcel(Parcel parcel) {
		return readRecord(parcel);
	}
	
	@Override
	public SleepRecord[] newArray(int count) {
		return newRecordArray(count);
	}
	
	public SleepRecord readRecord(Parcel parcel) {
		return new SleepRecord(parcel);
	}

	public SleepRecord[] newRecordArray(int count) {
		return new SleepRecord[count];
	}

}
