/*
 * Tracks a music bundle's download progress as a state, a total size and a track count. Values
 * come from a joined cursor row, a Parcel or a copy of another instance, and are written to
 * ContentValues or a Parcel. The fields are public and mutable, so callers update them directly.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

public class TracksInfo {

	public DownloadState tracksState;
	public int tracksSize;
	public int tracksCount;
	
	//-----------------------------------------------------------------------------------------------------------
	
	public TracksInfo(Cursor cursor) {
		// Reads the music_bundle_-prefixed columns of a joined query, while fillContentValues
		// writes the unprefixed music_tracks_ keys.
		tracksState = CursorHelper.getEnumByName(cursor, "music_bundle_music_tracks_state", DownloadState.values());
		tracksSize = cursor.getInt(cursor.getColumnIndexOrThrow("music_bundle_music_tracks_size"));
		tracksCount = cursor.getInt(cursor.getColumnIndexOrThrow("music_bundle_music_tracks_count"));
	}
	
	public TracksInfo(Parcel parcel) {
		// Must read in the same order writeToParcel writes: state, then size, then count.
		tracksState = ParcelUtils.readEnum(parcel, DownloadState.values());
		tracksSize = parcel.readInt();
		tracksCount = parcel.readInt();		
	}
	
	/**
	 * Copies all three field values from the other instance, so later changes to either object do
	 * not affect the other.
	 */
	public TracksInfo(TracksInfo bundle) {
		tracksState = bundle.tracksState;
		tracksSize = bundle.tracksSize;
		tracksCount = bundle.tracksCount;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public void fillContentValues(ContentValues values) {
		ContentValuesHelper.putEnum(values, "music_tracks_state", tracksState);
		values.put("music_tracks_size", tracksSize);
		values.put("music_tracks_count", tracksCount);
	}

	public void writeToParcel(Parcel parcel) {
		ParcelUtils.writeEnum(parcel, tracksState);
		parcel.writeInt(tracksSize);
		parcel.writeInt(tracksCount);
	}
}
