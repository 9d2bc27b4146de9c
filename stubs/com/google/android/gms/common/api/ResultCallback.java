// Stand-in for Google Play services, which this host lacks (not served before AndroidX).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
