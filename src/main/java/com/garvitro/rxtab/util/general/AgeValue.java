/*
 * Holds an age as a number plus a unit code and renders it as text, so ("M", 3) prints "3 Months"
 * and ("Y", 1) prints "1 Yr".
 */
package com.garvitro.rxtab.util.general;

public class AgeValue {
	private final String type;
	private final int value;

	public AgeValue(final String type, final int value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	/**
	 * Codes other than Y, M or D are returned unchanged and are never pluralised.
	 */
	public String getTypeStr() {
		return "Y".equals(getType()) ? appendS(value, "Yr") : "M".equals(getType()) ? appendS(value, "Month")
				: "D".equals(getType()) ? appendS(value, "Day") : type;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value + " " + getTypeStr();
	}

	private static String appendS(int value, String text) {
		return value == 1 ? text : (text + "s");
	}
}
