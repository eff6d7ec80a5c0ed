package com.dravitro.widget.scrolltimepicker;

/**
 * Listener that toggles between AM and PM when the hour passes the border
 * between 11 and 12 in the 12h representation.
 *
 */
class PeriodToggleListener implements OnValueChangedListener {

    /**
     * The parent view.
     */
    final ScrollTimePickerView view;

    /**
     * Constructor.
     * @param view ScrollTimePickerView
     */
    PeriodToggleListener(ScrollTimePickerView view) {
        this.view = view;
    }

    @Override
    public void onValueChanged(int from, int to) {
        // Crossing between 11 and 12 in either direction flips the period, as on a 12h clock face.
        if (!view.is24Hour && ((from == 11 && to == 12) || (from == 12 && to == 11))) {
            view.isPm = !view.isPm;
            view.updateAmPmVisibility();
        }
        // This fires on every hour change, not only on crossings.
        view.notifyTimeChanged();
    }
}
