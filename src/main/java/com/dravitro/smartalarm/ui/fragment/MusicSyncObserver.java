/*
 * Posts each sync status callback to the fragment's main-thread handler as a MusicSyncRunnable
 * instead of touching views from the callback's thread.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.SyncStatusObserver;

class MusicSyncObserver implements SyncStatusObserver
{
    final MusicFragment fragment;

    MusicSyncObserver(MusicFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onStatusChanged(int which)
    {
        fragment.handler.post(new MusicSyncRunnable(this));
    }
}
