/*
 * Exposes one process-wide SyncAdapter to the sync framework through its binder.
 */
package com.dravitro.smartalarm.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SyncService extends Service {

    private static final String TAG = SyncService.class.getSimpleName();
    private static final Object LOCK = new Object();
    /**
     * Created once under LOCK and kept across service instances. It is built from the application
     * context, not from the service itself.
     */
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        Log.i(TAG, "Service created");
        synchronized (LOCK) {
            if (syncAdapter == null) {
                // autoInitialize and allowParallelSyncs are both false, so this adapter runs one
                // sync at a time.
                syncAdapter = new SyncAdapter(getApplicationContext(), false, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
