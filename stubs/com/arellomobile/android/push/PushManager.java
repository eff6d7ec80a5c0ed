// Stand-in for the Pushwoosh PushManager, which is not served. It registers for no push messages.
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {
    public PushManager(Context context, String appId, String senderId) {
    }

    public void onStartup(Context context) {
    }
}
