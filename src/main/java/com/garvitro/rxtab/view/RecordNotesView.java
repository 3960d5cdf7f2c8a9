/*
 * Lists a patient record's notes for one item and adds new ones. The normal view is a vertical
 * list rebuilt from the bean's notes, keeping only notes whose item equals this view's tag. Each
 * row carries its note as a tag and opens a remove menu when clicked. The edit box always starts
 * empty, and saving passes its text to the bean's addPrescNotes under the tag.
 */
package com.garvitro.rxtab.view;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garvitro.rxtab.fragement.PatientRecordFragment;
import com.garvitro.rxtab.model.PatientNotes;
import com.garvitro.rxtab.model.PatientRecordBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.Collection;

public class RecordNotesView extends NotesView<PatientRecordBean>{

	public RecordNotesView(PatientRecordFragment context, View view, PrescItem tag) {
		super(context, view, tag);
	}
	@Override
	protected void bindNormalView(PatientRecordBean itemBean) {
		Collection<PatientNotes> lst = itemBean.getPrescNotes();
		LinearLayout container = (LinearLayout) getNormalView();
		// The list is rebuilt from scratch on every bind, so calling this again after a removal
		// leaves no stale rows.
		container.removeAllViews();
		View view;
		for(final PatientNotes bean : lst){
			if(bean.getItem().equals(getTag())){
				view = LayoutInflater.from(getContext().getActivity()).inflate(android.R.layout.simple_list_item_1, null);
				container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				// The root of simple_list_item_1 is itself a TextView with id text1, which is the
				// id onClick matches.
				TextView txtNote = (TextView)view;
				// The note is kept as the tag so onClick knows which note to remove.
				txtNote.setTag(bean);
				txtNote.setOnClickListener(this);
				txtNote.setText(Html.fromHtml(PrescriptionViewHelper.asHtml(bean)));
			}
		}
	}
	
	@Override
	protected View createNormalView() {
		LinearLayout lyout = new LinearLayout(getContext().getActivity());
		lyout.setOrientation(LinearLayout.VERTICAL);
		return lyout;
	}
	
	@Override
	public void onClick(View v) {
		// Only note rows (text1) open the remove menu; every other click goes to the base handler.
		switch(v.getId()){
			case android.R.id.text1:
				final PatientNotes bean = (PatientNotes)v.getTag();
				showDeleteConfirm(bean,v);
			break;
			default:
				super.onClick(v);
		}
	}

	private void showDeleteConfirm(final PatientNotes bean,View anchor) {
		PopupMenu popupMenu = new PopupMenu(getContext().getActivity(), anchor);
		popupMenu.getMenu().add("Remove");
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Removes the note from the fragment's current bean, then rebuilds the list from
				// that same bean so the row disappears.
				getContext().getCurrentBean().getPrescNotes().remove(bean);
				bindNormalView(getContext().getCurrentBean());
				return true;
			}
		});		
		popupMenu.show();
	}
	
	@Override
	protected void bindEditView(PatientRecordBean itemBean) {
		// The box is emptied on every bind, so each edit adds a new note instead of changing an
		// existing one.
		getTextBox().setText("");
	}
	
	@Override
	protected boolean validateAndSave(boolean netUpdate) {
		EditText txtContent = getTextBox();
		String noteTxt = CommonUtils.getString(txtContent);
		getContext().getCurrentBean().addPrescNotes(getTag(), noteTxt);
		return true;
	}
	
	/**
	 * Empty on purpose: the notes stay and the base keyboard hiding is skipped.
	 */
	@Override
	public void clear(){
	}
}
