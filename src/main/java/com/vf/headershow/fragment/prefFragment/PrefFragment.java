/*
 * PreferenceFragment keeps each switch value in the app's default shared preferences under the key
 * given in the XML.
 */
package com.vf.headershow.fragment.prefFragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.vf.headershow.R;

/**
 * Preference screen holding the push switch.
 */
public class PrefFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_push_switch);
    }
}
