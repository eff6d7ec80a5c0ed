package com.dravitro.smartalarm.util;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;

/**
 * Keeps a preference's summary in step with its value. Returning true lets every change be stored.
 */
final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must not be null.
        final String stringValue = newValue.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            final CharSequence[] entries = listPreference.getEntries();
            final String value;

            // An unknown value or missing entries clears the summary.
            if (entries == null || index < 0) {
                value = null;
            } else {
                // ListPreference treats its summary as a format string, so a literal % in an entry
                // is doubled to survive formatting.
                value = entries[index].toString().replaceAll("%", "%%");
            }

            preference.setSummary(value);
        } else if (preference instanceof RingtonePreference) {
            // For ringtone prefs, look up the correct display value
            // using RingtoneManager.
            if (!TextUtils.isEmpty(stringValue)) {
                // Reached only for a non-empty value. An empty value, which RingtonePreference
                // stores for silent, leaves the old summary.
                final Ringtone ringtone =
                        RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

                if (ringtone == null) {
                    // Clear the summary if there was a lookup error.
                    preference.setSummary(null);
                } else {
                    // Set the summary to reflect the new ringtone display
                    // name.
                    final String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);
                }
            }
        } else {
            // Other preference types show the raw value, for example "true" for a checkbox.
            preference.setSummary(stringValue);
        }

        return true;
    }

}
