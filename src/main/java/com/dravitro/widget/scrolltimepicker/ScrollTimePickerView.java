/*
 * Combines an hour picker, a minute picker and AM and PM labels, all found by ids from attributes,
 * into a time picker whose public hour is on a 0 to 23 scale. In 12-hour mode it maps hours onto 1
 * to 12 plus the isPm flag, and getCurrentHour maps back; in 24-hour mode the picker value is used
 * as is. The mode starts from the system setting, and a TimeFormatObserver watches that setting
 * only while attached. onFinishInflate must run before the setters and getters, which use the
 * pickers.
 */
package com.dravitro.widget.scrolltimepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ScrollTimePickerView extends RelativeLayout {

    private int hoursId;
    private ScrollNumberPickerView hoursPicker;

    private int minutesId;
    private ScrollNumberPickerView minutesPicker;

    private int amId;
    private TextView amView;

    private int pmId;
    private TextView pmView;

    /**
     * isPm matters only in 12-hour mode, where getCurrentHour and updateAmPmVisibility read it.
     */
    boolean is24Hour;
    boolean isPm;

    private ContentObserver timeFormatObserver;
    /**
     * Guards against registering the observer twice across repeated attaches.
     */
    private boolean observerRegistered;
    private OnTimeChangeListener timeChangedListener;

    public ScrollTimePickerView(Context context) {
        this(context, null);
    }

    public ScrollTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTimePickerView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);

        if (attrs != null) {
            final TypedArray attrsArray = context.obtainStyledAttributes(attrs, StyleableIds.ScrollTimePickerView, def, 0);
            if (attrsArray != null) {
                try {
                    hoursId = attrsArray.getResourceId(StyleableIds.ScrollTimePickerView_hoursId, 0);
                    minutesId = attrsArray.getResourceId(StyleableIds.ScrollTimePickerView_minutesId, 0);
                    amId = attrsArray.getResourceId(StyleableIds.ScrollTimePickerView_amId, 0);
                    pmId = attrsArray.getResourceId(StyleableIds.ScrollTimePickerView_pmId, 0);

                } finally {
                    attrsArray.recycle();
                }
            }
        }

        timeFormatObserver = new TimeFormatObserver(this, context);
        is24Hour = DateFormat.is24HourFormat(context);
    }

    /**
     * Sets the minimum before the maximum, so each switch rebuilds the list twice: leaving 24-hour
     * mode passes through 1 to 23 before reaching 1 to 12.
     */
    private void updateMaxHour() {
        final int maxValue;
        if (is24Hour) {
            // 0 to 23 in 24 hour mode, 1 to 12 in 12 hour mode.
            hoursPicker.setMinValue(0);
            maxValue = 23;
        } else {
            hoursPicker.setMinValue(1);
            maxValue = 12;
        }
        hoursPicker.setMaxValue(maxValue);
    }

    /**
     * In 12-hour mode the label of the current period is enabled and the other disabled; GONE in
     * 24-hour mode also frees their layout space.
     */
    final void updateAmPmVisibility() {
        if (is24Hour) {
            amView.setVisibility(View.GONE);
            pmView.setVisibility(View.GONE);
        } else {
            amView.setVisibility(View.VISIBLE);
            pmView.setVisibility(View.VISIBLE);
            if (isPm) {
                amView.setEnabled(false);
                pmView.setEnabled(true);
            } else {
                amView.setEnabled(true);
                pmView.setEnabled(false);
            }
        }
    }

    final void notifyTimeChanged() {
        if (timeChangedListener != null) {
            // The hour is reported on the 0 to 23 scale of getCurrentHour.
            timeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
        }
    }

    /**
     * value is on the 0 to 23 scale and is compared with getCurrentHour, so an equal hour changes
     * nothing and notifies nobody. In 12-hour mode 15 sets PM and shows 3, 12 sets PM and stays
     * 12, and 0 sets AM and shows 12. byUser false skips the listener.
     */
    public void setCurrentHour(int value, boolean byUser) {
        Log.d(null, "setCurrentHour(" + value + ", " + byUser + ")");
        Log.d(null, value + " == " + getCurrentHour());
        if (value != getCurrentHour()) {
            if (!is24Hour) {
                if (value >= 12) {
                    isPm = true;
                    if (value > 12) {
                        value -= 12;
                    }
                } else {
                    isPm = false;
                    if (value == 0) {
                        value = 12;
                    }
                }
                updateAmPmVisibility();
            }
            hoursPicker.setCurrentValue(value);
            if (byUser) {
                notifyTimeChanged();
            }
        }
    }

    public void setCurrentMinute(int value, boolean byUser) {
        Log.d(null, "setCurrentMinute: " + value + " == " + getCurrentMinute());
        // Same pattern: an unchanged minute does nothing, and byUser false skips the listener.
        if (value != getCurrentMinute()) {
            minutesPicker.setCurrentValue(value);
            if (byUser) {
                notifyTimeChanged();
            }
        }
    }

    public int getCurrentHour() {
        // In 24-hour mode the picker value is returned unchanged.
        int currentHour = hoursPicker.getCurrentValue();
        if (!is24Hour) {
            if (!isPm) {
                // The inverse of setCurrentHour's mapping. Without isPm, 12 reads as 0. With it,
                // 1 reads as 13 and 12 reads as 12.
                currentHour = currentHour % 12;
            } else {
                currentHour = currentHour % 12 + 12;
            }
        }

        return currentHour;
    }

    public int getCurrentMinute() {
        return minutesPicker.getCurrentValue();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final Context context = getContext();
        // Registers only with a context and only once per attach; notifyForDescendants is false,
        // so only the TIME_12_24 URI itself is watched.
        if (!observerRegistered && context != null) {
            observerRegistered = true;

            final Uri uri = Settings.System.getUriFor(Settings.System.TIME_12_24);
            context.getContentResolver().registerContentObserver(uri, false, timeFormatObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the flag even without a context so the next attach registers again.
        if (observerRegistered) {
            final Context context = getContext();
            if (context != null) {
                context.getContentResolver().unregisterContentObserver(timeFormatObserver);
            }
            observerRegistered = false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // hoursPicker must be found before updateMaxHour sets its range, and the labels before
        // updateAmPmVisibility runs.
        hoursPicker = (ScrollNumberPickerView) findViewById(hoursId);
        hoursPicker.setOnValueChangedListener(new PeriodToggleListener(this));

        updateMaxHour();

        minutesPicker = (ScrollNumberPickerView) findViewById(minutesId);
        minutesPicker.setOnValueChangedListener(new TimeChangeNotifier(this));

        amView = (TextView) findViewById(amId);
        amView.setOnClickListener(new ToggleClickListener(this));

        pmView = (TextView) findViewById(pmId);
        pmView.setOnClickListener(new ModeClickListener(this));

        updateAmPmVisibility();
    }

    public void setIs24HourMode(boolean is24Hour) {
        Log.d(null, "setIs24HourMode(" + is24Hour + ")");

        if (this.is24Hour != is24Hour) {
            // Reads the hour before is24Hour changes, since getCurrentHour interprets the picker
            // by that flag. Example: 3 PM reads as 15, and after switching to 24-hour mode
            // setCurrentHour(15, false) selects 15 without notifying.
            final int hour = getCurrentHour();

            this.is24Hour = is24Hour;
            updateMaxHour();

            setCurrentHour(hour, false);
            // Needed because setCurrentHour updates the labels only in 12-hour mode and only when
            // the hour differs, so hiding them for 24-hour mode happens here.
            updateAmPmVisibility();
        }
    }

    public void setOnTimeChangedListener(OnTimeChangeListener listener) {
        timeChangedListener = listener;
    }
}
