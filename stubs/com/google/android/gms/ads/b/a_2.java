// Stand-in for AdvertisingIdClient of Google Play services, which is not served. With no Play
// services on the device there is no advertising id, so the lookup fails as it does there.
package com.google.android.gms.ads.b;

import android.content.Context;

import com.google.android.gms.common.e;
import com.google.android.gms.common.f;

import java.io.IOException;

public final class a_2 {
    /** getAdvertisingIdInfo */
    public static b a(Context context) throws IOException, e, f {
        throw new e(9);
    }
}
