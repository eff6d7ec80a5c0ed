/*
 * Runs on the main thread after a sync status change. If the fragment is attached and has a
 * selected bundle, it asks whether a sync is active for the sync account and the app's authority,
 * stores that flag on the fragment and redraws its header.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.accounts.Account;
import android.content.ContentResolver;
import android.util.Log;

import com.dravitro.smartalarm.sync.GenericAccountService;

class MusicSyncRunnable implements Runnable
{
    final MusicSyncObserver observer;

    MusicSyncRunnable(MusicSyncObserver observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        if (observer.fragment.isAdded() && observer.fragment.bundle != null)
        {
            Account sa = GenericAccountService.getSyncAccount();
            boolean syncActive = ContentResolver.isSyncActive(sa, "com.dravitro.smartalarm.googleplay.paid");
            boolean syncPending = ContentResolver.isSyncPending(sa, "com.dravitro.smartalarm.googleplay.paid");

            // The pending state is only logged. Only the active flag affects the view.
            Log.d(null, "syncActive:" + syncActive + " syncPending:" + syncPending);

            observer.fragment.syncActive = syncActive;
            observer.fragment.updateView();
        }
    }
}
