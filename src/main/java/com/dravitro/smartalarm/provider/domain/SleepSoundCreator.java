/*
 * Rebuilds SleepSound objects from a Parcel for Android's Parcelable mechanism; both interface
 * methods delegate to public helpers that call the SleepSound parcel constructor or allocate an
 * empty array.
 */
package com.dravitro.smartalarm.provider.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class SleepSoundCreator implements Parcelable.Creator<SleepSound> {
	
	@Override
	public SleepSound createFromParcel(Parcel parcel) {
		return readSound(parcel);
	}
	
	@Override
	public SleepSound[] newArray(int count) {
		return newSoundArray(count);
	}
	
	public SleepSound readSound(Parcel parcel) {
		return new SleepSound(parcel);
	}

	public SleepSound[] newSoundArray(int count) {
		return new SleepSound[count];
	}

}
