/*
 * Gathers each music track passed to this callback into a list the caller owns, so the caller can
 * use the complete set afterwards.
 */
package com.dravitro.smartalarm.app;

import com.dravitro.smartalarm.provider.contract.MusicTrackCallback;
import com.dravitro.smartalarm.provider.domain.MusicTrack;

import java.util.ArrayList;

/** @see MusicTrackDeleteService */
class MusicTrackDeleteCollector implements MusicTrackCallback {

	final MusicTrackDeleteService service;
	/**
	 * Shared with the caller and untyped; entries are only appended, in callback order.
	 */
	final ArrayList tracks;

	MusicTrackDeleteCollector(final MusicTrackDeleteService service, final ArrayList tracks) {
		this.service = service;
		this.tracks = tracks;
	}

	@Override
	public void accept(final MusicTrack t) {
		tracks.add(t);
	}
}
