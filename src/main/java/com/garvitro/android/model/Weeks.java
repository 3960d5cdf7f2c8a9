/*
 * Maps days to indices 1 (SUN) to 7 (SAT) and uses those indices directly into the formatter's
 * weekday arrays, which therefore need at least eight entries.
 */
package com.garvitro.android.model;

import com.garvitro.android.app.App;

public enum Weeks {

	SUN(1), MON(2), TUE(3), WED(4), THU(5), FRI(6), SAT(7);

	private final int index;

	private Weeks(int index) {
		this.index = index;
	}

	/**
	 * Returns null for null or for an id outside 1 to 7, such as 0.
	 */
	static public Weeks getById(Integer id) {
		if (id != null) {
			for (Weeks acc : Weeks.values()) {
				if (acc.getIndex() == id) {
					return acc;
				}
			}
		}
		return null;
	}

	static public Weeks getByShortName(String lbl) {
		if (lbl != null) {
			for (Weeks acc : Weeks.values()) {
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

	/**
	 * Only SUN and SAT count as weekend; isWeekEnd is the exact complement of this method.
	 */
	public boolean isWeekDay() {
		return index != SUN.index && index != SAT.index;
	}

	public boolean isWeekEnd() {
		return index == SUN.index || index == SAT.index;
	}

	public String getShort() {
		return App.getDateFormatter().getShortWeekdays()[index];
	}

	public String getLong() {
		return App.getDateFormatter().getWeekdays()[index];
	}

	@Override
	public String toString() {
		return getLong();
	}
}
