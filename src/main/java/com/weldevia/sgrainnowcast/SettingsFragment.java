package com.weldevia.sgrainnowcast;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * SettingsFragment shows the app settings.
 * 
 * PreferenceFragment only requires onCreate method and implement method addPreferencesFromResource to obtain
 * a preference file that should be represented as settings.
 */
public final class SettingsFragment extends PreferenceFragment {
    
    /** {@inheritDoc}*/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate. The settings shown come from res/xml/preferences.
        addPreferencesFromResource(R.xml.preferences);
    }
}
