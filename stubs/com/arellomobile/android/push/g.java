// Stand-in for the Pushwoosh PushManager, which is not served. It registers for no push messages.
package com.arellomobile.android.push;

import android.content.Context;

public class g {
    public g(Context context, String appId, String senderId) {
    }

    /** onStartup */
    public void a(Context context) {
    }
}
