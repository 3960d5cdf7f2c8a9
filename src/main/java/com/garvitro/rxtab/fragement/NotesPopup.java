/*
 * Builds a "Notes" picker popup that lists the RxItemTmpl note templates belonging to one item. It
 * does this by passing a SQL query and a cursor-to-text converter to the shared CursorPopUp show
 * method. Each cursor row becomes an object through RxItemTmplMapper, and adding or editing is
 * turned off.
 */
package com.garvitro.rxtab.fragement;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.mapper.RxItemTmplMapper;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.model.RxItemTmpl;

public class NotesPopup extends
		CursorPopUp<RxItemTmpl> {

	Integer tempId;

	public NotesPopup(AbstractActivity context) {
		super(context);
	}
	

	/**
	 * tempId selects the item whose templates are listed. With the one-argument constructor it
	 * stays null, the clause becomes item_id=null, and in SQL that comparison matches no rows.
	 */
	public NotesPopup(AbstractActivity context,
			Integer tempId) {
		super(context);
		this.tempId = tempId;
	}

	@Override
	protected String getPrompt() {
		return "Notes";
	}

	public void show(PopupListner<RxItemTmpl> listner) {
		SimpleCursorAdapter.CursorToStringConverter binder = new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {

				// Column index 1 is the display text, so this depends on the column order of
				// SQLs.sel_item_tmpl.
				return cursor.getString(1);
			}
		};

		// tempId is joined directly into the SQL text, not bound as a parameter.
		SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(
						SQLs.sel_item_tmpl + "  where item_id="
								+ tempId, "  ",
				" LTRIM(template) COLLATE NOCASE ");


		super.show(listner, sqlParam, binder);
	}

	@Override
	protected RxItemTmpl toObject(Cursor rs) {
		// Maps the row the cursor is currently positioned on.
		return RxItemTmplMapper.mapItemTmpl(rs);

	}

	@Override
	protected void onEdit(RxItemTmpl object,
			PopupListner<RxItemTmpl> listner) {

	}

	@Override
	protected void onAdd(PopupListner<RxItemTmpl> listner) {
	}

	

	@Override
	protected void onDelete(RxItemTmpl object, com.garvitro.rxtab.dialog.OnDataChange refresher) {
	}

	@Override
	protected boolean allowAddEdit() {

		return false;
	}

}
