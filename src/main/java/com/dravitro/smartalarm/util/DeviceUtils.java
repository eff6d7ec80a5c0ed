/*
 * Static helpers that test the running API level against fixed thresholds, turn HTML into styled
 * text and prepare a window. The checks read only Build.VERSION.SDK_INT.
 */
package com.dravitro.smartalarm.util;

import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Window;

public final class DeviceUtils {
    /**
     * Notification actions, priority and build() need API 16.
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * Exact alarms (AlarmManager.setExact) need API 19.
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * HttpURLConnection before API 8 could hand out broken pooled connections, so keep-alive is
     * only trusted from then on.
     */
    public static boolean supportsKeepAlive() {
        return Build.VERSION.SDK_INT >= 8;
    }

    /**
     * Turns an HTML-styled string, such as a colored elapsed time, into styled text.
     */
    public static Spannable toSpannable(String html) {
        // Html.fromHtml gives a Spanned. Copying it into a SpannableString yields text whose spans
        // callers can still add or remove.
        return new SpannableString(Html.fromHtml(html));
    }

    public static void setupWindow(Window window) {
        // Nothing to set up: the theme gives the window everything it needs.
    }
}
