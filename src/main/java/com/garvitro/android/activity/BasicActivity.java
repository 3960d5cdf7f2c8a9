/*
 * Base activity for the app: it hands out App's shared database connection keyed by this
 * activity's hash code, which the subclass must hand back with releaseConnection. It can chain a
 * crash logger in front of the thread's existing handler, and it helps manage the soft keyboard
 * and tagged dialog fragments.
 */
package com.garvitro.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garvitro.android.app.App;
import com.garvitro.android.db.invoker.DbInvoker;

public abstract class BasicActivity<T extends DbInvoker> extends
		AppCompatActivity implements DialogInterface.OnDismissListener,
		DbProvider<T> {

	protected void configureUncaughtExceptionLoging() {
		// Keeps the handler already installed so the crash still reaches it after onCrash runs.
		final Thread.UncaughtExceptionHandler prev = Thread.currentThread()
				.getUncaughtExceptionHandler();
		Thread.currentThread().setUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {

					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						try {
							BasicActivity.this.onCrash(thread, ex);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						prev.uncaughtException(thread, ex);
					}

				});
	}

	protected void onCrash(Thread thread, Throwable error) {
		writeExceptionTrace(error);
	}

	public void writeExceptionTrace(Throwable error) {
		getMyApp().writeExceptionTrace(error.getMessage(), error);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected abstract void doCreate(Bundle savedInstanceState);

	@SuppressWarnings("unchecked")
	public T getDbService() {
		// The hash code is the registration id in App; the same id must be passed to
		// releaseConnection, or the shared connection is never closed.
		return (T) getMyApp().getDbService(this.hashCode());
	}

	public void releaseConnection() {
		getMyApp().releaseConnection(this.hashCode());
	}

	public void hideSoftKeyboard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides only when the input method manager reports itself active; otherwise nothing
			// happens.
			if (im.isActive()) {
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	public void showKeyBoard(EditText v) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requests the keyboard only when the input method manager reports itself inactive, so an
		// already active keyboard is left as is.
		if (!im.isActive()) {
			im.showSoftInput(v, 0);
		}
	}

	public void showDialog(DialogFragment dlg, String tag) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Any fragment already shown under the same tag is removed in the same transaction, so
		// repeated calls leave one dialog per tag.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// show commits the transaction, so the removal, back stack entry and new dialog take
		// effect together.
		dlg.show(ft, tag);
	}
	public App<? extends DbInvoker> getMyApp() {
		return (App<? extends DbInvoker>) getApplication();
	}

	@Override
	public void onDismiss(DialogInterface v) {
		// Assumes every dismissed interface is a Dialog; the keyboard is hidden for whichever view
		// had focus in it.
		Dialog dlg = (Dialog) v;
		View vw = dlg.getCurrentFocus();
		if (null != vw) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
		}
	}
}
