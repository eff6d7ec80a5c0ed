/*
 * Logs a chill-out playback error and passes the failed player to the service's normal stop
 * handling.
 */
package com.dravitro.smartalarm.app;

import android.media.MediaPlayer;
import android.util.Log;

/** @see ChillOutMusicService */
class ChillOutErrorListener implements MediaPlayer.OnErrorListener {

	final ChillOutMusicService service;

	ChillOutErrorListener(final ChillOutMusicService service) {
		this.service = service;
	}

	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
		Log.e(ChillOutMusicService.TAG, "Error occurred while playing audio.");
		service.onPlaybackStopped(mediaPlayer);
		// Returning true marks the error as handled, so the player does not also call its
		// completion listener.
		return true;
	}
}
