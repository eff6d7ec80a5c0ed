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
		// Collects alarms whose wake-up track and chill-out track are both set and neither is this
		// track. Alarms whose wake-up track is 0 or equals this track are skipped.
		if (alarm.wakeUp.musicTrackId != 0 && alarm.wakeUp.musicTrackId != track.id) {
			if (alarm.chillOut.musicTrackId == 0 || alarm.chillOut.musicTrackId == track.id) {
				// Chill-out track is unset or is this track.
			} else {
				alarms.add(alarm);
			}
		}
	}
}
