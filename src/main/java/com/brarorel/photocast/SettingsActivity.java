package com.brarorel.photocast;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences that the app reads: image quality, thumbnail size and folder order.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are stored as strings. Readers parse quality as an int and size as a float.
        addPreferencesFromResource(R.xml.preferences);
    }
}
