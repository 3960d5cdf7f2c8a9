/*
 * Lets the user search for and pick a company through the shared CursorPopUp list, with add, edit
 * and delete enabled. Add and edit open CompanyDialog, whose successful save passes the company to
 * the selection listener.
 */
package com.garvitro.rxtab.dialog;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.model.CompanyBean;

public class CompanySelector extends CursorPopUp<CompanyBean> {

	public CompanySelector(AbstractActivity context) {
		super(context);
	}

	public void show(PopupListner<CompanyBean> listner) {
		String sql = SQLs.sel_company;
		SearchAdapter.SqlParam param = new SearchAdapter.SqlParam(sql,
				" and upper(name) like ?", " name ");
		SimpleCursorAdapter.CursorToStringConverter convertor = new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				// Only the name column is shown in the list.
				return cursor.getString(1);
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
		return "Company";
	}

	@Override
	protected void onAdd(final PopupListner<CompanyBean> listner) {
		final CompanyBean ob = new CompanyBean();
		CompanyDialog dlg = CompanyDialog.newInstance(ob, new OnDataChange() {
			@Override
			public void refresh() {
				// Called after CompanyDialog's OK succeeded, so ob carries the saved name; the
				// second argument is null.
				listner.onSelect(ob, null);
			}
		});
		getContext().showDialog(dlg, "dialog");
	}

	@Override
	protected void onEdit(final CompanyBean object,
			final PopupListner<CompanyBean> listner) {
		CompanyDialog dlg = CompanyDialog.newInstance(object,new OnDataChange() {
			@Override
			public void refresh() {
				listner.onSelect(object, null);
			}
		});
		getContext().showDialog(dlg, "dialog");
	}

	@Override
	protected String getDeleteMessage(CompanyBean object) {
		return "Delete " + object.getName() + "\n All Medicines of this company will also be deleted.\n Continue ?";
	}
	
	@Override
	protected void onDelete(CompanyBean object, OnDataChange refresher) {
		// Deletes by id, then runs the refresher so the list reloads.
		getContext().getDbService().deleteCompany(object.getId());
		refresher.refresh();
	}
	
	@Override
	protected CompanyBean toObject(Cursor rs) {
		CompanyBean c = new CompanyBean();
		// Column 0 is the id and column 1 the name, the same column the display converter shows.
		c.setId(rs.getInt(0));
		c.setName(rs.getString(1));
		return c;
	}
}
