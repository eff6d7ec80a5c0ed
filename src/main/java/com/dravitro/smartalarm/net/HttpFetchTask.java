/*
 * Implements the fetch as one HTTP request. It takes the address from buildUrl, streams a 200
 * reply through a JsonReader into the subclass's parse, and turns any other status into a
 * ServerException. The connection and stream are released in finally, whether parsing succeeds or
 * throws.
 */
package com.dravitro.smartalarm.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpFetchTask extends FetchTask {

	private static final String tag = HttpFetchTask.class.getSimpleName();

	public HttpFetchTask(Context context) {
		super(context);
	}

	@Override
	protected void performFetch() throws ServerException, IOException {
		HttpURLConnection conn = null;
		InputStream retr = null;

		// Runs before the connection is opened, so the property is already in place for it.
		disableKeepAliveIfNeeded();

		try {
			String url = buildUrl().toString();
			conn = (HttpURLConnection) (new URL(url).openConnection());

			int responseCode = conn.getResponseCode();
			switch (responseCode) {
				case HttpURLConnection.HTTP_OK: {
					// read buffer
					retr = new BufferedInputStream(conn.getInputStream());
					JsonReader jsonReader = new JsonReader(new InputStreamReader(retr));
					try {
					    parse(jsonReader);
					} finally {
						jsonReader.close();
					}
					break;
				}
				default: {
					// Any status other than 200 ends here, and the body passed on is empty.
					throw new ServerException("Server error: " + responseCode + " (" + conn.getResponseMessage() + ")", "");
				}
			}

		} finally {
			if (conn != null) {
				conn.disconnect();
			}

			if (retr != null) {
				try {
					retr.close();
				} catch (IOException e) {
					Log.e(tag, "Error in retrieve() - " + e, e);
				}
			}
		}
	}
}
