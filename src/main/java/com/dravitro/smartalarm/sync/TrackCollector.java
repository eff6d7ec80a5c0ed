/*
 * Appends every track reported by a query to the list it was given, so that MusicIconUpdater can
 * total the tracks afterwards.
 */
package com.dravitro.smartalarm.sync;

import com.dravitro.smartalarm.provider.contract.MusicTrackCallback;
import com.dravitro.smartalarm.provider.domain.MusicTrack;

import java.util.ArrayList;

class TrackCollector implements MusicTrackCallback {

    final MusicIconUpdater owner;
    final ArrayList tracks;

    TrackCollector(final MusicIconUpdater owner, ArrayList tracks) {
        this.owner = owner;
        this.tracks = tracks;
    }

    @Override
    public void accept(MusicTrack track) {
        tracks.add(track);
    }
}
