/*
 * Looks up a patient by the registration number typed into the dialog and passes a found patient
 * to the patient view.
 */
package com.garvitro.rxtab.dialog;

import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.view.PatientView;

public class PatientIdDialog extends AbstractDialog {

	PatientView view;

	@Override
	protected int getResourceId() {
		return R.layout.patient_id_dialog;
	}

	public static PatientIdDialog newInstance(PatientView view) {
		PatientIdDialog dlg = new PatientIdDialog();
		dlg.view = view;
		return dlg;
	}

	public void onStart() {
		super.onStart();
		setTitle("Enter Patient Reg No");
	}

	@Override
	protected boolean onOk() {
		Integer id = CommonUtils.asInt((EditText) getDialog().findViewById(R.id.txt_input));
		// When asInt gives null, neither the lookup nor the view is reached and the method still
		// returns true; an unknown number shows an error and returns false.
		if (id != null) {
			PatientBean patient = getDbService().findPatientById(id);
			if (patient == null) {
				showError(getActivity(), "No Record", "Patient not found !");
				return false;
			} else
				view.onSelect(patient);
		}
		return true;
	}

}
