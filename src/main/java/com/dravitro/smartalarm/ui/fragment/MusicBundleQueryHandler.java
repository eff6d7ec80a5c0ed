/*
 * Saves a bundle's next download state to the content provider off the main thread and reacts when
 * the write finishes. toggleDownload works out the new state and a token from the current one.
 * onUpdateComplete gets that token back with the written copy as the cookie. It stores the copy as
 * the fragment's bundle, posts a sync status refresh that redraws the header, and then requests a
 * music sync or starts the delete service.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;

import com.dravitro.smartalarm.app.MusicBundleDeleteService;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.domain.TracksInfo;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.sync.MusicSync;

class MusicBundleQueryHandler extends AsyncQueryHandler
{
    /**
     * The callbacks read and write the fragment's package-visible bundle, syncObserver and
     * queryHandler fields directly.
     */
    final MusicFragment fragment;
    final ContentResolver contentResolver;

    public MusicBundleQueryHandler(MusicFragment fragment, ContentResolver contentResolver)
    {
        super(contentResolver);
        this.fragment = fragment;
        this.contentResolver = contentResolver;
    }

    // Token 1 starts a download, 2 stops it, 3 deletes the downloaded tracks
    final void toggleDownload(MusicBundle bundle)
    {
        // Only a copy is changed, so the fragment's bundle keeps its old state until
        // onUpdateComplete swaps the copy in.
        MusicBundle copy = new MusicBundle(bundle);
        TracksInfo details = copy.details;

        int what;

        // For example, a NONE bundle is saved as DOWNLOADING, and a DOWNLOADED one is saved as
        // DELETING.
        switch (details.tracksState)
        {
            case NONE:
                what = 1;
                details.tracksState = DownloadState.DOWNLOADING;
                break;

            case DOWNLOADING:
                what = 2;
                details.tracksState = DownloadState.NONE;
                break;

            // A bundle that is already deleting cannot be toggled, and nothing is written.
            case DELETING:
                return;

            case DOWNLOADED:
                what = 3;
                details.tracksState = DownloadState.DELETING;
                break;
            default:
                throw new IllegalStateException();
        }

        // The copy is passed as the cookie, so the completion callback receives exactly the state
        // that was written.
        fragment.queryHandler.startUpdate(what, copy, copy.getUri(), copy.toContentValues(), null, null);
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result)
    {
        // Results that arrive after the fragment is detached, or while it has no selected bundle,
        // are dropped.
        if (fragment.isAdded() && fragment.bundle != null)
        {
            fragment.bundle = (MusicBundle) cookie;

            // Posts a sync status refresh, which ends in updateView and shows the new state on the
            // button.
            fragment.syncObserver.onStatusChanged(0);

            // Token 2 needs nothing beyond the state write and the refresh.
            switch (token)
            {
                case 1:
                    MusicSync.requestMusicSync();
                    break;

                case 3:
                    Activity activity = fragment.getActivity();
                    if (activity != null)
                    {
                        Intent service = MusicBundleDeleteService.createIntent(activity, fragment.bundle);

                        activity.startService(service);
                    }
                    break;
            }
        }
    }
}
