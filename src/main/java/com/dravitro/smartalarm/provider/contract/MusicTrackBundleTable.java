/*
 * Names the content URI and merged column set for reading music bundles joined with their tracks,
 * and builds URIs that filter preloaded tracks by download state.
 */
package com.dravitro.smartalarm.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import com.dravitro.smartalarm.c.DownloadState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MusicTrackBundleTable {
    public static final Uri contentUri = Uri.parse("content://com.dravitro.smartalarm.googleplay.paid/music_track_music_bundle_ref");


    public static final String[] projection;

    public static final Map<String, String> projectionMap;


    public static final List<String> columns = new ArrayList<>();


    // Bundle columns followed by track columns; the track table supplies the shared _id.
    static {
        columns.addAll(Arrays.asList(MusicBundleContract.PROJECTION));
        // List.remove takes out only the first _id entry; the track projection added next supplies
        // its own.
        columns.remove(BaseColumns._ID);
        columns.addAll(Arrays.asList(MusicTrackTable.projection));
        projection = columns.toArray(new String[columns.size()]);

        projectionMap = new HashMap<>();
        projectionMap.putAll(MusicBundleContract.PROJECTION_MAP);
        projectionMap.remove(BaseColumns._ID);
        // Added last so track entries replace any bundle entry with the same key.
        projectionMap.putAll(MusicTrackTable.projectionMap);
    }


    public static Uri uriForState(DownloadState state) {
        // The state goes in as its enum ordinal, so reordering DownloadState constants changes
        // these URIs; the third constant gives .../preloaded/music_tracks_state/2.
        return contentUri.buildUpon().appendEncodedPath("preloaded").appendEncodedPath("music_tracks_state").appendEncodedPath(String.valueOf(state.ordinal())).build();
    }
}
