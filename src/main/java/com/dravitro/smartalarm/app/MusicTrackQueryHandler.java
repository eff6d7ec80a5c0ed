/*
 * Loads the chill-out alarm's music track without blocking the calling thread. When the track is
 * found, it moves the chill-out service into the foreground with a notification for that track.
 * queryTrack starts the lookup, and onQueryComplete reads the result.
 */
package com.dravitro.smartalarm.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.util.AlarmNotifications;

/** @see ChillOutMusicService */
class MusicTrackQueryHandler extends AsyncQueryHandler {

	final ChillOutMusicService service;

	public MusicTrackQueryHandler(final ChillOutMusicService service, final ContentResolver cr) {
		super(cr);
		this.service = service;
	}

	final void queryTrack() {
		// Reads service.alarm when called, so the service must hold its alarm first; the token 0
		// and the null cookie are not read back.
		final Uri uri = MusicTrackTable.uriForId(service.alarm.chillOut.musicTrackId);
		startQuery(0, null, uri, MusicTrackTable.projection, null, null, null);
	}

	@Override
	protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
		MusicTrack t = null;
		try {
			// Only the first row is used; a null or empty cursor leaves t null.
			if (cursor != null && cursor.moveToFirst()) {
				t = new MusicTrack(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (t == null) {
			Log.v(ChillOutMusicService.TAG, "MusicTrack not found in database, bail.");
		} else {
			// Notification id 103 differs from the recording service's 102, so both notifications
			// can show at once.
			service.startForeground(103, AlarmNotifications.buildChillOutNotification(service, t));
		}
	}
}
