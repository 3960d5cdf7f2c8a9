/*
 * Hosts a SlotListFragment, given the activity's intent extras, and keeps a current patient and a
 * shared search parameter object for its fragments. When setPatient sees a new patient, it pushes
 * the change to each attached tab fragment it finds by tag.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.SlotListFragment;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientSearchParameter;

public class SlotListActivity extends AbstractActivity {

	private PatientActivity.TabsAdapter mTabsAdapter;

	private PatientBean patient;

	private final PatientSearchParameter searchParams = new PatientSearchParameter();

	@Override
	public void doCreate(Bundle savedInstanceState) {

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the existing fragment, so this check
		// stops a second copy from being added.
		if (fm.findFragmentById(android.R.id.content) == null) {
			SlotListFragment frg = new SlotListFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}

	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	/**
	 * @return the searchParams
	 */
	public PatientSearchParameter getSearchParams() {
		return searchParams;
	}

	public Fragment findFragment(int pos) {
		return getSupportFragmentManager().findFragmentByTag(makeFragmentName(pos));
	}

	/**
	 * Returns the fixed prefix followed by ":" and the position, so position 2 gives the prefix
	 * plus ":2". findFragment looks fragments up by this tag.
	 */
	private static String makeFragmentName(int position) {
		return "android:switcher:2131427508" + ":" + position;
	}

	public void setPatient(PatientBean patient) {
		// A null argument is replaced by an empty PatientBean, so the held patient is never set to
		// null here.
		PatientBean b = patient;
		if (patient == null) {
			b = new PatientBean();
		}
		boolean patientChanged = false;
		if (this.patient == null) {
			this.patient = b;
			patientChanged = true;
		} else if (!this.patient.equals(patient)) {
			this.patient = b;
			patientChanged = true;
		}
		// Tabs are told only when the patient changed and an adapter is set; otherwise the loop is
		// skipped.
		if (patientChanged && mTabsAdapter != null) {
			for (int i = 0; i < mTabsAdapter.getCount(); i++) {
				Fragment frg = findFragment(i);
				// Only attached fragments are told. Each one must implement
				// PatientTab, or the cast fails.
				if (frg != null && !frg.isDetached()) {
					PatientTab tab = (PatientTab) frg;
					tab.onPatientChange(this.patient);
				}
			}
		}
	}
}
