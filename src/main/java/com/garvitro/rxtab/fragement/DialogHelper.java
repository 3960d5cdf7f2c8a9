/*
 * Static helpers that first hide the soft keyboard through CommonUtils and then build and show an
 * AlertDialog on the given context. There are two error dialogs with a single "Ok" button: one
 * dismisses itself, the other calls the caller's listener. The third helper is a cancelable Yes/No
 * confirmation whose buttons share one listener.
 */
package com.garvitro.rxtab.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garvitro.rxtab.util.general.CommonUtils;

public class DialogHelper {

	public static void showError(Context context, String title, String msg) {
		CommonUtils.hideSoftKeyboard(context);
		DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Ok" is the only button and it is the negative one, so its press arrives as
				// BUTTON_NEGATIVE.
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setNegativeButton("Ok", listner).create();
		alertDialog.show();
	}

	public static void showError(Context context, String title, String msg,
			final DialogInterface.OnClickListener listner) {
		CommonUtils.hideSoftKeyboard(context);
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setNegativeButton("Ok", listner).create();
		alertDialog.show();
	}

	/**
	 * The shared listener tells the answer apart by its which argument: BUTTON_POSITIVE for "Yes"
	 * and BUTTON_NEGATIVE for "No"; cancelling with back dismisses the dialog without calling it.
	 */
	public static void showConfirm(Context context, String title, String msg,
			final DialogInterface.OnClickListener listner) {
		CommonUtils.hideSoftKeyboard(context);
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setCancelable(true)
				.setPositiveButton("Yes", listner).setNegativeButton("No", listner)
				.create();
		alertDialog.show();
	}
}
