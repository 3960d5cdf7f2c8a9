/*
 * Edits a contact in a dialog: the three fields are filled from the bean when the dialog starts,
 * copied back into that same bean when OK is pressed, and the bean is then saved and synced
 * through the database service. The bean given to newInstance is changed in place, so the caller
 * sees the typed values even when an empty name stops the save.
 */
package com.garvitro.rxtab.dialog;

import android.text.TextUtils;
import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.ContactBean;
import com.garvitro.rxtab.util.general.CommonUtils;

public class ContactDialog extends AbstractDialog {

	private ContactBean bean;

	@Override
	protected boolean onOk() {
		boolean saved = false;
		bindModel();
		// An empty name skips both database calls and makes onOk return false; sync runs only
		// after insertUpdateContact and reads the id the bean holds at that point.
		if (!TextUtils.isEmpty(bean.getName())) {
			getPasContext().getDbService().insertUpdateContact(bean);
			getPasContext().getDbService().sync("Contact", bean.getId());
			saved = true;
		}	
		return saved;
	}

	@Override
	protected int getResourceId() {
		return R.layout.alert_dialog_contact;
	}
	
	/**
	 * The bean is kept by reference, not copied, which is why edits made in bindModel reach the
	 * caller.
	 */
	public static ContactDialog newInstance(ContactBean bean,OnDataChange listner){
		ContactDialog dlg = new ContactDialog();
		dlg.bean=bean;
		dlg.setDataChangeListner(listner);
		return dlg;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setTitle("Manage Contact");
		bindView();
	}

	/**
	 * Runs on every onStart, so the fields are refilled from the bean each time the dialog becomes
	 * visible.
	 */
	public void bindView() {
		EditText txtName = (EditText) getDialog().findViewById(R.id.txtName);
		EditText txtAddress = (EditText) getDialog().findViewById(
				R.id.txtAddress);
		EditText txtContact = (EditText) getDialog().findViewById(
				R.id.txtContact);
		txtName.setText(bean.getName());
		txtAddress.setText(bean.getAddress());
		txtContact.setText(bean.getContact());
	}

	/**
	 * Reads the same three view ids as bindView; onOk calls it first so the name check sees the
	 * text just typed.
	 */
	private void bindModel() {
		EditText txtName = (EditText) getDialog().findViewById(R.id.txtName);
		EditText txtAddress = (EditText) getDialog().findViewById(
				R.id.txtAddress);
		EditText txtContact = (EditText) getDialog().findViewById(
				R.id.txtContact);
		bean.setName( CommonUtils.getString(txtName));
		bean.setAddress(CommonUtils.getString(txtAddress));
		bean.setContact( CommonUtils.getString(txtContact));
	}
	

}
