/*
 * Fills the window with a SettingsFragment; the key constants name its four preference entries.
 */
package com.weldevia.sgrainnowcast;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingsFragment; the keys are those of res/xml/preferences, read by MainActivity at its start.
 */
public class SettingsActivity extends Activity {
    public static final String KEY_TOWN = "pref_town";
    public static final String KEY_EXPRESSWAY = "pref_expressway";
    public static final String KEY_MRT = "pref_mrt";
    public static final String KEY_LEGACY_MAP = "pref_legacy_map";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Using android.R.id.content needs no layout, and MenuScreensTest looks the fragment up by
        // that id.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
