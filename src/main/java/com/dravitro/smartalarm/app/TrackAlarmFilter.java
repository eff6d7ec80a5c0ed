package com.dravitro.smartalarm.app;

import com.dravitro.smartalarm.provider.contract.AlarmCallback;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;

import java.util.List;

/** @see MusicBundleDeleteService */
class TrackAlarmFilter implements AlarmCallback {

	final MusicBundleDeleteService service;
	final MusicTrack track;
	final List alarms;

	TrackAlarmFilter(final MusicBundleDeleteService service, final MusicTrack track, final List collector) {
		this.service = service;
		this.track = track;
		this.alarms = collector;
	}

	@Override
	public void onAlarm(final Alarm alarm) {
		// Collects alarms whose wake-up or chill-out track is set and is not this track, as either
		// may point at a deleted track. Alarms whose tracks are all unset or this track are skipped.
		if ((alarm.wakeUp.musicTrackId != 0 && alarm.wakeUp.musicTrackId != track.id)
				|| (alarm.chillOut.musicTrackId != 0 && alarm.chillOut.musicTrackId != track.id)) {
			alarms.add(alarm);
		}
	}
}
