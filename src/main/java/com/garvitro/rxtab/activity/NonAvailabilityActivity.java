/*
 * Hosts a NonAvailabilityFragment as the sole content and passes it the launching intent's extras.
 * It also holds a shared PatientSearchParameter and the current patient. setPatient stores the
 * patient, using a new PatientBean in place of null. It pushes that patient to each tab fragment
 * found by its pager tag that is attached and in layout, but only when a tabs adapter has been
 * set.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.NonAvailabilityFragment;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientSearchParameter;

public class NonAvailabilityActivity extends AbstractActivity {
	

	private PatientActivity.TabsAdapter mTabsAdapter;
	private PatientBean patient;

	private final PatientSearchParameter searchParams = new PatientSearchParameter();
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	// Runs only when the content container is empty, so a fragment restored after
        	// recreation is not added a second time.
        	NonAvailabilityFragment frg = new NonAvailabilityFragment();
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
	
	public Fragment findFragment(int pos) {
		return getSupportFragmentManager().findFragmentByTag(
				makeFragmentName(pos));
	}

	/**
	 * Rebuilds the tag FragmentPagerAdapter gives its page fragments from the pager view id and
	 * the position, for example position 2 ends in ":2".
	 */
	private static String makeFragmentName(int position) {
		return "android:switcher:" + R.id.pager + ":" + position;
	}
	
	public void setPatient(PatientBean patient) {
		PatientBean b;
		if(patient == null)
			b  = new PatientBean();
		else
			b = patient;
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

		if (patientChanged) {
			// Without a tabs adapter the patient is still stored, but no fragment is notified.
			if(mTabsAdapter == null) return;
			for (int i =0; i< mTabsAdapter.getCount(); i++) {
					Fragment frg = findFragment(i);
					if (frg != null && !frg.isDetached() && frg.isInLayout()) {	
						// Each fragment found this way must implement PatientTab, or the cast
						// throws ClassCastException.
						PatientTab tab = (PatientTab) frg;
						tab.onPatientChange(this.patient);
						}
				}
			}
	}

}
