// Stand-in for Google Play services, which this host lacks (not served before AndroidX): a status code, success at 0.
package com.google.android.gms.common.api;

public class Status implements Result {
    public static final Status SUCCESS = new Status(0);

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    public Status getStatus() {
        return this;
    }
}
