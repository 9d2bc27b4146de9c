/*
 * Reads a whole raw resource with a Scanner delimited by \A, which matches only the start of
 * input, so the first token is the entire text.
 */
package com.brarorel.library;

import android.content.Context;

import java.util.Scanner;

/**
 * Reads a raw resource of the app as one String.
 */
public class AssetStringLoader {
    private Context mContext;

    public AssetStringLoader(Context context) {
        mContext = context;
    }

    public String loadStringFromAsset(int resourceId) {
        Scanner scanner = new Scanner(mContext.getResources().openRawResource(resourceId), "UTF-8").useDelimiter("\\A");
        // An empty resource has no token, so it returns an empty string instead of letting next()
        // throw.
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
