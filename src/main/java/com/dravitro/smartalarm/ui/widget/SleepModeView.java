/*
 * Sets its text from the string resource that the alarm's sleep mode type names, so setAlarm needs
 * an alarm whose sleepMode and type are non-null.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * Shows the title of an alarm's sleep mode.
 */
public class SleepModeView extends TextView {

    public SleepModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlarm(Alarm alarm) {
        setText(alarm.sleepMode.type.getTitleResId());
    }
}
