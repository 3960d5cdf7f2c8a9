/*
 * Medicine search popup that toggles medicines on and off the activity's current prescription
 * without closing. show filters by medicine name with LIKE and orders by weight and then name.
 * createAdapter builds an RxAdapter over the current PrescriptionBean, so each row's check mark
 * tracks whether its id is prescribed. onItemClick unprescribes a row through RxView if it is
 * found, otherwise passes a MedicineBean from toObject to onSelect. Add goes to RxView, edit opens
 * the medicine screen, and delete removes the row from the database and then refreshes the list.
 */
package com.garvitro.rxtab.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.android.widget.listview.SearchIndexAdapter;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.AddUpdateMedicineActivity;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.view.RxView;

public class RxSelector extends CursorPopUp<MedicineBean> {

    RxView rxView;

    public RxSelector(AbstractActivity context, RxView rxView) {
	super(context);
	this.rxView = rxView;
    }

    public void show(PopupListner<MedicineBean> listner) {
	SimpleCursorAdapter.CursorToStringConverter binder = new SimpleCursorAdapter.CursorToStringConverter() {

	    @Override
	    public CharSequence convertToString(Cursor cursor) {
		// Shows column 1 (the name) followed by the type label of column 2. A null name
		// prints as "null".
		return new StringBuilder(String.valueOf(cursor.getString(1))).append(" ").append(
		        cursor.getString(2)).toString();
	    }
	};
	SearchAdapter.SqlParam param = new SearchAdapter.SqlParam(SQLs.sel_medicine_search,
	        " And m.medicine_name like ? ", " weight desc,medicine_name ");
	super.show(listner, param, binder);
    }

    /**
     * Adapter that marks each row checked when its id is among the bean's prescribed medicines.
     */
    static class RxAdapter extends SearchIndexAdapter<PasDbService> {
	private final PrescriptionBean bean;

	public RxAdapter(AbstractActivity context, int layout, Cursor rs, String[] from,
	        int[] to, SearchAdapter.SqlParam sqlParam, PrescriptionBean bean) {
	    super(context, layout, rs, from, to, sqlParam);
	    this.bean = bean;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	    super.bindView(view, context, cursor);

	    boolean flag = false;
	    // Column 0 of the search query is the medicine id, and the same column is read in
	    // onItemClick and toObject.
	    int _id = cursor.getInt(0);

	    // The check state is worked out on every bind, and false is set explicitly, because
	    // recycled rows keep the state of the row they last showed.
	    for (PrescMedicine prM : bean.getPrescMedicines()) {
		if (prM.getMedicine().getId().equals(_id)) {
		    flag = true;
		}
	    }

	    ((CheckedTextView) view).setChecked(flag);
	}
    }

    @Override
    protected SearchIndexAdapter<PasDbService> createAdapter(AbstractActivity context, SearchAdapter.SqlParam param) {
	// The multiple-choice layout gives CheckedTextView rows, which is what bindView and
	// onItemClick cast each view to.
	RxAdapter adapter = new RxAdapter(context, android.R.layout.simple_list_item_multiple_choice, null,
	        new String[] { "_id" }, new int[] { android.R.id.text1 }, param, rxView.getMyActivity()
	                .getCurrentBean());
	return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	CommonUtils.hideSoftKeyboard(getDialog());
	// A cursor adapter returns its cursor moved to the clicked row, so column reads below refer to
	// that row.
	Cursor rs = (Cursor) parent.getItemAtPosition(position);
	int _id = rs.getInt(0);

	boolean flag = false;
	for (PrescMedicine prM : rxView.getMyActivity().getCurrentBean().getPrescMedicines()) {
	    if (prM.getMedicine().getId().equals(_id)) {
		flag = true;
	    }
	}
	// Tapping a prescribed row removes it and clears the check. Tapping any other row checks it
	// and reports it through onSelect.
	if (flag) {
	    rxView.unPrescribe(_id);
	    ((CheckedTextView) view).setChecked(false);
	} else {
	    ((CheckedTextView) view).setChecked(true);
	    super.onSelect(toObject(rs));
	}
    }

    @Override
    protected boolean allowAddEdit() {
	return true;
    }

    @Override
    protected boolean shouldCloseOnSelect() {
	// Returns false so the popup stays open and several medicines can be toggled in one visit.
	return false;
    }

    @Override
    protected void done() {
	super.done();
    }

    @Override
    protected String getPrompt() {
	return "Medicine";
    }

    @Override
    protected void onAdd(PopupListner<MedicineBean> listner) {
	rxView.onAdd();
    }

    /**
     * Opens the medicine's own screen on it, as RxView.editListItem does.
     */
    @Override
    protected void onEdit(MedicineBean object, PopupListner<MedicineBean> listner) {
	// The popup itself is passed as the result target of the started activity.
	getContext().startActivityForResult(AddUpdateMedicineActivity.createStartIntent(getContext(), object.getId()), this);
    }

    @Override
    protected String getDeleteMessage(MedicineBean object) {
	return "Delete " + object.getMedicineName() + "\n Continue ?";
    }

    @Override
    protected void onDelete(MedicineBean object, OnDataChange refresher) {
	// refresh runs after the delete so the list re-queries without the removed row.
	getContext().getDbService().deleteMedicine(object.getId());
	refresher.refresh();
    }

    @Override
    protected MedicineBean toObject(Cursor rs) {
	MedicineBean c = new MedicineBean();
	c.setId(rs.getInt(0));
	c.setMedicineName(rs.getString(1));
	return c;
    }
}
