/*
 * Searchable patient picker whose query and row text come from the patient view; it closes on
 * selection, offers no add or edit, and deletes a patient by id, then reloads the list.
 */
package com.garvitro.rxtab.dialog;

import android.database.Cursor;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.view.PatientView;

public class PatientSelector extends CursorPopUp<PatientBean> {
	PatientView patientView;

	public PatientSelector(AbstractActivity context, PatientView patientView) {
		super(context);
		this.patientView = patientView;
	}

	public void show(PopupListner<PatientBean> listner) {
		super.show(listner, patientView.getSqlParam(), patientView.getCursorToStringConvertor());
	}

	@Override
	protected boolean allowAddEdit() {
		return false;
	}

	@Override
	protected boolean shouldCloseOnSelect() {
		return true;
	}

	@Override
	protected String getPrompt() {
		return "Patient/RegNo";
	}

	@Override
	protected void onAdd(PopupListner<PatientBean> listner) {
		patientView.onAdd();
	}

	@Override
	protected void onEdit(PatientBean object, PopupListner<PatientBean> listner) {

	}

	@Override
	protected String getDeleteMessage(PatientBean object) {
		// The confirmation names the patient read from column 1.
		return "Delete " + object.getName() + "\n Continue ?";
	}

	@Override
	protected void onDelete(PatientBean object, OnDataChange refresher) {
		getContext().getDbService().deletePatient(object.getId());
		refresher.refresh();
	}

	@Override
	protected PatientBean toObject(Cursor rs) {
		// Only the id from column 0 and the name from column 1 are filled; the bean carries no
		// other patient fields.
		PatientBean ob = new PatientBean();
		ob.setId(rs.getInt(0));
		ob.setName(rs.getString(1));
		return ob;
	}

}
