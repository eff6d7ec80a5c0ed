/*
 * Removes the music bundles chosen by MusicBundleCollector together with their tracks.
 * onHandleIntent does not read the intent. It collects the bundles and, for each one, deletes
 * every track's file and row, then the bundle's image file, and finally the bundle row. Failed
 * file deletes are only logged, and the rows are still deleted.
 */
package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.util.Lists;

import java.io.File;
import java.util.ArrayList;

/**
 * Track delete service.
 */
public class MusicTrackDeleteService extends IntentService {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = MusicTrackDeleteService.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    public MusicTrackDeleteService() {
        super(TAG);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * deleteTracks.
     */
    private void deleteTracks(MusicBundle bundle, ContentResolver resolver) {
        // Collect bundled tracks.
        final ArrayList<MusicTrack> musicTracks = Lists.newArrayList();
        // MusicTrackDeleteCollector fills musicTracks with the bundle's tracks before any deletion
        // starts.
        MusicTrackTable.queryTracks(resolver,
            MusicTrackTable.uriForBundle(bundle.id),
            new MusicTrackDeleteCollector(this, musicTracks));

        // Delete track files and their rows.
        for (MusicTrack track : musicTracks) {
            try {
                File file = track.sourceInfo.path;
                // A track with no stored path skips the file step, but its row is still deleted.
                if ((file != null) && !file.delete()) {
                    Log.e(TAG, "Unable delete: " + file);
                }

                resolver.delete(track.getUri(), null, null);
            } catch (Exception exception) {
                // A failure on one track is logged and the remaining tracks are still processed.
                Log.e(TAG, exception.getMessage(), exception);
            }
        }
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    protected void onHandleIntent(Intent intent) {
        final ContentResolver resolver = getContentResolver();

        // Collect bundles to delete.
        final ArrayList<MusicBundle> musicBundles = Lists.newArrayList();
        MusicBundleContract.forEachMusicBundle(resolver,
            MusicBundleContract.CONTENT_URI,
            new MusicBundleCollector(this, musicBundles));

        // For each bundle delete tracks and its references.
        for (MusicBundle bundle : musicBundles) {
            // The order is tracks first, then the image file, then the bundle row.
            deleteTracks(bundle, resolver);

            // Delete bundle icon local file.
            File imageFile = bundle.imagePath;
            // A missing image path is skipped, and a failed delete is only logged.
            if ((imageFile != null) && !imageFile.delete()) {
                Log.e(TAG, "Unable delete: " + imageFile);
            }

            resolver.delete(bundle.getUri(), null, null);
        }
    }

    /*--------------------------------------------------------------------------------------------*/

}
