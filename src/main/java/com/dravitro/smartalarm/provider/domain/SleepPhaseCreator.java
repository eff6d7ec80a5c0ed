/*
 * Rebuilds SleepPhase objects from a Parcel for Android's Parcelable mechanism; both interface
 * methods delegate to public helpers that call the SleepPhase parcel constructor or allocate an
 * empty array.
 */
package com.dravitro.smartalarm.provider.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class SleepPhaseCreator implements Parcelable.Creator<SleepPhase> {
	
	@Override
	public SleepPhase createFromParcel(Parcel parcel) {
		return readPhase(parcel);
	}
	
	@Override
	public SleepPhase[] newArray(int count) {
		return newPhaseArray(count);
	}
	
	public SleepPhase readPhase(Parcel parcel) {
		return new SleepPhase(parcel);
	}

	public SleepPhase[] newPhaseArray(int count) {
		return new SleepPhase[count];
	}

}
