package com.tellalio.instantheartrate.util;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.R;

/**
 * The test settings: the switches that AppParams caches, which take effect when this screen is
 * left.
 */
public class TestPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getPreferenceScreen().removePreference(findPreference("feedback"));
		getPreferenceScreen().removePreference(findPreference("test_button"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppParams.updatePreferenceCache();
	}
}
