package com.dravitro.smartalarm.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;

/** @see WakeUpMusicService */
class WakeUpHandler extends Handler {

	final WakeUpMusicService service;

	WakeUpHandler(final WakeUpMusicService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			// Timeout scheduled by play(). It reports the minutes played for the alarm in the
			// message, then stops the service.
			case 1000: {
				Log.v(WakeUpMusicService.tag, "Alarm killer triggered");
                service.sendKilledBroadcast((Alarm)msg.obj);
				service.stopSelf();
				break;
			}
		}
	}
}
