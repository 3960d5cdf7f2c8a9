/*
 * Callback the delete handlers invoke after removing a record, to reload.
 */
package com.garvitro.rxtab.dialog;

public interface OnDataChange {
	void refresh();
}
