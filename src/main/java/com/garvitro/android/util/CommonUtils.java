package com.garvitro.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Null-safe conversions between text, numbers and dates, and soft keyboard helpers. Date patterns
 * are applied with Locale.US, so stored forms such as yyyyMMdd always use ASCII digits.
 */
public class CommonUtils {

	public static String emptyIfNull(Object value) {
		return value == null ? "" : value.toString();
	}

	public static String toString(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * The trimmed text of the view, never null.
	 */
	public static String getString(TextView view) {
		CharSequence text = view.getText();
		return text == null ? "" : text.toString().trim();
	}

	public static boolean isEmpty(TextView view) {
		return getString(view).length() == 0;
	}

	/**
	 * Null for blank or non-numeric text.
	 */
	public static Integer toInt(String value) {
		return asInt(value, null);
	}

	public static Integer asInt(String value, Integer defaultValue) {
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Integer asInt(TextView view) {
		return asInt(getString(view), null);
	}

	public static double asDouble(String value, double defaultValue) {
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Null when the date is null.
	 */
	public static String formatDateForDisplay(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public static String formatTime(Date time, String pattern) {
		return formatDateForDisplay(time, pattern);
	}

	/**
	 * Null when the text is blank or does not match the whole pattern.
	 */
	public static Date toDate(String text, String pattern) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String value = text.trim();
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(value, pos);
		return pos.getIndex() == value.length() ? date : null;
	}

	/**
	 * Only an activity has a window to take the keyboard from; other contexts are left alone.
	 */
	public static void hideSoftKeyboard(Context context) {
		if (context instanceof Activity) {
			hideSoftKeyboard(context, ((Activity) context).getWindow());
		}
	}

	public static void hideSoftKeyboard(Dialog dialog) {
		hideSoftKeyboard(dialog.getContext(), dialog.getWindow());
	}

	private static void hideSoftKeyboard(Context context, Window window) {
		if (window != null) {
			View view = window.getCurrentFocus();
			if (view == null) {
				view = window.getDecorView();
			}
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
