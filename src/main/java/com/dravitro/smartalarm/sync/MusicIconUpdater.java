/*
 * Visits each music bundle, totals the size and count of its tracks, and makes sure the bundle's
 * image file is on disk, downloading it when missing. For each bundle it queues one update
 * operation into a list owned by the caller, which applies the list as a batch afterwards. Nothing
 * is written to the provider here. Tracks are gathered through TrackCollector before the totals
 * are taken.
 */
package com.dravitro.smartalarm.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.MusicBundleCallback;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.FileUtils;
import com.dravitro.smartalarm.util.Lists;
import com.dravitro.smartalarm.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

final class MusicIconUpdater implements MusicBundleCallback {

    final ContentResolver resolver;
    final Context context;
    final String type;
    /**
     * Caller-owned batch; each bundle that is handled without an exception appends exactly one
     * update.
     */
    final ArrayList operations;

    MusicIconUpdater(final ContentResolver resolver, final Context context,
                     final String type, final ArrayList<ContentProviderOperation>
            operations) {
        this.resolver = resolver;
        this.context = context;
        this.type = type;
        this.operations = operations;
    }

    @Override
    public void onMusicBundle(final MusicBundle bundle) {
        ContentValues values = new ContentValues();
        final Uri trackUri = MusicTrackTable.uriForBundle(bundle.id);

        final ArrayList<MusicTrack> tracks = Lists.newArrayList();
        // The query fills the list synchronously, so the loop below sums every row returned for
        // this bundle's track URI.
        MusicTrackTable.queryTracks(resolver, trackUri, new TrackCollector(this, tracks));

        // Sizes are summed as int. For example, tracks of 3000 and 4500 give size 7500 and count
        // 2, and a bundle with no tracks stores 0 and 0.
        int totalSize = 0;
        int totalCount = 0;
        for (final MusicTrack track : tracks) {
            totalSize += track.sourceInfo.size;
            totalCount++;
        }
        values.put("music_tracks_size", totalSize);
        values.put("music_tracks_count", totalCount);

        try {
            final String fileName = bundle.imageName;
            // Rejects names that contain a '..' segment, so the file cannot be placed outside the
            // directory for this type.
            if (hasParentSegment(fileName)) {
                throw new IOException("Invalid file name [" + fileName + "]");
            }
            final File file = FileUtils.getOrCreateFile(context, type, fileName);

            // An existing file is reused, so each image is downloaded at most once. A download
            // that leaves no file results in a null image_path.
            if (!file.exists()) {
                NetworkUtils.downloadFile(new URL(bundle.imageUrl.toString()), file);
            }
            if (file.exists()) {
                ContentValuesHelper.putFile(values, "image_path", file);
            } else {
                ContentValuesHelper.putFile(values, "image_path",
                        null);
            }

            final ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newUpdate(MusicBundleContract.CONTENT_URI);
            builder.withValues(values);
            builder.withSelection(BaseColumns._ID + "=?", new String[] {String.valueOf(bundle
                    .id)});
            operations.add(builder.build());
        } catch (final MalformedURLException ex) {
            Log.e(MusicSync.TAG, ex.getMessage(), ex);
        } catch (final IOException ex) {
            Log.e(MusicSync.TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Splits on both slash and backslash. "a/../b" yields a ".." part and returns true, while
     * "..png" or null return false.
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
