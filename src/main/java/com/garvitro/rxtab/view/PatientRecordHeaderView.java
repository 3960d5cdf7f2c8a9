/*
 * Shows the header row of a patient record, with the patient's details formatted by PatientView as
 * its title. The header has no edit behaviour, so switching modes leaves it unchanged.
 */
package com.garvitro.rxtab.view;

import android.view.View;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.model.PatientRecordBean;
import com.garvitro.rxtab.model.PrescItem;

public class PatientRecordHeaderView extends PrescItemView<PatientRecordBean> {

	public PatientRecordHeaderView(Itemfragment<PatientRecordBean> context,
			View view, PrescItem Tag) {
		super(context, view, Tag);
	}

	@Override
	public void bind(PatientRecordBean bean) {
		super.bind(bean);
		TextView txtTitle = (TextView) getView().findViewById(R.id.txtTitle);
		// Without patient details the title is cleared, so no text is left over from an earlier
		// bean.
		if (bean.getPatientDetail() != null)
			txtTitle.setText(PatientView.patientDetail(getContext()
					.getActivity(), bean.getPatientDetail()));
		else
			txtTitle.setText("");

	}

	@Override
	protected void onEdit() {
	};

	@Override
	protected void onNormal() {
	};

}
