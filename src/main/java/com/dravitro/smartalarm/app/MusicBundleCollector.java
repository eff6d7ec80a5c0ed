/*
 * Collects every music bundle delivered to this callback into a list the caller passes in, so the
 * caller can read the full result once the query returns.
 */
package com.dravitro.smartalarm.app;

import com.dravitro.smartalarm.provider.contract.MusicBundleCallback;
import com.dravitro.smartalarm.provider.domain.MusicBundle;

import java.util.ArrayList;

/** @see MusicTrackDeleteService */
class MusicBundleCollector implements MusicBundleCallback {

	final MusicTrackDeleteService service;
	/**
	 * Shared with the caller and untyped; entries are only appended, in callback order.
	 */
	final ArrayList bundles;

	MusicBundleCollector(final MusicTrackDeleteService service, final ArrayList bundles) {
		this.service = service;
		this.bundles = bundles;
	}

	@Override
	public void onMusicBundle(final MusicBundle b) {
		bundles.add(b);
	}
}
