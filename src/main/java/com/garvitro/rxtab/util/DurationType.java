/*
 * Pairs one-letter duration codes with display labels. toString returns the label, and both
 * lookups compare without regard to case, returning the caller's default for null or unmatched
 * input.
 */
package com.garvitro.rxtab.util;

public enum DurationType {
	D("Day"),
	W("Week"),
	M("Month"),
	Y("Year");
	
	private final String lbl; 

	private DurationType(String lbl) {
		this.lbl = lbl;
	}
	 
	public static DurationType getByLbl(String lbl, DurationType defaultValue) {
		if (lbl != null) {
			DurationType[] tabs = DurationType.values();
			for (DurationType t : tabs) {
				if (t.toString().equalsIgnoreCase(lbl)) {
					defaultValue = t;
					break;
				}
			}
		}
		return defaultValue;
	}
	
	public static DurationType getByName(String name, DurationType defaultValue) {
		if (name != null) {
			DurationType[] tabs = DurationType.values();
			for (DurationType t : tabs) {
				if (t.name().equalsIgnoreCase(name)) {
					defaultValue = t;
					return defaultValue;
				}
			}
			// If no constant name matches, the label is tried next, so "week" gives W and "w"
			// gives W.
			defaultValue = getByLbl(name, defaultValue);
		}
		return defaultValue;
	}

	@Override
	public String toString() {
		return lbl;
	}
}
