/*
 * Records a payment against an outstanding due. onStart shows the due in the amount field, and on
 * OK the entered amount is checked against the due, noted with the current date, and the remaining
 * balance is written through the database service.
 */
package com.garvitro.rxtab.dialog;

import android.text.TextUtils;
import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;

public class DuesDialog extends AbstractDialog {

	/**
	 * due is the outstanding amount that is shown and checked against; id picks the record that
	 * updateDueReceived changes.
	 */
	private int due, id;
	private EditText txtAmount;

	private String note;

	@Override
	public void onStart() {
		super.onStart();
		setTitle("Clear Dues");
		txtAmount = (EditText) getDialog().findViewById(R.id.txtAmount);
		txtAmount.setText("" + due);
	}

	@Override
	protected int getResourceId() {
		return R.layout.dues_dlg;
	}

	public static DuesDialog newInstance(int id, int due, String notes, OnDataChange listner) {
		DuesDialog dlg = new DuesDialog();
		dlg.id = id;
		dlg.due = due;
		// A null note becomes empty so that later appends start from an empty string.
		dlg.note = notes == null ? "" : notes;
		dlg.setDataChangeListner(listner);
		return dlg;
	}

	@Override
	protected boolean onOk() {
		return update();
	}

	private boolean update() {
		boolean updated = false;
		int received = CommonUtils.asInt(txtAmount, 0);
		// A comma separates this payment from the earlier entries in the note.
		if (!TextUtils.isEmpty(note)) {
			note += ",";
		}

		// Example: due 500 and received 200 stores a balance of 300 and appends "200 Paid On:"
		// with the date; 600 is rejected as too much, and 0 or an empty field (asInt defaults to
		// 0) counts as missing.
		if (received > 0 && received <= due) {
			Calendar c = Calendar.getInstance();
			note += received + " Paid On:" + CommonUtils.formatDateForDisplay(getActivity(), c.getTime());
			getDbService().updateDueReceived(id, due - received, note);
			updated = true;

		} else if (received > due) {
			showError(getActivity(), "Invalid Amount", "Received  Can not be more then Dues");
		} else {
			showError(getActivity(), "Missing Amount", "Amount is Empty or ZERO");
		}
		return updated;
	}

}
