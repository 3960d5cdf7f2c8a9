/*
 * Single-method callback; refresh takes no arguments and returns nothing.
 */
package com.garvitro.android.fragment;

public interface OnDataChange {
	void refresh();
}
