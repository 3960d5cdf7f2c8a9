/*
 * Hosts a TreatmentPlanFragment in the window's content area and passes it the launching intent's
 * extras as arguments.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.TreatmentPlanFragment;

public class TreatmentPlanActivity extends AbstractActivity {
	
	@Override
	protected boolean enableHome() {
		return false;
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
	
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the existing fragment into
		// android.R.id.content, so adding one only when none is found avoids a second copy.
		if (fm.findFragmentById(android.R.id.content) == null) {
			TreatmentPlanFragment frg = new TreatmentPlanFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}
	
}
