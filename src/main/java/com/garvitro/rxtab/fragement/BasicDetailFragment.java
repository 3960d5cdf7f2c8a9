/*
 * Base for detail fragments hosted in a TwoPanActivity; subclasses must provide clear.
 */
package com.garvitro.rxtab.fragement;

import com.garvitro.rxtab.activity.TwoPanActivity;

public abstract class BasicDetailFragment extends BasicListFragment {
	
	
	public TwoPanActivity getTwoPanActivity() {
		return (TwoPanActivity) getActivity();
	}


	public abstract void clear();

}
