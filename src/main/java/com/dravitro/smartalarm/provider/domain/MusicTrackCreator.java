/*
 * Rebuilds MusicTrack objects from a Parcel for Android's Parcelable mechanism; both interface
 * methods delegate to public helpers that call the MusicTrack parcel constructor or allocate an
 * empty array.
 */
package com.dravitro.smartalarm.provider.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class MusicTrackCreator implements Parcelable.Creator<MusicTrack> {

	@Override
	public MusicTrack createFromParcel(Parcel parcel) {
		return readTrack(parcel);
	}

	@Override
	public MusicTrack[] newArray(int count) {
		return newTrackArray(count);
	}

	public MusicTrack readTrack(Parcel parcel) {
		return new MusicTrack(parcel);
	}
	
	public MusicTrack[] newTrackArray(int count) {
		return new MusicTrack[count];
	}
}
