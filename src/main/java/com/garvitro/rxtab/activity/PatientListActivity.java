package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.PatientListFragment;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientSearchParameter;

/**
 * Hosts PatientListFragment with the launching intent's extras (e.g. "action"="presc") as its
 * arguments. The search parameters live here so the list, its filters and the SMS dialog share
 * them.
 */
public class PatientListActivity extends AbstractActivity {

	private final PatientSearchParameter searchParams = new PatientSearchParameter();
	private PatientBean patient;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// A restored fragment manager already holds the list.
		if (fm.findFragmentById(android.R.id.content) == null) {
			PatientListFragment frg = new PatientListFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	public PatientSearchParameter getSearchParams() {
		return searchParams;
	}

	public PatientBean getPatient() {
		return patient;
	}

	public void setPatient(PatientBean patient) {
		this.patient = patient;
	}
}
