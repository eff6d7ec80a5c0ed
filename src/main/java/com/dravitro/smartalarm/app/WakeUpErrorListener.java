package com.dravitro.smartalarm.app;

import android.media.MediaPlayer;
import android.util.Log;

/** @see WakeUpMusicService */
class WakeUpErrorListener implements MediaPlayer.OnErrorListener {

	final WakeUpMusicService service;

	WakeUpErrorListener(final WakeUpMusicService service) {
		this.service = service;
	}

	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
		Log.e(WakeUpMusicService.tag, "Error occurred while playing audio.");
		// The failed player is released and the service's reference cleared, so stop() skips it.
		// Returning true suppresses the completion callback.
		mediaPlayer.stop();
		mediaPlayer.release();
		service.mediaPlayer = null;
		return true;
	}
}
