package com.brarorel.photocast;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Fetches a Google auth token off the UI thread and hands it, or null on failure, to the
 * activity's loadGallery.
 */
public class GetAuthTokenTask extends AsyncTask<Void, Void, String> {
    MainActivity mActivity;
    String mScope;
    Account account;


    GetAuthTokenTask(MainActivity activity, Account account, String scope) {
        this.mActivity = activity;
        this.mScope = scope;
        this.account = account;
    }

    /**
     * Executes the asynchronous job. This runs when you call execute()
     * on the AsyncTask instance.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            String token = fetchToken();
            if (token != null) {
                return token;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called once the asynchronous task is complete
     * --on the UI thread.
     */
    @Override
    protected void onPostExecute(String token) {
        super.onPostExecute(token);
        mActivity.loadGallery(token);

    }

    /**
     * Gets an authentication token from Google and handles any
     * GoogleAuthException that may occur.
     */
    protected String fetchToken() throws IOException {
        try {

            // Clears any cached token first so the second getToken returns a fresh one rather than
            // a possibly expired cached one.
            GoogleAuthUtil.clearToken(mActivity, GoogleAuthUtil.getToken(mActivity, account, mScope));
            return GoogleAuthUtil.getToken(mActivity, account, mScope);
        } catch (UserRecoverableAuthException e) {
            // Let the activity show UI so the user can recover.
            mActivity.handleException(e);
        } catch (GoogleAuthException e) {
            // Some other type of unrecoverable exception has occurred.
            Log.d("GoogleAuthUtil", e.toString());
        } catch (IOException e) {
            Log.d("IOException", e.toString());
        }
        return null;
    }

}
