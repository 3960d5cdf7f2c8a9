/*
 * Runs a subclass's perform on the AsyncTask background thread, using a database connection the
 * application hands out under this task's hashCode. The finally block releases that same key
 * whether perform returns or throws. Any exception is printed and rethrown wrapped in a
 * RuntimeException.
 */
package com.garvitro.rxtab.app;

import android.app.Activity;
import android.os.AsyncTask;

import com.garvitro.rxtab.db.invoker.PasDbService;

public abstract class DbUpdateTask extends AsyncTask<Void,Integer,Void> {
	
	final RxTabApp app;
	
	public DbUpdateTask(Activity activity) {
		this.app = (RxTabApp) activity.getApplication();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final Void doInBackground(Void... params) {
		try{
			perform();
		}catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			app.releaseConnection(this.hashCode());
		}
		return null;
	}

	protected abstract void perform();
	
	/**
	 * Gets the connection under the key that doInBackground releases once perform ends.
	 */
	protected PasDbService getDbService() {
		return app.getDbService(this.hashCode());
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	
	
}
