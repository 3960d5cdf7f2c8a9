/*
 * Contract for PDF parts: clear resets state, toPDFString renders text.
 */
package com.garvitro.rxtab.pdf;

public abstract class Base {
	public abstract void clear();
	public abstract String toPDFString();
}
