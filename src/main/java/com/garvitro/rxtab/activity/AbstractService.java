/*
 * Base IntentService using the app's connection scheme: getDbService asks the application for a
 * connection keyed by this service's hashCode, and onDestroy releases that same key. onCreate
 * loads preference defaults.
 */
package com.garvitro.rxtab.activity;

import android.app.IntentService;
import android.preference.PreferenceManager;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;

public abstract class AbstractService extends IntentService implements
		DbProvider<PasDbService> {

	public AbstractService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager.setDefaultValues(this,
				"com.garvitro.rxtab.pref", MODE_PRIVATE,
				R.xml.preferences, false);
	}

	@Override
	public PasDbService getDbService() {
		return getPasApp().getDbService(hashCode());
	}

	public RxTabApp getPasApp() {
		return (RxTabApp) getApplication();
	}

	@Override
	public void onDestroy() {
		// Released before super.onDestroy, while the application is still reachable.
		getPasApp().releaseConnection(hashCode());
		super.onDestroy();
	}

}
