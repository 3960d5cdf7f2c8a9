/*
 * Maps months to indices 0 to 11 and reads their short and long names from the app's shared date
 * formatter on each call.
 */
package com.garvitro.android.model;

import com.garvitro.android.app.App;

public enum Months {

	JAN(0), FEB(1), MAR(2), APR(3), MAY(4), JUN(5), JUL(6), AUG(7), SEP(8), OCT(
			9), NOV(10), DEC(11);

	private final int index;

	private Months(int index) {
		this.index = index;
	}

	/**
	 * Returns null for a null id or for one outside 0 to 11.
	 */
	static public Months getById(Integer id) {
		if (id != null) {
			for (Months acc : Months.values()) {
				if (acc.getIndex() == id) {
					return acc;
				}
			}
		}
		return null;
	}

	/**
	 * Matches case-insensitively against the formatter's current short names; null or no match
	 * gives null.
	 */
	static public Months getByShortName(String lbl) {
		if (lbl != null) {
			for (Months acc : Months.values()) {
				if (acc.getShort().equalsIgnoreCase(lbl)) {
					return acc;
				}
			}
		}
		return null;
	}

	public int getIndex() {
		return index;
	}

	public String getShort() {
		return App.getDateFormatter().getShortMonths()[index];
	}

	public String getLong() {
		return App.getDateFormatter().getMonths()[index];
	}

	@Override
	public String toString() {
		return getLong();
	}
}
