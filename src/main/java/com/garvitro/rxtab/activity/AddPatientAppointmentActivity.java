/*
 * Hosts an AddPatientAppointmentFragment in the content area and passes it the launching intent's
 * extras as its arguments. The activity also keeps a search-parameter object and a current
 * patient. setPatient stores the patient and, while a tabs adapter is set, pushes it to each pager
 * fragment found by its position tag through findFragment.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.AddPatientAppointmentFragment;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientSearchParameter;

public class AddPatientAppointmentActivity extends AbstractActivity
{


	private PatientActivity.TabsAdapter mTabsAdapter;
	private final PatientSearchParameter searchParams = new PatientSearchParameter();
	private PatientBean patient;
	@Override
	public void doCreate(Bundle savedInstanceState)
	{
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when none is present, so a recreated activity keeps the
		// fragment the manager restored instead of stacking a second one.
		if (fm.findFragmentById(android.R.id.content) == null) {
			AddPatientAppointmentFragment frg=new AddPatientAppointmentFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}
	@Override
	protected boolean enableHome()
	{
		return true;
	}
	public PatientSearchParameter getSearchParams()
	{
		return searchParams;
	}


	public Fragment findFragment(int pos)
	{
		return getSupportFragmentManager().findFragmentByTag(makeFragmentName(pos));
	}
	// Tag given by a FragmentPagerAdapter to the fragment at this position
	private static String makeFragmentName(int position)
	{
		return "android:switcher:2131427508:" + position;
	}
	public void setPatient(PatientBean patient)
	{
		PatientBean b = patient;
		// A null argument becomes an empty PatientBean, so the stored patient and the one handed
		// to tabs are never null.
		if (b == null)
		{
			b = new PatientBean();
		}
		boolean patientChanged = true;
		if (this.patient == null)
		{
			this.patient = b;
			patientChanged = true;
		}
		else
		{
			// This compares the stored patient with the raw argument, not with the substituted
			// bean; the stored value is replaced only when they differ.
			if (!this.patient.equals(patient))
			{
				patientChanged = true;
				this.patient = b;
			}
		}
		if (patientChanged && mTabsAdapter != null)
		{

			for (int i = 0; i < mTabsAdapter.getCount(); i++)
			{

				Fragment frg = findFragment(i);
				// Positions with no fragment yet, and fragments that are detached or not in a
				// layout, are skipped; the cast below expects every remaining one to implement
				// PatientTab.
				if (frg != null && !frg.isDetached() && frg.isInLayout())
				{
					PatientTab tab = (PatientTab) frg;
					tab.onPatientChange(this.patient);
				}
			}
		}
	}
}
