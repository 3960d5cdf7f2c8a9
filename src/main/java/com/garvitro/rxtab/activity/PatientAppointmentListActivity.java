/*
 * Shows the appointment list by adding PatientAppointmentListFragment to the window's content
 * view, with the intent's extras as its arguments.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.PatientAppointmentListFragment;

/**
 * Hosts PatientAppointmentListFragment as its only content, passing the intent's extras as its
 * arguments.
 */
public class PatientAppointmentListActivity extends AbstractActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the manager restores the fragment, so one is added only when none is
		// found.
		if (fm.findFragmentById(android.R.id.content) == null) {
			PatientAppointmentListFragment frg = new PatientAppointmentListFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
