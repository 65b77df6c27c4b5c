/*
 * Shows the preference screen described by the settings XML resource; PreferenceActivity stores
 * each change in the default shared preferences that Settings reads.
 */
package fr.ixsator.android_v2.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import fr.ixsator.android_v2.R;

/**
 * Edits the settings that Settings reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings);
		addPreferencesFromResource(R.xml.settings);
	}
}
