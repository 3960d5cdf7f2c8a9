/*
 * Callback pair for items switching between normal and edit states.
 */
package com.garvitro.rxtab.view;

public interface StateChangeListener {
	void onStateChange(int state);
	boolean stateChangeSignal(boolean fromNormalToEdit);
}
