/*
 * Adapts the scroll picker's callback to the adapter's TimePicker listener, passing hour and
 * minute through and null in place of the TimePicker.
 */
package com.dravitro.smartalarm.ui.fragment;

import com.dravitro.widget.scrolltimepicker.OnTimeChangeListener;
import com.dravitro.widget.scrolltimepicker.ScrollTimePickerView;

class AlarmTimeChangeForwarder implements OnTimeChangeListener {
    final AlarmPagerAdapter adapter;

    AlarmTimeChangeForwarder(AlarmPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onTimeChanged(ScrollTimePickerView view, int hourOfDay, int minute) {
        adapter.timeChangeListener.onTimeChanged(null, hourOfDay, minute);
    }
}
