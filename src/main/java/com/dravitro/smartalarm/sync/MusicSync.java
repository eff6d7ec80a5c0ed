/*
 * Runs the music part of a sync in three ordered passes that share one operations list. First the
 * remote catalog task's operations are applied as a batch. Next, bundle icons are fetched and
 * their updates applied. Last, bundles in the DOWNLOADING state have their tracks downloaded. The
 * list is cleared after each batch so no operation is applied twice, and the later passes query
 * bundles only after the catalog rows are written.
 */
package com.dravitro.smartalarm.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.net.ServerException;
import com.dravitro.smartalarm.net.sync.MusicCatalogTask;
import com.dravitro.smartalarm.provider.contract.MusicBundleCallback;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;

import java.io.IOException;
import java.util.ArrayList;

public final class MusicSync {

    private MusicSync() {
        // cannot be instantiated.
    }

    static final String TAG = MusicSync.class.getSimpleName();

    /**
     * Asks the system for a manual sync of the app's account and authority. The extras carry no
     * "music" flag, so the adapter includes the music passes.
     */
    public static void requestMusicSync() {
        Log.i(TAG, "requestMusicSync()");
        final Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(GenericAccountService.getSyncAccount(),
                "com.dravitro.smartalarm.googleplay.paid", extras);
    }

    /**
     * A failure in any batch propagates to the caller and stops the later passes; for example, a
     * failed catalog batch means no icons or tracks are fetched.
     */
    static void syncMusic(final Context context, final SyncResult syncResult) throws
            OperationApplicationException, RemoteException, ServerException, IOException {
        final ContentResolver resolver = context.getContentResolver();
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        {
            Log.i(TAG, "Remote syncing musics");
            // The task gets the SyncResult and fills its own operations list, which is added to
            // the shared list before applying.
            final MusicCatalogTask task = new MusicCatalogTask(context, syncResult);
            task.execute();
            operations.addAll(task.operations);
            resolver.applyBatch("com.dravitro.smartalarm.googleplay.paid", operations);
            operations.clear();
        }

        {
            Log.i(TAG, "Downloading musics icons");
            collectMusicUpdates(context, "icons", operations);
            resolver.applyBatch("com.dravitro.smartalarm.googleplay.paid", operations);
            operations.clear();
        }

        {
            Log.i(TAG, "Downloading musics");
            downloadMusics(context, "musics");
            resolver.applyBatch("com.dravitro.smartalarm.googleplay.paid", operations);
            operations.clear();
        }
    }

    static void downloadMusics(final Context context, final String type) {
        final Time now = new Time();
        now.setToNow();
        final ContentResolver resolver = context.getContentResolver();
        // Only bundles whose track state is DOWNLOADING are visited, and MusicStateUpdater moves
        // each one to DOWNLOADED or NONE.
        final Uri uri = MusicBundleContract.getUriForTracksState(DownloadState.DOWNLOADING);
        final MusicBundleCallback callback =
                new MusicStateUpdater(resolver, context, type, now);

        MusicBundleContract.forEachMusicBundle(resolver, uri, callback);
    }

    static void collectMusicUpdates(final Context context, final String type,
                                    final ArrayList<ContentProviderOperation> operations) {

        final ContentResolver resolver = context.getContentResolver();
        final MusicBundleCallback callback = new MusicIconUpdater(resolver, context, type,
                operations);

        // Every bundle is visited, not a filtered subset, so each pass re-checks all icons and
        // recomputes all track totals.
        MusicBundleContract.forEachMusicBundle(resolver, MusicBundleContract.CONTENT_URI, callback);
    }

}
