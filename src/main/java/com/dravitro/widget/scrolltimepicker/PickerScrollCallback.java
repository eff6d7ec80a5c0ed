/*
 * Relays WheelScroller's pixel deltas to a picker's three columns, scaling the two neighbours by
 * their height ratios so they keep pace with the centre column, then redraws the picker.
 */
package com.dravitro.widget.scrolltimepicker;

/**
 * PickerScrollCallback
 */
class PickerScrollCallback implements ScrollCallback {

    final ScrollNumberPickerView picker;

    PickerScrollCallback(ScrollNumberPickerView picker) {
        this.picker = picker;
    }

    @Override
    public void invalidate() {
        picker.invalidate();
    }

    @Override
    public void scrollBy(float y) {
        // Example: prevRatio 2 turns a 10 px move into 5 px.
        picker.prevView.scrollBy(y / picker.prevRatio);
        picker.currentView.scrollBy(y);
        picker.nextView.scrollBy(y / picker.nextRatio);
        picker.invalidate();
    }
}
