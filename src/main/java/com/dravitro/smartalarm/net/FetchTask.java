/*
 * Base for fetch tasks. Callers invoke execute, which runs the subclass's performFetch. Subclasses
 * supply the request address through buildUrl and read the reply through parse. The keep-alive
 * helpers are static and change a property for the whole process.
 */
package com.dravitro.smartalarm.net;

import android.content.Context;
import android.net.Uri;

import com.google.gson.stream.JsonReader;
import com.dravitro.smartalarm.util.DeviceUtils;

import java.io.IOException;

abstract class FetchTask {

	protected final Context context;

	FetchTask(Context context) {
		this.context = context;
	}

	protected abstract void performFetch() throws ServerException, IOException;

	protected abstract void parse(JsonReader jsonReader) throws IOException;

	public void execute() throws ServerException, IOException {
		performFetch();
	}


	protected abstract Uri buildUrl();

	/**
	 * Turns off HTTP keep-alive when the device does not support it.
	 */
	protected static void disableKeepAliveIfNeeded() {
		if (shouldDisableKeepAlive()) {
			// A system property affects every connection in the process, and nothing here sets it
			// back.
			System.setProperty("http.keepAlive", "false");
		}
	}

	protected static boolean shouldDisableKeepAlive() {
		return !DeviceUtils.supportsKeepAlive();
	}
}
