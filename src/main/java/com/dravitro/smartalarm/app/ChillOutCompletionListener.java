/*
 * Hands a finished chill-out player back to the chill-out music service, which treats it exactly
 * like any other stopped playback.
 */
package com.dravitro.smartalarm.app;

import android.media.MediaPlayer;

/** @see ChillOutMusicService */
class ChillOutCompletionListener implements MediaPlayer.OnCompletionListener {

	final ChillOutMusicService service;

	ChillOutCompletionListener(final ChillOutMusicService service) {
		this.service = service;
	}

	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		service.onPlaybackStopped(mediaPlayer);
	}
}
