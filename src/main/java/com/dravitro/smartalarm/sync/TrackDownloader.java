/*
 * Handles one track per call during the download pass. It checks the file name, downloads the file
 * if it is not on disk, and writes the track's source_state and source_path through the owner's
 * resolver. Names of tracks whose file exists are appended to the owner's list, which
 * MusicStateUpdater compares against the expected count. Any failure removes the partial file and
 * records the track as NONE without stopping the other tracks.
 */
package com.dravitro.smartalarm.sync;

import android.content.ContentValues;
import android.util.Log;

import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.contract.MusicTrackCallback;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.FileUtils;
import com.dravitro.smartalarm.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

class TrackDownloader implements MusicTrackCallback {

    final MusicStateUpdater owner;
    final ArrayList tracks;

    TrackDownloader(final MusicStateUpdater owner, ArrayList tracks) {
        this.owner = owner;
        this.tracks = tracks;
    }

    @Override
    public void accept(MusicTrack track) {
        // Declared outside the try so the catch block can delete a file created before the
        // failure.
        File file = null;
        try {
            final String fileName = track.sourceInfo.name;
            if (hasParentSegment(fileName)) {
                throw new IOException("Invalid file name [" + fileName + "]");
            }
            file = FileUtils.getOrCreateFile(owner.context, owner.type, fileName);

            if (!file.exists()) {
                NetworkUtils.downloadFile(new URL(track.sourceInfo.url.toString()), file);
            }

            final ContentValues values = new ContentValues();
            if (file.exists()) {
                // Added only on success. A file still missing after the download leaves the name
                // out, which keeps the bundle from counting as downloaded.
                tracks.add(fileName);
                ContentValuesHelper.putEnum(values, "source_state",
                        DownloadState.DOWNLOADED);
                ContentValuesHelper.putFile(values, "source_path", file);
            } else {
                ContentValuesHelper.putEnum(values, "source_state",
                        DownloadState.NONE);
                ContentValuesHelper.putFile(values, "source_path",
                        null);
            }
            owner.resolver.update(track.getUri(), values, null, null);

        } catch (Exception e) {
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    Log.e(MusicSync.TAG, "Unable remove [" + file + "]");
                }
            }
            final ContentValues values = new ContentValues();
            ContentValuesHelper.putEnum(values, "source_state",
                    DownloadState.NONE);
            ContentValuesHelper.putFile(values, "source_path",
                    null);
            owner.resolver.update(track.getUri(), values, null, null);
            Log.e(MusicSync.TAG, "Unable download " + track, e);
        }

    }

    /**
     * Same check as the icon pass: "music/../x.mp3" returns true, while "x..mp3" returns false.
     */
    private static boolean hasParentSegment(final String name) {
        if (name == null) {
            return false;
        }
        for (final String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
}
