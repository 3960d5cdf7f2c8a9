/*
 * Search popup for active medicines, built on CursorPopUp. show hands the base class a query
 * limited to active rows, a one-parameter LIKE filter on medicine name, and case-insensitive
 * ordering that ignores leading spaces, plus a converter that renders each row as text. Rows
 * become MedicineBean through MedicineMapper. Adding opens a MedicineDialog on a fresh bean and,
 * when the dialog signals a change, selects that bean. Edit and delete do nothing here.
 */
package com.garvitro.rxtab.fragement;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.mapper.MedicineMapper;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.dialog.MedicineDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.model.MedicineBean;

public class MedicinePopup extends CursorPopUp<MedicineBean> {
	AbstractActivity context;

	public MedicinePopup(AbstractActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected String getPrompt() {
		return "Medicine";
	}

	public void show(CursorPopUp.PopupListner<MedicineBean> listner) {

		SimpleCursorAdapter.CursorToStringConverter binder = new SimpleCursorAdapter.CursorToStringConverter() {

			@Override
			public CharSequence convertToString(final Cursor rs) {
				// The label is column 2 followed by column 1 in brackets. String.valueOf turns a
				// null column 2 into the text "null".
				StringBuilder buffer = new StringBuilder(String.valueOf(rs.getString(2)));
				buffer.append(" ( ").append(rs.getString(1)).append(" ) ");
				return buffer.toString();
			}
		};

		SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(SQLs.sel_medicine + " and active=1 ",
				"  and m.medicine_name like ? ",
				" LTRIM(m.medicine_name) COLLATE NOCASE ");
		super.show(listner, sqlParam, binder, false);
	}

	@Override
	protected MedicineBean toObject(Cursor rs) {
		return MedicineMapper.mapMedicine(rs);
	}

	@Override
	protected void onEdit(MedicineBean object, CursorPopUp.PopupListner<MedicineBean> listner) {

	}

	@Override
	protected void onAdd(final CursorPopUp.PopupListner<MedicineBean> listner) {
		final MedicineBean medi = new MedicineBean();
		MedicineDialog addMed = MedicineDialog.newInstance(medi, null, context);
		addMed.setCancelable(true);
		addMed.setDataChangeListner(new OnDataChange() {

			@Override
			public void refresh() {
				// Passes the same bean instance that was handed to the dialog.
				MedicinePopup.this.onSelect(medi);
			}
		});
		context.showDialog(addMed, "MedicineDialog");
	}

	@Override
	protected boolean allowAddEdit() {
		return true;
	}

	@Override
	protected void onDelete(MedicineBean object,
			OnDataChange dataChange) {

	}
}
