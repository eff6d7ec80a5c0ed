/*
 * Hosts the authenticator for the sync account and hands its binder to the system when bound. The
 * static account it builds is the one used by the sync requests and by the setup code.
 */
package com.dravitro.smartalarm.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class GenericAccountService extends Service {

    private static final String TAG = GenericAccountService.class.getSimpleName();

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        Log.i(TAG, "Service created");
        authenticator = new AccountAuthenticator(this, this);
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * Builds a new Account on each call; because name and type are equal, every instance refers to
     * the same system account.
     */
    public static Account getSyncAccount() {
        return new Account("sync", "com.dravitro");
    }
}
