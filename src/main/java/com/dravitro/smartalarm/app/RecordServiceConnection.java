/*
 * Passes service-binding events on to a RecordServiceListener held by weak reference. On connect,
 * it unwraps the RecordServiceBinder and passes the service to the listener. On disconnect, it
 * notifies the listener. If the listener has already been collected, both callbacks do nothing.
 */
package com.dravitro.smartalarm.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

public final class RecordServiceConnection implements ServiceConnection {

	private final WeakReference<RecordServiceListener> listenerRef;

	public RecordServiceConnection(final RecordServiceListener listener) {
		listenerRef = new WeakReference<RecordServiceListener>(listener);
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder binder) {
		// The cast assumes the binder came from RecordService.onBind; the service passed on may be
		// null if it was collected.
		final RecordService recordService = ((RecordServiceBinder)binder).getService();
		final RecordServiceListener listener = listenerRef.get();
		if (listener != null) {
			listener.onConnected(recordService);
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		final RecordServiceListener listener = listenerRef.get();
		if (listener != null) {
			listener.onDisconnected();
		}
	}
}
