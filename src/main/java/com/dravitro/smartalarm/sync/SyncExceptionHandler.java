/*
 * Catches exceptions that escape the sync thread and only logs them under the adapter's tag, so
 * they are not passed to the thread's default handler.
 */
package com.dravitro.smartalarm.sync;

import android.util.Log;

class SyncExceptionHandler implements Thread.UncaughtExceptionHandler {

    final SyncAdapter adapter;

    SyncExceptionHandler(SyncAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(SyncAdapter.TAG, "Uncaught sync exception, suppressing UI in release build.",
                ex);
    }
}
