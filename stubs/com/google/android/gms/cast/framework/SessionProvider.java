// Stand-in for the Google Cast framework of Play services (not served before AndroidX; no Chromecast here).
package com.google.android.gms.cast.framework;

/**
 * Empty here, unlike Cast's, which declares abstract createSession and isSessionRecoverable.
 */
public abstract class SessionProvider {
}
