/*
 * Ends wake-up playback when the call state leaves idle and differs from the state seen at start,
 * reporting the minutes played first.
 */
package com.dravitro.smartalarm.app;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** @see WakeUpMusicService */
class WakeUpPhoneStateListener extends PhoneStateListener {

	final WakeUpMusicService service;

	WakeUpPhoneStateListener(final WakeUpMusicService service) {
		super();
		this.service = service;
	}

	@Override
	public void onCallStateChanged(final int state, final String incomingNumber) {
		// Example: ringing after an idle start stops the alarm; if the phone was off-hook at
		// start, only a change to ringing does.
		if (state != TelephonyManager.CALL_STATE_IDLE && state != service.callState) {
            service.sendKilledBroadcast(service.alarm);
			service.stopSelf();
		}
	}
}
