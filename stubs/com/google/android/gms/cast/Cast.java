// Stand-in for the Google Cast framework of Play services (not served before AndroidX; no Chromecast here).
package com.google.android.gms.cast;

public class Cast {
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
