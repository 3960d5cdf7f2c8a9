/*
 * Enumerates the free-text categories, each with a numeric id from getId and a label that toString
 * returns, such as 2 and "Generic".
 */
package com.garvitro.rxtab.model;

public enum FreeTextType {
	GENERIC(2, "Generic"), ADDRESS(3, "Address");

	private final int id;
	private final String lbl;

	private FreeTextType(int id, String lbl) {
		this.id = id;
		this.lbl = lbl;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return lbl;
	}
}
