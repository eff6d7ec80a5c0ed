/*
 * Receives a picker's previous value and its new one after scrolling settles.
 */
package com.dravitro.widget.scrolltimepicker;

/**
 * OnValueChangedListener
 */
public interface OnValueChangedListener {
    void onValueChanged(int oldValue, int newValue);
}
