/*
 * Static helpers that hide the soft keyboard, then build and show an AlertDialog: either an error
 * with one Ok button or a Yes/No confirmation.
 */
package com.garvitro.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garvitro.android.util.CommonUtils;

public class DialogHelper {

	public static void showError(final Context context, String title, String msg) {
		CommonUtils.hideSoftKeyboard(context);
		DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ok is set as the negative button, so BUTTON_NEGATIVE is the only case handled,
				// and it just dismisses.
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(msg)
				.setNegativeButton("Ok", listner).create();
		alertDialog.show();
	}

	/**
	 * Same dialog, but the caller's listener sits on the Ok button in place of the dismiss-only
	 * one.
	 */
	public static void showError(Context context, String title, String msg,
			DialogInterface.OnClickListener listner) {
		CommonUtils.hideSoftKeyboard(context);
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(msg)
				.setNegativeButton("Ok", listner).create();
		alertDialog.show();
	}

	/**
	 * Yes and No share one listener, which tells them apart by which: BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE.
	 */
	public static void showConfirm(Context context, String title, String msg,
			DialogInterface.OnClickListener listner) {
		CommonUtils.hideSoftKeyboard(context);
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(msg).setCancelable(true)
				.setPositiveButton("Yes", listner)
				.setNegativeButton("No", listner).create();
		alertDialog.show();
	}
}
