/*
 * Receives each MusicBundle that forEachMusicBundle builds from a cursor row.
 */
package com.dravitro.smartalarm.provider.contract;

import com.dravitro.smartalarm.provider.domain.MusicBundle;

public interface MusicBundleCallback {
    void onMusicBundle(MusicBundle musicPack);
}
