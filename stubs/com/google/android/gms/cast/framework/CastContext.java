// Stand-in for the Google Cast framework of Play services (not served before AndroidX; no Chromecast here): made once from the CastOptions that the provider named in the manifest's meta-data gives.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

public class CastContext {
    private static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext sInstance;

    private final CastOptions mCastOptions;
    private final SessionManager mSessionManager = new SessionManager();

    private CastContext(CastOptions castOptions) {
        mCastOptions = castOptions;
    }

    /**
     * Unlike the real CastContext, this can be called from any thread, not only the main one.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            try {
                String providerName = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
                OptionsProvider provider = (OptionsProvider) Class.forName(providerName).newInstance();
                sInstance = new CastContext(provider.getCastOptions(context.getApplicationContext()));
            } catch (Exception e) {
                throw new IllegalStateException("No usable " + OPTIONS_PROVIDER_CLASS_NAME_KEY, e);
            }
        }
        return sInstance;
    }

    public CastOptions getCastOptions() {
        return mCastOptions;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
