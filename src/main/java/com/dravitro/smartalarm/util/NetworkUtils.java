/*
 * Static network helpers. One checks connectivity through ConnectivityManager. The other streams
 * an HTTP GET body into a file and deletes that file when any IOException ends the download.
 */
package com.dravitro.smartalarm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {
    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isConnected(Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when the device has no default network.
        final NetworkInfo info = manager.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /**
     * Callers take an existing file as a complete download, so a failed download leaves no file
     * behind.
     */
    public static void downloadFile(URL url, File file) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        InputStream in = null;

        try {
            connection.setRequestMethod("GET");

            final int code = connection.getResponseCode();
            // Any other status, such as 204 or 404, is treated as an error, so a body is written
            // only for 200 OK.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for [" + url + "]");
            }

            in = connection.getInputStream();
            FileUtils.copyStream(in, file);
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            // The delete runs before the finally block closes the stream, and the original
            // exception is rethrown unchanged.
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }
}
