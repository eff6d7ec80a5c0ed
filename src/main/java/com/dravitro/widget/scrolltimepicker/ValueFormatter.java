/*
 * Formats with the default locale's digits, and longer values are never cut: -5 gives "-5" and 123
 * gives "123".
 */
package com.dravitro.widget.scrolltimepicker;

import java.util.Locale;

/**
 * Gives the text of one wheel value: two digits, zero-padded, as ScrollNumberView measures it.
 */
class ValueFormatter {

    /**
     * Example: 7 gives "07", 12 gives "12".
     */
    String format(int value) {
        return String.format(Locale.getDefault(), "%02d", value);
    }
}
