package com.dravitro.widget.scrolltimepicker;

/**
 * A listener that fires when the time in the ScrollTimePickerView has changed.
 *
 */
public interface OnTimeChangeListener {

    /**
     * Fires on time change.
     * @param view view
     * @param hour the hour
     * @param minute the minutes
     */
    void onTimeChanged(ScrollTimePickerView view, int hour, int minute);
}
