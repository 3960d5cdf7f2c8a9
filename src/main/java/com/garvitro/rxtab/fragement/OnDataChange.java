package com.garvitro.rxtab.fragement;

/**
 * This interface to used notify the change in data.
 * 
 * 
 */
public interface OnDataChange {

	/**
	 * Refresh the source data once object changed.
	 */
	void refresh();

}
