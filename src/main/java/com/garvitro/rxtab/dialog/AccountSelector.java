/*
 * Lets the user search for and pick an account through the shared CursorPopUp list, with add, edit
 * and delete actions enabled. New and edited accounts open in AccountDialog with the type choice
 * hidden. After a successful save, the bean goes straight to the selection listener.
 */
package com.garvitro.rxtab.dialog;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.util.general.CommonUtils;

public class AccountSelector extends CursorPopUp<AccountBean> {

	public AccountSelector(AbstractActivity context) {
		super(context);
	}

	public void show(PopupListner<AccountBean> listner) {
		// The 1=1 clause lets the like filter be appended with a leading And, whether or not
		// another condition comes before it.
		SearchAdapter.SqlParam param = new SearchAdapter.SqlParam(SQLs.sel_account_selector + " Where 1=1","And name like ?","name");
		SimpleCursorAdapter.CursorToStringConverter convertor = new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				// The list text joins columns 1 and 2 with " - ".
				return CommonUtils.append(" - ",cursor.getString(1),cursor.getString(2));
			}
		};
		super.show(listner, param, convertor);
	}

	@Override
	protected boolean allowAddEdit() {
		return true;
	}

	@Override
	protected String getPrompt() {
		return "Account";
	}

	@Override
	protected void onAdd(final PopupListner<AccountBean> listner) {
		final AccountBean acc = new AccountBean();
		// Accounts created from this picker are flagged as external before they are saved.
		acc.setExternal(true);
		AccountDialog dlg = AccountDialog.newInstance(acc,false,new OnDataChange() {
			@Override
			public void refresh() {
				// Runs only after AccountDialog's OK succeeded, so the listener receives the saved
				// bean; the second argument is null.
				listner.onSelect(acc,null);
			}
		});
		getContext().showDialog(dlg, "feesdialog");
	}

	@Override
	protected void onEdit(final AccountBean acc,final PopupListner<AccountBean> listner) {
		AccountDialog dlg = AccountDialog.newInstance(acc,false,new OnDataChange() {
			@Override
			public void refresh() {
				listner.onSelect(acc,null);
			}
		});
		getContext().showDialog(dlg, "feesdialog");
	}

	@Override
	protected String getDeleteMessage(AccountBean object) {
		return "Delete " + object.getName()+ "\n All Medicines of this company will also be deleted.\n Continue ?";
	}
	
	@Override
	protected void onDelete(AccountBean object, OnDataChange refresher) {
		getContext().getDbService().deleteAccount(object.getId());
		// The refresher runs after the delete so the list can reload.
		refresher.refresh();
	}

	@Override
	protected AccountBean toObject(Cursor rs) {
		AccountBean acc = new AccountBean();
		// Only the id and name are read into the bean; column 2 is used only for the display text.
		acc.setId(rs.getInt(0));
		acc.setName(rs.getString(1));
		return acc;
	}
}
