/*
 * Callback that queryTracks invokes once per track row read from a cursor.
 */
package com.dravitro.smartalarm.provider.contract;

import com.dravitro.smartalarm.provider.domain.MusicTrack;

public interface MusicTrackCallback {
    void accept(MusicTrack track);
}
