/*
 * Writes a changed alarm volume back through the content resolver on a background thread, then
 * dismisses the volume dialog once the update finishes.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.dravitro.smartalarm.provider.domain.Alarm;

class VolumeUpdateHandler extends AsyncQueryHandler {
	final AlarmVolumeDialogFragment fragment;

	public VolumeUpdateHandler(AlarmVolumeDialogFragment fragment,
			ContentResolver cr) {
		super(cr);
		this.fragment = fragment;
	}

	/**
	 * Copies the fragment's alarm and sets the wake-up volume for mode 0 or the chill-out volume
	 * for mode 1. It starts an update only when the copy differs, using the values
	 * getChangedValues reports against the original; if the volume equals the stored one, nothing
	 * is sent and onUpdateComplete does not run.
	 */
	final void saveVolume(int volume) {
		final Alarm alarm = new Alarm(fragment.alarm);
		switch (fragment.mode) {
		case 0:
			alarm.wakeUp.volume = volume;
			break;
		case 1:
			alarm.chillOut.volume = volume;
			break;
		default:
			throw new IllegalStateException();
		}
		if (!fragment.alarm.equals(alarm)) {
			startUpdate(0, null, alarm.getUri(), alarm.getChangedValues(fragment.alarm), null, null);
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		fragment.dismiss();
	}
}
