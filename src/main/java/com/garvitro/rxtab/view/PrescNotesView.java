/*
 * Shows and edits the note that the current prescription holds for this view's item. Both bind
 * methods read the note from the fragment's current bean rather than from the bean passed in, and
 * show empty text when there is no note. Saving writes the text box content back under the same
 * item.
 */
package com.garvitro.rxtab.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitro.rxtab.fragement.PrescItemfragment;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.CommonUtils;

public class PrescNotesView extends NotesView<PrescriptionBean>{

	public PrescNotesView(PrescItemfragment context, View view, PrescItem tag) {
		super(context, view, tag);
	}
	@Override
	protected void bindNormalView(PrescriptionBean itemBean) {
		NotesBean n = getContext().getCurrentBean().getNote(getTag());
		TextView txt = (TextView) getNormalView();
		if(n != null){
			txt.setText(n.getNotes());
		}else{
			txt.setText("");
		}
	}
	
	@Override
	protected void bindEditView(PrescriptionBean itemBean) {
		NotesBean n = getContext().getCurrentBean().getNote(getTag());
		EditText txt = getTextBox();
		if(n != null){
			txt.setText(n.getNotes());
		}else{
			txt.setText("");
		}
	}
	
	@Override
	protected boolean validateAndSave(boolean netUpdate) {
		EditText txtContent = getTextBox();
		String noteTxt = CommonUtils.getString(txtContent);
		// Always accepts, so an empty box is stored as an empty note rather than rejected.
		getContext().getCurrentBean().addPrescNotes(getTag(), noteTxt);
		return true;
	}
	
	@Override
	public void clear(){
		// Clearing writes an empty string as this item's note, and the base keyboard hiding is
		// skipped.
		getContext().getCurrentBean().addPrescNotes(getTag(), "");
	}

	
}
