/*
 * Binder given to bound clients; it holds the service weakly, so getService returns null once the
 * service has been garbage collected.
 */
package com.dravitro.smartalarm.app;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class RecordServiceBinder extends Binder {

	private final WeakReference<RecordService> serviceRef;

	public RecordServiceBinder(final RecordService s) {
		serviceRef = new WeakReference<RecordService>(s);
	}

	public RecordService getService() {
		return serviceRef.get();
	}
}
