/*
 * Collects every music track delivered to this callback into a caller-supplied list, so the caller
 * reads the whole result after the query finishes.
 */
package com.dravitro.smartalarm.app;

import com.dravitro.smartalarm.provider.contract.MusicTrackCallback;
import com.dravitro.smartalarm.provider.domain.MusicTrack;

import java.util.ArrayList;

/** @see MusicBundleDeleteService */
class MusicBundleTrackCollector implements MusicTrackCallback {

	final MusicBundleDeleteService service;
	/**
	 * Shared with the caller and untyped; entries are only appended, in callback order.
	 */
	final ArrayList tracks;

	MusicBundleTrackCollector(final MusicBundleDeleteService service, final ArrayList tracks) {
		this.service = service;
		this.tracks = tracks;
	}

	@Override
	public void accept(final MusicTrack t) {
		tracks.add(t);
	}
}
