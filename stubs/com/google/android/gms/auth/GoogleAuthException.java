// Stand-in for Google Play services, which this host lacks (not served before AndroidX).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
