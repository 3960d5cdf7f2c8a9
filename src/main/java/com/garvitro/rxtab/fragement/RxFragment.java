/*
 * Shows a patient's name, age, email and contact number above four tabs, General Examination, Rx,
 * Other and Fees, whose content area is filled with a child fragment through the host activity's
 * openFragment. onActivityCreated reads "pId" from the arguments, loads and binds the patient,
 * then builds the tabs; this order matters because setupTabs at once opens the first tab's
 * fragment with that id. Choosing General Examination or Rx opens GeneralExaminationFragment or
 * AddRxFragment with the id; the other two tabs open nothing.
 */
package com.garvitro.rxtab.fragement;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.PatientBean;

public class RxFragment extends AbstractFragment implements
		OnTabChangeListener {
	public static final String TAB_GE = "General Examination";
	public static final String TAB_RX = "Rx";
	public static final String TAB_FEES = "Fees";
	public static final String TAB_OTHER = "Other";
	private String currentTab;
	private TabHost mTabHost;
	TextView pName, pAge, pEmail, pContact; 
	PatientBean patient;
	int id;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing "pId" gives -1 and skips the header, while 0 counts as a valid id.
		id = getArguments().getInt("pId", -1);
		if(id >= 0) {
			patient = getDbService().findPatientById(id);
			initPdetails();
			bindPdetails();
		}
		mTabHost = (TabHost)getView().findViewById(android.R.id.tabhost);
		setupTabs();
	}
	
	public void initPdetails(){
		pName=(TextView) getView().findViewById(R.id.pName);
		pAge=(TextView) getView().findViewById(R.id.pAge);
		pEmail=(TextView) getView().findViewById(R.id.pEmail);
		pContact=(TextView) getView().findViewById(R.id.pContact);
	}
	
	public void bindPdetails(){
		pName.setText(patient.getName());
		// Concatenating with "" passes a String, since setText with an int would look it up as a
		// resource id.
		pAge.setText(""+patient.getAge());
		pEmail.setText(patient.getEmail());
		pContact.setText(patient.getContactNo());
	}
	
	private void setupTabs(){
		mTabHost.setup(); // you must call this before adding your tabs!
		TabSpec tab1 = mTabHost.newTabSpec(TAB_GE);
		TabSpec tab2 = mTabHost.newTabSpec(TAB_RX);
		TabSpec tab3 = mTabHost.newTabSpec(TAB_OTHER);
		TabSpec tab4 = mTabHost.newTabSpec(TAB_FEES);
		
		tab1.setIndicator(TAB_GE);
		// All four tabs share one content view; only the fragment placed into it changes.
		tab1.setContent(android.R.id.tabcontent);
		tab2.setIndicator(TAB_RX);
		tab2.setContent(android.R.id.tabcontent);
		tab3.setIndicator(TAB_OTHER);
		tab3.setContent(android.R.id.tabcontent);
		tab4.setIndicator(TAB_FEES);
		tab4.setContent(android.R.id.tabcontent);
		
		mTabHost.addTab(tab1);
		mTabHost.addTab(tab2);
		mTabHost.addTab(tab3);
		mTabHost.addTab(tab4);
		mTabHost.setOnTabChangedListener(this);
		// The first tab became current while it was added, before the listener was set.
		onTabChanged(mTabHost.getCurrentTabTag());
		
		// Child indices 0 to 3 follow the addTab order above, so index 3 is Fees; each title is
		// kept on a single line.
		TabWidget widget = (TabWidget) getView().findViewById(android.R.id.tabs); 
		View tabview = widget.getChildAt(0);
	    TextView tv = (TextView) tabview.findViewById(android.R.id.title); 
	    tv.setSingleLine(true); 
	    
	    View tabview2 = widget.getChildAt(1);
	    TextView tv2 = (TextView) tabview2.findViewById(android.R.id.title); 
	    tv2.setSingleLine(true); 
	    
	    View tabview3 = widget.getChildAt(2);
	    TextView tv3 = (TextView) tabview3.findViewById(android.R.id.title); 
	    tv3.setSingleLine(true);
	    
	    View tabview4 = widget.getChildAt(3);
	    TextView tv4 = (TextView) tabview4.findViewById(android.R.id.title); 
	    tv4.setSingleLine(true);
	}
	
  	public void onTabChanged(String tid) {
		AbstractFragment currentFragment = (AbstractFragment) getAapiActivity().getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		 // Tags are compared ignoring case, and the id, possibly -1, is passed on as "pId" with
		 // the fragment tag "GE" or "AddRx".
		 if (TAB_GE.equalsIgnoreCase(tid)) {
			 Bundle bundle = new Bundle();
			 bundle.putInt("pId", id);
			 getAppActivity().openFragment(android.R.id.tabcontent,
						GeneralExaminationFragment.class, bundle, "GE");
		 }
		 if (TAB_RX.equalsIgnoreCase(tid)) {
			 Bundle bundle = new Bundle();
			 bundle.putInt("pId", id);
			 getAppActivity().openFragment(android.R.id.tabcontent,
						AddRxFragment.class, bundle, "AddRx");
		 }
		 if(TAB_OTHER.equalsIgnoreCase(tid)) {
			 Bundle bundle = new Bundle();
		 }
	}
	
	/**
	 * The layout must contain the tab host, tab widget, tab content and the four header text views
	 * looked up by id.
	 */
	@Override
	protected int getResourceId() {
		return R.layout.prescription_fragment;
	}
}
