/*
 * Runs a DbInvoker job off the main thread and hands its outcome to a Result callback, with an
 * optional progress dialog. doInBackground gets the service from the weakly held activity, calls
 * the subclass's executeTask and stores any Throwable instead of throwing it. onPostExecute
 * dismisses the dialog, then reports the stored error or the result, unless the task was cancelled
 * or the activity is gone.
 */
package com.garvitro.android.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.garvitro.android.activity.BasicActivity;
import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.exception.FunctionalException;

import java.lang.ref.WeakReference;

public abstract class AbstractTask<P, T> extends AsyncTask<P, Integer, T>
		implements DialogInterface.OnCancelListener {
	/**
	 * Held weakly so a running task does not keep its activity alive; each use must allow get() to
	 * return null.
	 */
	private WeakReference<BasicActivity> context;
	private ProgressDialog dlg;
	private boolean showProgress;
	private final boolean cancelable;
	private Result<T> resultHandler;
	/**
	 * Written on the worker thread and read in onPostExecute on the main thread.
	 */
	private Throwable exception;

	public static interface Result<T> {
		void onException(Throwable th);

		void onComplete(T result);
	}

	protected AbstractTask(BasicActivity context, final boolean isCancelable,
			final boolean showProgress, Result<T> resultHandler) {
		this.context = new WeakReference<>(context);
		this.showProgress = showProgress;
		cancelable = isCancelable;
		this.resultHandler = resultHandler;
	}

	protected AbstractTask(BasicActivity context, final boolean isCancelable,
			Result<T> resultHandler) {
		this(context, isCancelable, true, resultHandler);
	}

	protected AbstractTask(BasicActivity context, Result<T> resultHandler) {
		this(context, true, true, resultHandler);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress && context.get() != null) {
			// The task itself is the cancel listener, so cancelling the dialog reaches onCancel.
			dlg = ProgressDialog.show(context.get(), null, null, true, cancelable,
					this);
			dlg.show();
		}
	}

	protected void onException(Throwable t) {
		resultHandler.onException(t);
	}

	@Override
	protected final T doInBackground(P... params) {
		DbInvoker service;
		{
			T o = null;
			try {
				service = context.get().getDbService();
				o = executeTask(service, params);
			} catch (Throwable t) {
				t.printStackTrace();
				exception = t;
			}
			return o;
		}

	}

	protected abstract T executeTask(DbInvoker service, P... params)
			throws FunctionalException;

	@Override
	protected final void onPostExecute(T result) {
		super.onPostExecute(result);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		if (isCancelled() || context.get() == null) {
			return;
		}
		context.clear();
		if (exception != null) {
			onException(exception);
		} else if (resultHandler != null) {
			// Only the success path checks a Fragment handler's state; errors go to onException
			// without this check.
			if (resultHandler instanceof Fragment) {
				Fragment frg = (Fragment) resultHandler;
				if (!frg.isAdded() || frg.isDetached() || frg.isRemoving()) {
					return;
				}
			}
			resultHandler.onComplete(result);
			resultHandler = null;
		}
	}

	@Override
	protected void onCancelled(T result) {
		super.onCancelled(result);
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Interrupts the worker; onCancelled then runs in place of onPostExecute and closes the
		// dialog.
		super.cancel(true);
	}

	protected BasicActivity getContext() {
		return context.get();
	}
}
