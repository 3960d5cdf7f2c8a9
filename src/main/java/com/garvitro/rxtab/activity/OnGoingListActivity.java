/*
 * Hosts an OnGoingListFragment as the only content, forwarding the launching intent's extras to
 * it. It also keeps a shared PatientSearchParameter and the current patient. setPatient saves the
 * patient, substituting a new PatientBean for null. If a tabs adapter is present, it notifies
 * every attached, in-layout tab fragment that is found by its pager tag.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.OnGoingListFragment;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientSearchParameter;

public class OnGoingListActivity extends AbstractActivity {
	

	private PatientActivity.TabsAdapter mTabsAdapter;
	private PatientBean patient;

	private final PatientSearchParameter searchParams = new PatientSearchParameter();
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
			// Created only when the content container is empty, so a fragment restored on
			// recreation is not joined by a second one.
			OnGoingListFragment frg = new OnGoingListFragment();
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
	 * Matches the tag FragmentPagerAdapter gives each page, built from the pager view id and the
	 * page position.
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
			// Without a tabs adapter the patient is kept but no tab is notified.
			if(mTabsAdapter == null) return;
			for (int i =0; i< mTabsAdapter.getCount(); i++) {
					Fragment frg = findFragment(i);
					if (frg != null && !frg.isDetached() && frg.isInLayout()) {	
						// Each fragment found here must implement PatientTab, or the cast throws
						// ClassCastException.
						PatientTab tab = (PatientTab) frg;
						tab.onPatientChange(this.patient);
						}
				}
			}
	}

}
