package com.calnorex.newtl;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The check boxes that TranscribeActivity and PuzzleActivity read from the default preferences.
 */
public class PrefsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check box keys come from this XML; the reading screens use the same keys.
        addPreferencesFromResource(R.xml.prefs);
    }
}
