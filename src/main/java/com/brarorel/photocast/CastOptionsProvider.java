/*
 * Gives the Cast framework its options. The receiver application ID comes from a raw resource, and
 * no additional session providers are supplied.
 */
package com.brarorel.photocast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.brarorel.library.AssetStringLoader;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
	@Override
	public CastOptions getCastOptions(Context context) {
		AssetStringLoader assetStringLoader = new AssetStringLoader(context);
		// Trimming strips surrounding whitespace, such as a trailing newline in the resource.
		String appId = assetStringLoader.loadStringFromAsset(R.raw.appid).trim();
		return new CastOptions.Builder()
				.setReceiverApplicationId(appId)
				.build();
	}

	@Override
	public List<SessionProvider> getAdditionalSessionProviders(Context context) {
		return null;
	}
}
