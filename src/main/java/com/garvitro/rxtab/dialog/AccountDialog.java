/*
 * Edits the name of an AccountBean and, when isAccount is set, its income, expense or other type.
 * It rejects empty names and names held by a different account, then saves and syncs the record.
 * bindView copies the bean into the views once per dialog, and bindModel copies the views back on
 * OK.
 */
package com.garvitro.rxtab.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.AccountType;
import com.garvitro.rxtab.util.general.CommonUtils;

public class AccountDialog extends AbstractDialog{

	private AccountBean bean;
	/**
	 * Controls whether the type radio group is shown; when it is false, the type is always saved
	 * as OTHER.
	 */
	private boolean isAccount = false;

	private Dialog boundDialog;

	@Override
	protected boolean onOk() {
		boolean ok = false;
		bindModel();
		if (TextUtils.isEmpty(bean.getName())) {
			showError(getPasContext(), "Missing Value", "Account Name Can Not Be Empty");
		} else {
			//check duplicate
			// Any other account already using this name blocks the save.
			AccountBean acc = getPasContext().getDbService().findAccountByName(bean.getName());
			// A match is allowed only when it is this same record. Editing id 5 and finding id 5
			// passes; finding id 7, or saving a new bean whose id is null, fails.
			if (acc != null && (bean.getId() == null || !bean.getId().equals(acc.getId()))) {
				showError(getPasContext(), "Duplication", "Account Already Exists with Same Name");
				return ok;
			}
			getPasContext().getDbService().insertUpdateAccount(bean);
			// Sync is called after the write, using the bean's id as it stands after
			// insertUpdateAccount.
			getPasContext().getDbService().sync("Accounts",bean.getId());
			ok = true;
		}
		return ok;
	}

	@Override
	protected int getResourceId() {
		return R.layout.alert_dialog_account;
	}

	public static AccountDialog newInstance(AccountBean bean, boolean isAccount,OnDataChange dataChangeListner) {
		AccountDialog dlg = new AccountDialog();
		dlg.bean = bean;
		dlg.isAccount = isAccount;
		dlg.setDataChangeListner(dataChangeListner);
		return dlg;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The title shows whether the bean has been stored yet, judged by a null id.
		setTitle(bean.getId() == null ? "New Account" : "Update Account");
		// Fill the fields from the bean only once per dialog, so text typed before a restart is kept.
		if (getDialog() != boundDialog) {
			boundDialog = getDialog();
			bindView();
		}
	}

	public void bindView() {
		EditText txtName = (EditText) getDialog().findViewById(R.id.txtName);
		txtName.setText(bean.getName());
		if (isAccount) {
			getDialog().findViewById(R.id.containerAccountType).setVisibility(View.VISIBLE);
			// Any type other than INCOME or EXPENSES, including OTHER, checks the Others button.
			switch (bean.getType()) {
			case INCOME:
				((RadioButton) getDialog().findViewById(R.id.rbIncome)).setChecked(true);
				break;
			case EXPENSES:
				((RadioButton) getDialog().findViewById(R.id.rbExpenses)).setChecked(true);
				break;
			default:
					((RadioButton) getDialog().findViewById(R.id.rbOthers)).setChecked(true);
					break;
			}
		} else {
			getDialog().findViewById(R.id.containerAccountType).setVisibility(View.GONE);
		}
	}

	private void bindModel() {
		EditText txtName = (EditText) getDialog().findViewById(R.id.txtName);
		bean.setName(CommonUtils.getString(txtName));
		if (isAccount) {
			RadioButton rbIncome = (RadioButton) getDialog().findViewById(R.id.rbIncome);
			RadioButton rbExpenses = (RadioButton) getDialog().findViewById(R.id.rbExpenses);
			// Income takes priority over Expenses; if neither is checked, the type falls back to
			// OTHER.
			bean.setType( rbIncome.isChecked() ? AccountType.INCOME: rbExpenses.isChecked() ? AccountType.EXPENSES : AccountType.OTHER);
		} else {
			bean.setType(AccountType.OTHER);
		}
	}
}
