/*
 * Registers the sync account on first use and triggers the first music sync. addAccountExplicitly
 * succeeds only when the account is not already present, and only then are syncability and
 * automatic sync switched on for the authority.
 */
package com.dravitro.smartalarm.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SyncSetup {

    private static final String TAG = SyncSetup.class.getSimpleName();

    private SyncSetup() {
        // cannot be insantiated
    }

    public static void setupAccount(final Context context) {
        boolean newAccount = false;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean setupComplete = prefs.getBoolean("setup_complete", false);

        final Account account = GenericAccountService.getSyncAccount();

        final AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, "com.dravitro.smartalarm.googleplay.paid", 1);
            ContentResolver.setSyncAutomatically(account, "com.dravitro.smartalarm.googleplay.paid", true);
            newAccount = true;
        }

        // A sync is requested for a brand-new account, or when setup_complete was never saved, for
        // example after preferences were cleared while the account remained. commit writes the
        // flag synchronously, so later calls skip this step.
        if (newAccount || !setupComplete) {
            MusicSync.requestMusicSync();
            prefs.edit().putBoolean("setup_complete", true).commit();
        }

    }


}
