/*
 * For each bundle, runs TrackDownloader over its tracks, which fetches missing files and records
 * each track's state. It then marks the bundle DOWNLOADED or NONE and stamps date_modified with
 * the shared time. Unlike the icon pass, it writes directly through the resolver, with one update
 * per bundle.
 */
package com.dravitro.smartalarm.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.contract.MusicBundleCallback;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.provider.domain.TracksInfo;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.Lists;

import java.util.ArrayList;

final class MusicStateUpdater implements MusicBundleCallback {

    final ContentResolver resolver;
    final Context context;
    final String type;
    /**
     * One timestamp shared by every bundle in the pass, taken by the caller before iteration
     * starts.
     */
    final Time time;

    MusicStateUpdater(final ContentResolver resolver, final Context context,
                      final String type, final Time time) {
        this.resolver = resolver;
        this.context = context;
        this.type = type;
        this.time = time;
    }

    @Override
    public void onMusicBundle(final MusicBundle bundle) {
        final Uri trackUri = MusicTrackTable.uriForBundle(bundle.id);

        // Receives the file name of each track whose file exists after the download attempt. For
        // example, 4 names collected for a bundle expecting 5 tracks leave the bundle at NONE.
        final ArrayList<String> tracks = Lists.newArrayList();
        MusicTrackTable.queryTracks(resolver, trackUri, new TrackDownloader(this, tracks));

        final TracksInfo bundleDetails = bundle.details;
        final ContentValues values = new ContentValues();
        // the bundle counts as downloaded only when every track file is present
        if (tracks.size() == bundleDetails.tracksCount) {
            ContentValuesHelper.putEnum(values, "music_tracks_state",
                    DownloadState.DOWNLOADED);
            ContentValuesHelper.putTime(values, "date_modified", time);
        } else {
            ContentValuesHelper.putEnum(values, "music_tracks_state",
                    DownloadState.NONE);
            ContentValuesHelper.putTime(values, "date_modified", time);
        }

        resolver.update(bundle.getUri(), values, null, null);
    }
}
