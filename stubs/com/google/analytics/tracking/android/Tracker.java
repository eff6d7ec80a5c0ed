// Stand-in for the Google Analytics v3 Tracker, which is not served. It keeps the fields it is
// given and sends nothing anywhere.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /** A stand-in drops the hit. */
    public void send(Map<String, String> hit) {
    }
}
