package com.garvitro.rxtab.util.general;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garvitro.android.app.App;
import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.rxtab.app.RxTabApp;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The app's helpers on top of the shared ones. Dates are stored and passed between screens as
 * yyyyMMdd text and shown as dd-MM-yyyy. Preferences are read from the RxTabApp.PREF_KEY file,
 * keyed by the string resource's text.
 */
public class CommonUtils extends com.garvitro.android.util.CommonUtils {

	private static final String STORE_DATE = "yyyyMMdd";
	private static final String SHOW_DATE = "dd-MM-yyyy";

	/**
	 * The stored form, yyyyMMdd; null stays null.
	 */
	public static String format(Date date) {
		return formatDateForDisplay(date, STORE_DATE);
	}

	/**
	 * Parses the yyyyMMdd form; null when blank or malformed.
	 */
	public static Date toDate(String text) {
		return toDate(text, STORE_DATE);
	}

	public static String formatDate(Date date) {
		return date == null ? "" : formatDateForDisplay(date, SHOW_DATE);
	}

	public static String formatDateForReport(Date date) {
		return formatDate(date);
	}

	/**
	 * In the device's date format; "" for null.
	 */
	public static String formatDateForDisplay(Context context, Date date) {
		return date == null ? "" : android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	public static String formatTimeForDisplay(Context context, Date time) {
		return time == null ? "" : android.text.format.DateFormat.getTimeFormat(context).format(time);
	}

	/**
	 * An HHmm number as 12-hour text, e.g. 1430 gives "02:30 PM"; "" for null.
	 */
	public static String convertToAmPm(Long time) {
		if (time == null) {
			return "";
		}
		int hour = (int) (time / 100);
		int minute = (int) (time % 100);
		return String.format(App.getAppLocale(), "%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute,
				hour < 12 ? "AM" : "PM");
	}

	/**
	 * The first and the last moment of the calendar's day.
	 */
	public static Date[] calculateRangeToday(Calendar calendar) {
		Calendar c = (Calendar) calendar.clone();
		return range(c, c);
	}

	/**
	 * The first and the last moment of the calendar's month.
	 */
	public static Date[] calculateMonthStartEnd(Calendar calendar) {
		Calendar start = (Calendar) calendar.clone();
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) calendar.clone();
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		return range(start, end);
	}

