// Stand-in for the aarki ad SDK entry point, which is not served. It registers nothing anywhere.
package com.aarki;

import android.content.Context;

public final class a_2 {
    /** Starts the SDK with its security key. */
    public static void b(Context context, String securityKey) {
    }
}
