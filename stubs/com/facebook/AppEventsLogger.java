// Stand-in for the Facebook SDK's AppEventsLogger, which is not served. No event leaves the app.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
    }
}
