/*
 * When the centre column reports settling, passes the picker's stored last value and its current
 * value to the listener, then stores the current one; with no listener set, lastValue is left as
 * it was.
 */
package com.dravitro.widget.scrolltimepicker;

/**
 * PickerValueNotifier
 */
class PickerValueNotifier implements ScrollSettledListener {

    final ScrollNumberPickerView picker;

    PickerValueNotifier(ScrollNumberPickerView picker) {
        this.picker = picker;
    }

    @Override
    public void onSettled() {
        if (picker.valueListener != null) {
            final int value = picker.getCurrentValue();
            picker.valueListener.onValueChanged(picker.lastValue, value);
            picker.lastValue = value;
        }
    }
}
