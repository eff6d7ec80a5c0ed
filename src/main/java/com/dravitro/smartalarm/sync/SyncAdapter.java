/*
 * Performs a sync for the app's account. It reads flags and an optional location from the request
 * extras, skips upload requests, and stops when there is no network. Otherwise it syncs weather
 * and, unless the music flag is set, runs the music passes. Network, feed-parsing and
 * provider-batch failures are caught and recorded in the SyncResult instead of escaping.
 * Exceptions left uncaught on the sync thread go to SyncExceptionHandler.
 */
package com.dravitro.smartalarm.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dravitro.smartalarm.c.SimpleLocation;
import com.dravitro.smartalarm.net.ApiException;
import com.dravitro.smartalarm.util.NetworkUtils;

import java.io.IOException;

class SyncAdapter extends AbstractThreadedSyncAdapter {

    static final String TAG = SyncAdapter.class.getSimpleName();

    public SyncAdapter(final Context context, final boolean autoInitialize,
                       final boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras,
                              final String authority, final ContentProviderClient provider,
                              final SyncResult syncResult) {
        // Only the sync's own worker thread hands its uncaught exceptions to SyncExceptionHandler;
        // the other threads keep the default handler.
        Thread.currentThread().setUncaughtExceptionHandler(new SyncExceptionHandler(this));
        // Upload requests return before any logging or work, so local changes never trigger a
        // remote sync here.
        final boolean upload = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);
        final boolean manualSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        final boolean initialize = extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);
        final boolean music = extras.getBoolean("music", false);
        // WeatherSync does nothing when this location is null.
        final SimpleLocation simpleLocation = SimpleLocation.fromBundle(extras);

        if (upload) {
            return;
        }
        Log.i(TAG, "Beginning synchronization" +
                "  manualSync=" + manualSync +
                " initialize=" + initialize);

        try {
            final Context context = getContext();

            Log.i(TAG, "Performing sync");

            // Without a network the run returns without touching syncResult.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }

            long startwork = System.currentTimeMillis();
            WeatherSync.syncWeather(context, simpleLocation);
            // The music flag is set by requestWeatherSync and makes this a weather-only run.
            if (!music) {
                MusicSync.syncMusic(context, syncResult);
            }
            long endwork = System.currentTimeMillis();
            Log.d(TAG, "Remote sync took " + (endwork - startwork) + "ms");
            // Counts one update and one entry per successful run, however many rows the batches
            // changed.
            syncResult.stats.numUpdates += 1;
            syncResult.stats.numEntries += 1;
            Log.i(TAG, "Sync complete");

        } catch (final IOException ex) {
            // In SyncResult terms, numIoExceptions marks a soft error, while numParseExceptions
            // and databaseError mark hard errors.
            syncResult.stats.numIoExceptions += 1;
            Log.e(TAG, "Error reading from network: " + ex.toString(), ex);
            return;
        } catch (final ApiException ex) {
            Log.e(TAG, "Error parsing feed: " + ex.toString(), ex);
            syncResult.stats.numParseExceptions += 1;
            return;
        } catch (final RemoteException ex) {
            Log.e(TAG, "Error updating database: " + ex.toString());
            syncResult.databaseError = true;
            return;
        } catch (final OperationApplicationException ex) {
            Log.e(TAG, "Error updating database: " + ex.toString());
            syncResult.databaseError = true;
            return;
        }

        Log.i(TAG, "Synchronization complete");
    }
}
