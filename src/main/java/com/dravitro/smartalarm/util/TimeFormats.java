/*
 * Formats times and durations for display, following the device's 12- or 24-hour setting. It holds
 * string-resource tables for month names, weekday names and elapsed-time formats. Both
 * elapsed-time methods go through ElapsedTime and differ only in the format table they pass. It
 * also provides fresh Time values for now and for the next midnight.
 */
package com.dravitro.smartalarm.util;

import android.content.Context;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.dravitro.smartalarm.googleplay.paid.R;

import java.util.Calendar;

public final class TimeFormats {
    /**
     * Indexed from 0 for January, matching Time.month and Calendar.MONTH.
     */
    public static final int[] MONTH_NAMES = {
            R.string.month_medium_january, R.string.month_medium_february,
            R.string.month_medium_march, R.string.month_medium_april, R.string.month_medium_may,
            R.string.month_medium_june, R.string.month_medium_july, R.string.month_medium_august,
            R.string.month_medium_september, R.string.month_medium_october,
            R.string.month_medium_november, R.string.month_medium_december};

    /**
     * Indexed from 0 for Sunday, matching Time.weekDay. Calendar.DAY_OF_WEEK starts at 1 for
     * Sunday, so subtract 1 before using it here.
     */
    public static final int[] WEEKDAY_NAMES = {
            R.string.weekday_big_sunday, R.string.weekday_big_monday,
            R.string.weekday_big_tuesday, R.string.weekday_big_wednesday,
            R.string.weekday_big_thursday, R.string.weekday_big_friday, R.string.weekday_big_saturday
    };

    /**
     * The order must match ElapsedTime.format: hours and minutes, hours only, minutes only.
     */
    private static final int[] COLORED_ELAPSED_TIME_FORMATS = {
            R.string.elapsed_time_colored_hours_minutes, R.string.elapsed_time_colored_hours,
            R.string.elapsed_time_colored_minutes
    };

    private static final int[] ELAPSED_TIME_FORMATS = {
            R.string.elapsed_time_hours_minutes, R.string.elapsed_time_hours,
            R.string.elapsed_time_minutes,
    };

    /**
     * Returns a new Time on each call, so callers may change it without affecting others, as
     * AlarmScheduler.snoozeAlarm does.
     */
    public static Time now() {
        final Time now = new Time();
        now.setToNow();
        return now;
    }

    /**
     * Clears the time of day and moves to the next calendar day, so the result is the next local
     * midnight even on a day when daylight saving time starts or ends. For example, 15:42 on the
     * 3rd gives 00:00 on the 4th.
     */
    public static Time startOfTomorrow() {
        final Time time = new Time();
        time.setToNow();

        time.second = 0;
        time.minute = 0;
        time.hour = 0;
        time.monthDay++;

        // Recomputes the derived fields after the direct field edits so that toMillis sees a
        // consistent date; true finds whether that midnight is in daylight saving time.
        time.normalize(true);

        return time;
    }

    /**
     * Uses the default time zone. Example: 14:05 shows as "14:05" in 24-hour mode or "2:05 PM" in
     * 12-hour mode.
     */
    public static CharSequence formatTime(Context context, long timeInMillis) {
        final String pattern;
        if (use24HourFormat(context)) {
            pattern = "kk:mm";
        } else {
            pattern = "h:mm aa";
        }

        final Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(timeInMillis);

        return DateFormat.format(pattern, calendar);
    }

    /**
     * Adds the short weekday before the time, e.g. "Tue 14:05"; AlarmScheduler writes this form to
     * the system next-alarm setting.
     */
    public static String formatTimeWithDay(Context context, long timeInMillis) {
        final String pattern;

        if (use24HourFormat(context)) {
            pattern = "E kk:mm";
        } else {
            pattern = "E h:mm aa";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        return calendar == null ? "" : (String) DateFormat.format(pattern, calendar);
    }

    /**
     * Same split as formatElapsedTime but with the colored format strings, with the result turned
     * into a Spannable by DeviceUtils.toSpannable.
     */
    public static Spannable formatColoredElapsedTime(Context context, long durationSeconds) {
        final String elapsedTimeString = new ElapsedTime(durationSeconds).format(context,
                COLORED_ELAPSED_TIME_FORMATS);

        return DeviceUtils.toSpannable(elapsedTimeString);
    }

    public static String formatElapsedTime(Context context, long durationSeconds) {
        return new ElapsedTime(durationSeconds).format(context, ELAPSED_TIME_FORMATS);
    }


    public static boolean use24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Compares only the year, month and day fields, so Times in different zones are matched on
     * their own local dates. Either argument null gives false.
     */
    public static boolean isSameDay(Time timeToCheck, Time otherTime) {
        return timeToCheck != null && otherTime != null &&
                timeToCheck.year == otherTime.year &&
                timeToCheck.month == otherTime.month &&
                timeToCheck.monthDay == otherTime.monthDay;
    }
}
