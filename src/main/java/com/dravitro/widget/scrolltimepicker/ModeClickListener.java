package com.dravitro.widget.scrolltimepicker;

import android.view.View;

/**
 * Click listener that toggles between AM and PM on the ScrollTimePickerView.
 *
 */
class ModeClickListener implements View.OnClickListener {

    /**
     * The parent view.
     */
    final ScrollTimePickerView view;

    /**
     * Constructor.
     * @param view ScrollTimePickerView
     */
    ModeClickListener(ScrollTimePickerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // This flips the period like ToggleClickListener, updating the display before listeners
        // are told of the change.
        view.isPm = !view.isPm;
        view.updateAmPmVisibility();

        // fire
        view.notifyTimeChanged();
    }
}
