/*
 * Shows a HistoryFragment for the patient whose id arrives as Keys.PATIENT_ID, and keeps that
 * patient loaded so fragments can read it through getPatient. setPatient replaces the patient.
 * When a tabs adapter is set, it also passes the patient to each attached, in-layout fragment
 * found under the pager tags.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.HistoryFragment;
import com.garvitro.rxtab.model.PatientBean;

public class HistoryActivity extends AbstractActivity {
	private PatientBean patient;
	private PatientActivity.TabsAdapter mTabsAdapter;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		// A missing extra gives -1 as the id looked up.
		patient = getDbService().findPatientById(getIntent().getIntExtra(
				Keys.PATIENT_ID, -1));
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the content view is empty, so a restored fragment is not
		// duplicated on recreation.
		if (fm.findFragmentById(android.R.id.content) == null) {
			HistoryFragment frg = new HistoryFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	public PatientBean getPatient() {
		return patient;
	}

	public Fragment findFragment(int pos) {
		return getSupportFragmentManager().findFragmentByTag(
				makeFragmentName(pos));
	}

	// Tag under which the view pager stores the fragment at a position
	private static String makeFragmentName(int position) {
		return "android:switcher:2131427508:" + position;
	}

	public void setPatient(PatientBean patient) {
		// A null argument is stored as an empty PatientBean, so getPatient returns a non-null bean
		// after any call.
		PatientBean b = patient == null ? new PatientBean() : patient;
		boolean patientChanged = true;
		if (this.patient == null) {
			this.patient = b;
			patientChanged = true;
		} else {
			if (!this.patient.equals(patient)) {
				this.patient = b;
				patientChanged = true;
			}
		}
		if (!patientChanged)
			return;

		if (mTabsAdapter == null)
			return;

		for (int i = 0; i < mTabsAdapter.getCount(); i++) {
			Fragment frg = findFragment(i);
			// Fragments that were never created, are detached, or are not in the layout are
			// skipped. Every other fragment must implement PatientTab, or the cast fails.
			if (frg == null || frg.isDetached() || !frg.isInLayout())
				continue;
			else {
				PatientTab tab = ((PatientTab) frg);
				tab.onPatientChange(this.patient);
			}
		}
	}
}
