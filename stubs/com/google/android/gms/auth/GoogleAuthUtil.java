// Stand-in for Google Play services, which this host lacks (not served before AndroidX), standing in for its sign-in: a token for each account and scope, kept until it is
// cleared; an account that the device does not hold gets none.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class GoogleAuthUtil {
    private static final HashMap<String, String> sTokens = new HashMap<>();

    /**
     * Runs on any thread, unlike the library, which throws when called on the main thread.
     */
    public static synchronized String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(account.type)).contains(account)) {
            throw new GoogleAuthException("Unknown account " + account.name);
        }
        String key = account.name + " " + scope;
        if (!sTokens.containsKey(key)) {
            sTokens.put(key, UUID.randomUUID().toString());
        }
        return sTokens.get(key);
    }

    public static synchronized void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
        sTokens.values().remove(token);
    }
}
