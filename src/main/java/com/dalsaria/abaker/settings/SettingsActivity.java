package com.dalsaria.abaker.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.calvofen.R;

/**
 * The settings screen: where Configuration keeps the issues.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
