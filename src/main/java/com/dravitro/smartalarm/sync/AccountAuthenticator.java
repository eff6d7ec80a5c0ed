/*
 * Supplies the minimal account authenticator behind the app's single sync account, so the system
 * can bind to it through the account service. Adding an account and confirming credentials return
 * null. Editing properties, auth tokens, token labels, credential updates and feature checks throw
 * UnsupportedOperationException, so any caller that reaches them fails at once.
 */
package com.dravitro.smartalarm.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The service that creates this authenticator and exposes its binder to the system.
     */
    final GenericAccountService service;

    public AccountAuthenticator(GenericAccountService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returning null offers no account-add screen; SyncSetup adds the sync account directly
     * through AccountManager instead.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        return null;
    }

    /**
     * The sync account has no credentials, so any token request fails with an exception rather
     * than returning a token.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        throw new UnsupportedOperationException();    }
}
