/*
 * Robolectric shadow of ContentResolver's static sync-status calls. Observers are added to the
 * shared list in call order, whatever the mask. The callback itself is the handle, so
 * removeStatusChangeListener drops exactly that observer.
 */
package com.dravitro.smartalarm;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's sync status service, which Robolectric lacks: it keeps the status observers so a run
 * can tell them when a sync starts or ends. No sync is ever pending; syncs run when the run calls
 * the adapter.
 */
@Implements(ContentResolver.class)
public class HostContentResolver extends ShadowContentResolver {
    /**
     * Static and public, so it lives as long as the JVM and a run can go through it to call
     * onStatusChanged on each observer.
     */
    public static final List<SyncStatusObserver> observers = new ArrayList<SyncStatusObserver>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        observers.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }

    @Implementation
    protected static boolean isSyncPending(android.accounts.Account account, String authority) {
        return false;
    }
}
