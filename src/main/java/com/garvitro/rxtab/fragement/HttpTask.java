/*
 * Runs one server request on a background thread and hands the JSON array reply, or the failure,
 * to a Result callback on the main thread. onPreExecute may open a progress dialog whose cancel
 * ends the task. doInBackground stores any Throwable in a field instead of returning it.
 * onPostExecute dismisses the dialog and then reports either that stored failure or the result.
 * The constructors choose whether the dialog is shown and whether it can be cancelled.
 */
package com.garvitro.rxtab.fragement;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.general.RequestParam;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public abstract class HttpTask<P, T> extends AsyncTask<RequestParam, Integer, JSONArray> implements DialogInterface.OnCancelListener {

	/**
	 * Held weakly so a running request does not keep the activity alive; onPreExecute and
	 * onPostExecute skip their work when it has been cleared.
	 */
	private final WeakReference<AbstractActivity> context;
	private final boolean cancelable;
	private final boolean showProgress;
	private ProgressDialog dlg;
	private final Result<JSONArray> resultHandler;
	private Throwable exception;

	protected HttpTask(AbstractActivity context, boolean isCancelable, boolean showProgress, Result<JSONArray> resultHandler) {
		this.context = new WeakReference<AbstractActivity>(context);
		this.showProgress = showProgress;
		this.cancelable = isCancelable;
		this.resultHandler = resultHandler;
	}

	protected HttpTask(AbstractActivity context, boolean isCancelable, Result<JSONArray> resultHandler) {
		this(context, isCancelable, true, resultHandler);
	}

	protected HttpTask(AbstractActivity context, Result<JSONArray> resultHandler) {
		this(context, true, true, resultHandler);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress && context.get() != null) {
			// Passing this as the cancel listener means backing out of the dialog, when cancelable
			// is true, reaches onCancel and cancels the task.
			dlg = ProgressDialog.show(context.get(), null, null, true, cancelable, this);
			dlg.show();
		}
	}

	protected void onException(Throwable t) {
		resultHandler.onException(t);
	}

	@Override
	protected final JSONArray doInBackground(RequestParam... params) {
		try {
			HttpUtils connection = new HttpUtils(context.get().getMyApp());
			RequestParam param = params[0];
			// Only the first RequestParam is used; its url goes out both as the service parameter
			// and as the last path segment after ws/sync/.
			param.add("service", param.getUrl());
			return connection.postSecure("ws/sync/" + param.getUrl(), params[0]);
		} catch (Throwable t) {
			t.printStackTrace();
			this.exception = t;
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		// Once the task is cancelled or the activity is gone, nothing is reported, though the
		// dialog above is still dismissed.
		if (!isCancelled() && context.get() != null) {
			if (exception != null) {
				onException(exception);
				return;
			}
			if (resultHandler != null) {
				// A Fragment handler that is no longer added, or is detached or being removed,
				// gets no onComplete call.
				if (resultHandler instanceof Fragment) {
					Fragment frg = (Fragment) resultHandler;
					if (!frg.isAdded() || frg.isDetached() || frg.isRemoving())
						return;
				}
				resultHandler.onComplete(result);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.cancel(true);
	}

	protected AbstractActivity getContext() {
		return context.get();
	}

	public interface Result<T> {
		void onComplete(T result);

		void onException(Throwable t);
	}

	public String getTaskDescription() {
		AbstractActivity a = context.get();
		StringBuilder sb = new StringBuilder();
		if (a != null) {
			sb.append(a.getClass().getName()).append("  ");
		}
		if (resultHandler instanceof AbstractFragment) {
			sb.append(resultHandler.getClass().getName()).append("  ");
		}
		return sb.toString();
	}
}
