// Stand-in for the Google Cast framework of Play services (not served before AndroidX; no Chromecast here): the stand-in receiver's device.
package com.google.android.gms.cast;

public class CastDevice {
    /**
     * A fixed name; the library gives the device's own.
     */
    public String getFriendlyName() {
        return "Stand-in receiver";
    }
}
