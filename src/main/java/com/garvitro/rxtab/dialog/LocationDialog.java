/*
 * Edits a location record in a form dialog: onStart fills the four text boxes from the bean once
 * per dialog instance, and onOk copies them back into the same bean, checks the name, upper-cases
 * it and inserts or updates the location through the database service. The bean passed to
 * newInstance is shared with the caller and is changed in place, even when the name check fails.
 */
package com.garvitro.rxtab.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.LocationBean;
import com.garvitro.rxtab.util.general.CommonUtils;

public class LocationDialog extends AbstractDialog {

	private LocationBean bean;

	/**
	 * The dialog the boxes were last filled for; onStart compares it with the current one to
	 * decide whether to refill.
	 */
	private Dialog boundDialog;

	@Override
	protected boolean onOk() {
		// Copying the boxes into the bean comes first so the name check sees what was typed.
		bindModel();
		boolean result = false;
		if (TextUtils.isEmpty(bean.getName()))
			AbstractDialog.showError(getPasContext(), "Error", "Name can not be empty");
		else {
			// Names are stored upper case, so "clinic a" is saved as "CLINIC A".
			bean.setName(bean.getName().toUpperCase());
			getPasContext().getDbService().insertUpdateLocation(bean);
			result = true;
		}
		return result;
	}

	public static LocationDialog newInstance(LocationBean bean, OnDataChange listner) {
		LocationDialog dlg = new LocationDialog();
		dlg.setDataChangeListner(listner);
		dlg.bean = bean;
		return dlg;
	}

	public void onStart() {
		super.onStart();
		setTitle(bean.getId() == null ? "New Location" : "Update Location");
		// Fill the boxes from the bean only once per dialog, so text typed before a restart is kept.
		if (getDialog() != boundDialog) {
			boundDialog = getDialog();
			bindView();
		}
	}

	@Override
	protected int getResourceId() {
		return R.layout.alert_dialog_location;
	}

	public void bindView() {
		EditText txtName = (EditText) getDialog().findViewById(R.id.txtName);
		EditText txtAddress = (EditText) getDialog().findViewById(R.id.txtAddress);
		EditText txtContact = (EditText) getDialog().findViewById(R.id.txtContact);
		EditText txtTiming = (EditText) getDialog().findViewById(R.id.txtTiming);
		txtName.setText(bean.getName());
		txtAddress.setText(bean.getAddress());
		txtContact.setText(bean.getContact());
		txtTiming.setText(bean.getTiming());
	}

	private void bindModel() {
		EditText txtName = (EditText) getDialog().findViewById(R.id.txtName);
		EditText txtAddress = (EditText) getDialog().findViewById(R.id.txtAddress);
		EditText txtContact = (EditText) getDialog().findViewById(R.id.txtContact);
		EditText txtTiming = (EditText) getDialog().findViewById(R.id.txtTiming);
		bean.setName(CommonUtils.getString(txtName));
		bean.setAddress(CommonUtils.getString(txtAddress));
		bean.setContact(CommonUtils.getString(txtContact));
		bean.setTiming(CommonUtils.getString(txtTiming));
	}

}
