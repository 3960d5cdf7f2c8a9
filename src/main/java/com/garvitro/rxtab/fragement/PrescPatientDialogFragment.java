/*
 * Shows a no-title, animated dialog of patient buttons; the edit and history buttons start
 * PatientEditActivity or HistoryActivity with the patient id under "pId", and the current screen
 * stays open beneath them. The id is kept in the arguments bundle as well as a field, so it is
 * read back when the view is created.
 */
package com.garvitro.rxtab.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.garvitro.android.fragment.OnDataChange;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.HistoryActivity;
import com.garvitro.rxtab.activity.PatientEditActivity;

public class PrescPatientDialogFragment extends DialogFragment implements OnClickListener {
	
	private AbstractActivity activity;
	private OnDataChange dataChangeListner;
	private int patientId;
	
	/**
	 * The activity and listener are held only in fields and are lost if the system re-creates the
	 * fragment; the id also goes into arguments, which survive that.
	 */
	public static PrescPatientDialogFragment createInstance(int pId,
			AbstractActivity activity, OnDataChange listner) {
		PrescPatientDialogFragment sft = new PrescPatientDialogFragment();
		sft.activity = activity;
		sft.dataChangeListner = listner;
		sft.patientId = pId;
		Bundle args = new Bundle();
		args.putInt("pId", pId);
		sft.setArguments(args);
		return sft;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The animation style is set on the window attributes before the content view is set.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setContentView(R.layout.presc_patient_dialog);
		View view = inflater.inflate(R.layout.presc_patient_dialog, container);
		if (getArguments() != null) {
			// Falls back to the field value when the bundle has no "pId".
			patientId = getArguments().getInt("pId", patientId);
		}
		view.findViewById(R.id.btnAttach).setOnClickListener(this);
		view.findViewById(R.id.btnMedHistory).setOnClickListener(this);
		view.findViewById(R.id.btnPatientEdit).setOnClickListener(this);
		view.findViewById(R.id.btnDialogFollowUp).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		init();
		bindView();
	}
	
	private void init() {
		
	}
	
	private void bindView(){
		
	}
	
	public AbstractActivity getAppContext() {
		return activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPatientEdit:
			// getAppContext returns the activity passed to createInstance, which can be null, so
			// the fragment's own activity is used in that case.
			Intent intentEdit = new Intent(getAppContext() != null ? getAppContext() : getActivity(),PatientEditActivity.class);
			intentEdit.putExtra("pId", patientId);
			startActivity(intentEdit);
			break;
		case R.id.btnMedHistory:
			Intent intentHistory = new Intent(getAppContext() != null ? getAppContext() : getActivity(),HistoryActivity.class);
			intentHistory.putExtra("pId", patientId);
			startActivity(intentHistory);
			break;
		}
		
	}
	

}
