package com.dravitro.smartalarm.c;

/**
 * Callback that runs when any of the three weather unit preferences changes.
 */
public interface WeatherConfigCallback {
	void onWeatherChanged();
}
