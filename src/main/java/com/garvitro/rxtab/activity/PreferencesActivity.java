package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;

/**
 * Shows the four preference files on the file the code reads them from (RxTabApp.PREF_KEY).
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(RxTabApp.PREF_KEY);
		addPreferencesFromResource(R.xml.preferences);
		addPreferencesFromResource(R.xml.preferences_print);
		addPreferencesFromResource(R.xml.preferences_report);
		addPreferencesFromResource(R.xml.preferences_template);
	}
}
