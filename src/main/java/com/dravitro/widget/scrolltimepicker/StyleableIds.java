/*
 * Holds the attribute arrays and index constants that the three custom views pass to
 * obtainStyledAttributes and then read back by position.
 */
package com.dravitro.widget.scrolltimepicker;

/**
 * StyleableIds
 */
final public class StyleableIds {

    public static final int[] ScrollNumberPickerView = {0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035};

    /**
     * Each index is a position in the array above it, so reordering an array without renumbering
     * its indexes makes views read the wrong attribute.
     */
    public static final int ScrollNumberPickerView_incrementId = 0;
    public static final int ScrollNumberPickerView_currentId = 1;
    public static final int ScrollNumberPickerView_decrementId = 2;
    public static final int ScrollNumberPickerView_minValue = 3;
    public static final int ScrollNumberPickerView_maxValue = 4;

    public static final int[] ScrollNumberView = {0x7f010036, 0x7f010037};

    public static final int ScrollNumberView_textSize = 0;
    public static final int ScrollNumberView_textColor = 1;

    public static final int[] ScrollTimePickerView = {0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b};

    public static final int ScrollTimePickerView_hoursId = 0;
    public static final int ScrollTimePickerView_minutesId = 1;
    public static final int ScrollTimePickerView_amId = 2;
    public static final int ScrollTimePickerView_pmId = 3;
}
