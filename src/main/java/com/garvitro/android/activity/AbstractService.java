/*
 * Base IntentService that shares the app's database connection: getDbService registers this
 * service with App under its hash code, and onDestroy releases that registration so App can close
 * the connection once no other user holds it.
 */
package com.garvitro.android.activity;

import android.app.IntentService;

import com.garvitro.android.app.App;
import com.garvitro.android.db.invoker.DbInvoker;

public abstract class AbstractService extends IntentService implements
		DbProvider {

	public AbstractService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public DbInvoker getDbService() {
		return getMyApp().getDbService(this.hashCode());
	}

	public App getMyApp() {
		return (App) getApplication();
	}

	@Override
	public void onDestroy() {
		// Release comes before super.onDestroy so the connection count is reduced while the
		// Application is still reachable.
		getMyApp().releaseConnection(this.hashCode());
		super.onDestroy();
	}
}