	private static Date[] range(Calendar start, Calendar end) {
		Calendar from = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH));
		Calendar to = new GregorianCalendar(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
				end.get(Calendar.DAY_OF_MONTH));
		to.add(Calendar.DAY_OF_MONTH, 1);
		to.add(Calendar.MILLISECOND, -1);
		return new Date[] { from.getTime(), to.getTime() };
	}

	/**
	 * Age from the birth date parts (month 0-based): whole years, else whole months, else days.
	 * Without a month only the year difference is known. Null when the year is unset.
	 */
	public static AgeValue getAge(Integer year, Integer month, Integer day) {
		if (year == null || year <= 0) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		if (month == null) {
			return new AgeValue("Y", now.get(Calendar.YEAR) - year);
		}
		Calendar birth = new GregorianCalendar(year, month, day == null ? 1 : day);
		int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH)
				- birth.get(Calendar.MONTH);
		if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		if (months >= 12) {
			return new AgeValue("Y", months / 12);
		}
		if (months >= 1) {
			return new AgeValue("M", months);
		}
		Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		long days = Math.round((today.getTimeInMillis() - birth.getTimeInMillis()) / 86400000.0);
		return new AgeValue("D", (int) Math.max(0, days));
	}

	public static int ageTobirthYear(Integer age) {
		return Calendar.getInstance().get(Calendar.YEAR) - age;
	}

	/**
	 * The birth year for an age in years; null when the text is not a number.
	 */
	public static Integer getBirthYear(String age) {
		Integer value = toInt(age);
		return value == null ? null : ageTobirthYear(value);
	}

	public static String toGenederDisplay(String sex) {
		return "M".equals(sex) ? "Male" : "F".equals(sex) ? "Female" : emptyIfNull(sex);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isAllEmpty(String... values) {
		for (String value : values) {
			if (!isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	public static Integer asInt(TextView view, Integer defaultValue) {
		return asInt(getString(view), defaultValue);
	}

	/**
	 * Null for blank or non-numeric text.
	 */
	public static Double asDouble(String value) {
		try {
			return isEmpty(value) ? null : Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Double asDouble(TextView view) {
		return asDouble(getString(view));
	}

	public static Long asLong(String value) {
		try {
			return isEmpty(value) ? null : Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static long asLong(String value, long defaultValue) {
		Long result = asLong(value);
		return result == null ? defaultValue : result;
	}

	public static NumberFormat amountFormater() {
		NumberFormat format = NumberFormat.getNumberInstance(App.getAppLocale());
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format;
	}

	public static NumberFormat numberFormater() {
		return NumberFormat.getNumberInstance(App.getAppLocale());
	}

	public static String formatAmount(Number amount) {
		return amount == null ? "" : amountFormater().format(amount);
	}

	public static String formatNumber(Number number) {
		return number == null ? "" : numberFormater().format(number);
	}

	/**
	 * Joins the non-empty parts with the separator.
	 */
	public static String append(String separator, String... parts) {
		return append(separator, Arrays.asList(parts));
	}

	public static String append(String separator, Collection<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!isEmpty(part)) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * The values as a comma separated list of SQL literals, for a SELECT of constants.
	 */
	public static String appendForSql(Object... values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return DbInvoker.parseQuery(sb.toString(), values);
	}

	/**
	 * Breaks the text into lines of at most length characters, at a space where there is one.
	 */
	public static String[] splitByLength(String text, int length) {
		List<String> lines = new ArrayList<String>();
		String rest = text;
		while (rest.length() > length) {
			int cut = rest.lastIndexOf(' ', length);
			if (cut <= 0) {
				cut = length;
			}
			lines.add(rest.substring(0, cut));
			rest = rest.substring(cut).trim();
		}
		lines.add(rest);
		return lines.toArray(new String[lines.size()]);
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void showSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	private static Object getPreferenceValue(Context context, int key) {
		return context.getSharedPreferences(RxTabApp.PREF_KEY, Context.MODE_PRIVATE).getAll()
				.get(context.getString(key));
	}

	/**
	 * Null when unset.
	 */
	public static String getPreference(Context context, int key) {
		Object value = getPreferenceValue(context, key);
		return value == null ? null : value.toString();
	}

	public static boolean getBooleanPreference(Context context, int key) {
		return Boolean.parseBoolean(String.valueOf(getPreferenceValue(context, key)));
	}

	public static int getIntPreference(Context context, int key, int defaultValue) {
		return asInt(getPreference(context, key), defaultValue);
	}

	public static Double getDoublePreference(Context context, int key, double defaultValue) {
		return asDouble(getPreference(context, key), defaultValue);
	}

	/**
	 * The report range named by the preference: "today", "current_month", "last_month" or
	 * "last_7_days". Null when unset or unknown.
	 */
	public static Date[] getDateRangePreference(Context context, int key) {
		String range = getPreference(context, key);
		Calendar c = Calendar.getInstance();
		if ("today".equals(range)) {
			return calculateRangeToday(c);
		} else if ("current_month".equals(range)) {
			return calculateMonthStartEnd(c);
		} else if ("last_month".equals(range)) {
			c.add(Calendar.MONTH, -1);
			return calculateMonthStartEnd(c);
		} else if ("last_7_days".equals(range)) {
			Date to = c.getTime();
			c.add(Calendar.DAY_OF_YEAR, -7);
			return new Date[] { c.getTime(), to };
		}
		return null;
	}
}
