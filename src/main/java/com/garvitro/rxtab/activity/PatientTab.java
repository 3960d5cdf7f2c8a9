package com.garvitro.rxtab.activity;

import com.garvitro.rxtab.model.PatientBean;

/**
 * A page of PatientActivity. getPosition is its tab index; the activity calls onPatientChange
 * when the current patient changes.
 */
public interface PatientTab {

	void onPatientChange(PatientBean patient);

	void load();

	void saveData();

	int getPosition();

	PatientActivity getMain();
}
