package com.dravitro.smartalarm.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/** @see ChillOutMusicService */
class ChillOutHandler extends Handler {

	final ChillOutMusicService service;

	ChillOutHandler(final ChillOutMusicService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			// 1001 ends the service. 1000 is the playback timeout and stops the current player.
			case 1001: {
                service.finishService();
				break;
			}
			case 1000: {
				Log.v(ChillOutMusicService.TAG, "ChillOut killer triggered");
				service.onPlaybackStopped(service.mediaPlayer);
				break;
			}
		}
	}
}
