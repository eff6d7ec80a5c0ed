/*
 * Runs at the start of each day while the weather list fragment is attached: it reloads the
 * forecast, then schedules its next run on the fragment's handler.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.text.format.Time;

import com.dravitro.smartalarm.util.TimeFormats;

class ForecastRefresher implements Runnable {
    final WeatherListFragment fragment;

    ForecastRefresher(WeatherListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Once the fragment is detached nothing is reposted, so the chain stops.
        if (fragment.isAdded()) {
            fragment.onWeatherChanged();
            Time time = TimeFormats.startOfTomorrow();
            fragment.handler.postDelayed(fragment.refreshTask, time.toMillis(false) - TimeFormats.now().toMillis(false));
        }
    }
}
