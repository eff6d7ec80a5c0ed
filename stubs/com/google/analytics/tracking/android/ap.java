// Stand-in for the Google Analytics v3 MapBuilder, which is not served. It builds the parameter
// map the app hands to the stand-in tracker.
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ap {
    private final Map<String, String> map = new HashMap<String, String>();

    /** createAppView */
    public static ap b() {
        return new ap().a("&t", "appview");
    }

    /** setAll */
    public ap a(Map<String, String> params) {
        if (params != null) {
            map.putAll(params);
        }
        return this;
    }

    /** setCampaignParamsFromUrl: copies the utm_* parameters of the url. */
    public ap a(String url) {
        Uri uri = Uri.parse(url);
        String[][] keys = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"}};
        for (String[] key : keys) {
            String value = uri.getQueryParameter(key[0]);
            if (value != null) {
                map.put(key[1], value);
            }
        }
        return this;
    }

    /** set */
    public ap a(String key, String value) {
        map.put(key, value);
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<String, String>(map);
    }
}
