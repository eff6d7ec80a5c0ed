/*
 * A single helper that binds a PreferenceSummaryListener to a preference and primes it with the
 * stored value.
 */
package com.dravitro.smartalarm.util;

import android.preference.Preference;
import android.preference.PreferenceManager;

public final class PreferenceUtils {
    /**
     * Keeps the preference's summary showing its value: the listener handles every change and is
     * run once now with the stored string ("" when nothing is stored).
     */
    public static void initPreference(Preference preference) {
        final Preference.OnPreferenceChangeListener listener = new PreferenceSummaryListener();

        preference.setOnPreferenceChangeListener(listener);
        // The initial value is read with getString, so the preference must store a String; the
        // listener's return value is ignored here.
        listener.onPreferenceChange(preference, PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }
}
