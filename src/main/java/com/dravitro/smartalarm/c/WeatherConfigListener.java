/*
 * Preference listener that forwards changes to the three weather unit keys to a single callback,
 * and can hold only one registration at a time.
 */
package com.dravitro.smartalarm.c;

import android.content.SharedPreferences;
import android.util.Log;

public class WeatherConfigListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private WeatherConfigCallback callback;

	public void unregister(SharedPreferences prefs) {
		if (callback != null) {
			// Does nothing if not registered; clearing the callback allows a later register.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			callback = null;
		}
	}

	public void register(SharedPreferences prefs, WeatherConfigCallback callback) {
		if (this.callback != null) {
			// A second register without unregister in between throws.
			throw new IllegalStateException("Already registered");
		}

		this.callback = callback;
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (callback != null && WeatherFormatter.isWeatherKey(key)) {
			Log.v(null, "onWeatherConfigChanged(" + key + ")");
			// Any other preference key is ignored.
			callback.onWeatherChanged();
		}
	}
}
