/*
 * Syncs weather for a given location by running the forecast task and then the current-weather
 * task. Both tasks' operations go into one list, which is applied in a single batch. A null
 * location skips the network calls and the batch. A weather-only sync can also be requested
 * through the sync framework, with the location passed in the extras.
 */
package com.dravitro.smartalarm.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dravitro.smartalarm.c.SimpleLocation;
import com.dravitro.smartalarm.net.ServerException;
import com.dravitro.smartalarm.net.sync.CurrentWeatherTask;
import com.dravitro.smartalarm.net.sync.ForecastWeatherTask;

import java.io.IOException;
import java.util.ArrayList;

public final class WeatherSync {

    private WeatherSync() {
        // cannot be instantiated.
    }

    private static final String TAG = WeatherSync.class.getSimpleName();

    static void syncWeather(final Context context,
                            final SimpleLocation simpleLocation) throws OperationApplicationException, RemoteException, ServerException, IOException {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final ContentResolver resolver = context.getContentResolver();
        // Without a location there is nothing to query, so the method returns with nothing
        // written.
        if (simpleLocation != null) {
            Log.i(TAG, "Remote syncing weather forecast");
            final ForecastWeatherTask task = new ForecastWeatherTask(context, simpleLocation);
            task.execute();
            operations.addAll(task.operations);

            Log.i(TAG, "Remote syncing weather forecast");
            final CurrentWeatherTask currentWeatherTask = new CurrentWeatherTask(context, simpleLocation);
            currentWeatherTask.execute();
            operations.addAll(currentWeatherTask.operations);

            // One batch covers both tasks, so if the current-weather task throws, neither set of
            // operations is applied.
            resolver.applyBatch("com.dravitro.smartalarm.googleplay.paid", operations);
            operations.clear();
        }
    }

    /**
     * The location must not be null, because it is written into the extras; the sync adapter reads
     * it back with SimpleLocation.fromBundle.
     */
    public static void requestWeatherSync(final SimpleLocation simpleLocation) {
        Log.i(TAG, "requestWeatherSync()");
        final Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // tells the sync adapter to skip the music sync
        extras.putBoolean("music", true);
        simpleLocation.saveToBundle(extras);
        ContentResolver.requestSync(GenericAccountService.getSyncAccount(), "com.dravitro.smartalarm.googleplay.paid", extras);
    }

}
