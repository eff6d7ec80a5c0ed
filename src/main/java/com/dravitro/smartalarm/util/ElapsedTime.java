/*
 * Splits a duration in seconds into whole hours and leftover minutes, drops any remaining seconds,
 * and picks one of three format strings to show the result.
 */
package com.dravitro.smartalarm.util;

import android.content.Context;
import android.text.format.DateUtils;

public final class ElapsedTime {

    public final long hours;

    public final long minutes;

    /**
     * Example: 3725 s gives hours = 1, leaving 125 s, then minutes = 2, and the last 5 s are
     * discarded. Input under 60 s, or negative, gives 0 and 0.
     */
    public ElapsedTime(long durationSeconds) {
        long seconds = durationSeconds;
        long hours = 0;
        long minutes = 0;

        final long hourSeconds = DateUtils.HOUR_IN_MILLIS / DateUtils.SECOND_IN_MILLIS;

        if (durationSeconds >= hourSeconds) {
            hours = seconds / hourSeconds;
            seconds -= hours * hourSeconds;
        }

        final long minSeconds = DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS;

        if (seconds >= minSeconds) {
            minutes = seconds / minSeconds;
            seconds -= minutes * minSeconds;
        }

        this.hours = hours;
        this.minutes = minutes;
    }

    /**
     * formatIds must hold three string ids in this order: hours and minutes, hours only, minutes
     * only. For example, 3600 s uses the second. Any duration with no hours, including 0 minutes,
     * uses the third.
     */
    public String format(Context context, int[] formatIds) {
        final String string;

        if (hours > 0 && minutes > 0) {
            string = context.getString(formatIds[0], hours, minutes);
        } else if (hours > 0) {
            string = context.getString(formatIds[1], hours);
        } else {
            string = context.getString(formatIds[2], minutes);
        }

        return string;
    }
}
