package com.dravitro.smartalarm.provider.domain;

import android.database.Cursor;

public class MusicTrackAndBundle {

	public final MusicTrack track;
	public final MusicBundle bundle;
	
	/**
	 * Constructs a track bundle joining the current cursor row.
	 * 
	 * @param cursor The cursor containing track joined with music bundle.
	 */
	public MusicTrackAndBundle(Cursor cursor) {
		// Both objects read the same current row, so the cursor must hold track and bundle columns
		// and must not move between these two calls.
		track = new MusicTrack(cursor);
		bundle = new MusicBundle(cursor);
	}
	
}
