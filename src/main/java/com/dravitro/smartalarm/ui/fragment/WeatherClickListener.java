/*
 * Forwards a click on a clock page's weather view to the adapter's WatchListener, which the
 * fragment's host activity supplies.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.view.View;

class WeatherClickListener implements View.OnClickListener {
    final WatchPagerAdapter adapter;

    WeatherClickListener(WatchPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onWeatherClicked();
    }
}
