/*
 * Contact picker built on PopUp, listing database contacts sorted by their natural order, with add
 * and edit enabled. Add and edit open ContactDialog on a bean. When that dialog reports a change,
 * the same bean goes to the listener as the selection. Delete removes the contact by id and then
 * calls the refresher.
 */
package com.garvitro.rxtab.dialog;

import android.content.Context;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.ContactBean;

import java.util.Collections;
import java.util.List;

import widget.listview.IndexAdapter;

public class RefSelector extends PopUp<ContactBean> {

	public RefSelector(AbstractActivity context) {
		super(context);
	}

	@Override
	protected IndexAdapter<ContactBean> createAdapter(Context context) {
		List<ContactBean> lst = getContext().getDbService().selecteContacts();
		// Sorting relies on ContactBean's own compareTo, and the list is sorted before the adapter
		// receives it.
		Collections.sort(lst);
		return new IndexAdapter<>(context, android.R.layout.simple_list_item_activated_1, lst);
	}

	@Override
	protected boolean allowAddEdit() {
		return true;
	}

	@Override
	protected void onAdd(final PopupListner<ContactBean> listner) {
		// The blank bean is filled in by the dialog, so the listener receives the bean in the
		// state the dialog left it.
		final ContactBean bean = new ContactBean();
		ContactDialog dlg = ContactDialog.newInstance(bean, new OnDataChange() {
			
			@Override
			public void refresh() {
				listner.onSelect(bean);
			}
		});
		getContext().showDialog(dlg, "refdialog");
	}

	@Override
	protected void onEdit(final ContactBean object, final PopupListner<ContactBean> listner) {
		ContactDialog dlg = ContactDialog.newInstance(object, new OnDataChange() {
			
			@Override
			public void refresh() {
				listner.onSelect(object);
			}
		});
		getContext().showDialog(dlg, "refdialog");
	}

	@Override
	protected void onDelete(ContactBean object, OnDataChange refresher) {
		getContext().getDbService().deleteContact(object.getId());
		refresher.refresh();
	}

	@Override
	protected void onSelect(PopupListner<ContactBean> listner, ContactBean object) {
		listner.onSelect(object);
	}
}
