package com.dravitro.widget.scrolltimepicker;

import android.view.View;

/**
 * Click listener that toggles between AM and PM on the ScrollTimePickerView.
 *
 */
class ToggleClickListener implements View.OnClickListener {

    /**
     * The parent view.
     */
    final ScrollTimePickerView view;

    /**
     * Constructor.
     * @param view ScrollTimePickerView
     */
    ToggleClickListener(ScrollTimePickerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Visibility is updated before notifying, so the AM/PM display matches the state that
        // listeners receive.
        view.isPm = !view.isPm;
        view.updateAmPmVisibility();

        // fire
        view.notifyTimeChanged();
    }
}
