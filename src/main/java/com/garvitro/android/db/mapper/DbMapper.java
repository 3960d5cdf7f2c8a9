package com.garvitro.android.db.mapper;

import android.database.Cursor;

import com.garvitro.android.util.CommonUtils;

import java.util.Collection;
import java.util.Date;

/**
 * Turns a cursor into beans. The static helpers read one column of the current row; SQL NULL
 * reads as null (or as the given default).
 */
public abstract class DbMapper<T> {

	protected abstract Collection<T> doMap(Cursor rs);

	public Collection<T> map(Cursor rs) {
		return doMap(rs);
	}

	public static String getString(Cursor rs, int column) {
		return rs.getString(column);
	}

	public static Integer getInt(Cursor rs, int column) {
		return rs.isNull(column) ? null : rs.getInt(column);
	}

	public static int getInt(Cursor rs, int column, int defaultValue) {
		return rs.isNull(column) ? defaultValue : rs.getInt(column);
	}

	public static double getDouble(Cursor rs, int column, double defaultValue) {
		return rs.isNull(column) ? defaultValue : rs.getDouble(column);
	}

	public static Double getDouble(Cursor rs, int column, Double defaultValue) {
		return rs.isNull(column) ? defaultValue : Double.valueOf(rs.getDouble(column));
	}

	/**
	 * Flags are stored as 1 or 0.
	 */
	public static boolean getBoolean(Cursor rs, int column) {
		return !rs.isNull(column) && rs.getInt(column) != 0;
	}

	/**
	 * Dates are stored as yyyyMMdd text.
	 */
	public static Date getDate(Cursor rs, int column) {
		return CommonUtils.toDate(rs.getString(column), "yyyyMMdd");
	}

	/**
	 * Times are stored as HHmm; a numeric column drops the leading zero (930 for 09:30).
	 */
	public static Date getTime(Cursor rs, int column) {
		String time = rs.getString(column);
		return CommonUtils.toDate(time != null && time.length() == 3 ? "0" + time : time, "HHmm");
	}
}
