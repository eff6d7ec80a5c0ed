/*
 * Implements OnValueChangedListener by calling notifyTimeChanged on the ScrollTimePickerView given
 * at construction, so every wheel change it hears triggers the picker's time-change report.
 */
package com.dravitro.widget.scrolltimepicker;

/**
 * Notifies the parent view that its time has changed.
 *
 */
class TimeChangeNotifier implements OnValueChangedListener {

    /**
     * The parent view.
     */
    final ScrollTimePickerView view;

    /**
     * Constructor.
     * @param view ScrollTimePickerView
     */
    TimeChangeNotifier(ScrollTimePickerView view) {
        this.view = view;
    }

    @Override
    public void onValueChanged(int from, int to) {
        // Every wheel change is forwarded, whatever the from and to values, so the parent reports
        // the new time.
        view.notifyTimeChanged();
    }
}
