/*
 * Base for background tasks that show a progress dialog while they run and reach the database
 * through a connection keyed by the task's hash code. onPreExecute shows the dialog and records
 * the task in the static activeTask; onPostExecute dismisses it, clears activeTask and releases
 * that connection.
 */
package com.garvitro.rxtab.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garvitro.rxtab.db.invoker.PasDbService;

public abstract class ProgressAsyncTask<P, R> extends AsyncTask<P, Integer, R> {

	public static ProgressAsyncTask activeTask = null;
	private AbstractActivity context;
	ProgressDialog dlg;
	private final String contextClass;

	public ProgressAsyncTask(final AbstractActivity context) {
		super();
		this.context = context;
		contextClass = this.context.getClass().getName();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dlg = new ProgressDialog(context);
		dlg.show();
		ProgressAsyncTask.activeTask = this;
	}

	public void reattach(AbstractActivity activity) {
		// The task reattaches only to an activity of the same class as the one that created it,
		// and then shows a new dialog on it.
		if (contextClass.equals(activity.getClass().getName())) {
			context = activity;
			dlg = new ProgressDialog(activity);
			dlg.show();
		}
	}

	@Override
	protected void onPostExecute(R result) {
		dlg.dismiss();
		ProgressAsyncTask.activeTask = null;
		if (context != null) {
			context.getPasApp().releaseConnection(hashCode());
		}
	}

	protected AbstractActivity getContext() {
		return context;
	}

	protected PasDbService getDbService() {
		return context.getPasApp().getDbService(hashCode());
	}

}
