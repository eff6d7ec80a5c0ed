/*
 * Shows the current time on the first line and an optional alarm line below it. setAlarm builds
 * the alarm line once and keeps it in alarmText, and updateTime joins it to a freshly formatted
 * current time. A MinuteTicker calls updateTime at each minute boundary while the view is
 * attached. onAttachedToWindow refreshes at once because the ticker's first run waits for the next
 * boundary.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.util.TimeFormats;

/**
 * The current time and, below it, the alarm's wake-up time. A best-phase alarm with a wake-up
 * window shows the window instead, e.g. "6:30 – 7:00". The time is refreshed every minute while
 * attached to a window.
 */
public class DigitalClockView extends TextView {

    /**
     * The alarm line, or null when no alarm is shown.
     */
    private CharSequence alarmText;

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ticker is held by no field; the view's attach-state listener list keeps it alive as
        // long as the view.
        new MinuteTicker(this, new Runnable() {
            @Override
            public void run() {
                updateTime();
            }
        });
    }

    /**
     * noAlarm true (no sleep mode alarm, or the alert screen) shows the time only.
     * wakeUpWindowMinutes is the wake-up window preference, 0 when unset.
     */
    public void setAlarm(Alarm alarm, boolean noAlarm, int wakeUpWindowMinutes) {
        if (noAlarm) {
            alarmText = null;
        } else {
            // alarm is read only on this branch, so a null alarm is allowed only together with
            // noAlarm true.
            final Context context = getContext();
            final long wakeUpMillis = alarm.getWakeUpTime().toMillis(false);
            if (alarm.sleepMode.isBestPhase() && wakeUpWindowMinutes > 0) {
                // The int minutes are multiplied by a long, so the product is computed in long.
                // Example: a 7:15 wake-up with a 45-minute window starts the range at 6:30.
                final long startMillis = wakeUpMillis - wakeUpWindowMinutes * DateUtils.MINUTE_IN_MILLIS;
                alarmText = context.getString(R.string.time_range_template,
                        TimeFormats.formatTime(context, startMillis),
                        TimeFormats.formatTime(context, wakeUpMillis));
            } else {
                alarmText = TimeFormats.formatTime(context, wakeUpMillis);
            }
        }
        updateTime();
    }

    private void updateTime() {
        final CharSequence time = TimeFormats.formatTime(getContext(), System.currentTimeMillis());
        if (alarmText == null) {
            setText(time);
        } else {
            setText(time + "\n" + alarmText);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTime();
    }
}
