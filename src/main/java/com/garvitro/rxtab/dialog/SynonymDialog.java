/*
 * Adds or edits one dictionary entry, a code paired with a value. A non-null id loads the existing
 * pair when the dialog starts; a null id starts with empty fields. OK saves the pair, and Save
 * also clears the fields and id so the next entry is added as new.
 */
package com.garvitro.rxtab.dialog;

import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.util.general.CommonUtils;

public class SynonymDialog extends AbstractDialog{

	private Integer id;
	private EditText txtCode;
	private EditText txtValue;


	@Override
	public void onStart() {
		super.onStart();
		setTitle("Manage Dictionary");
		txtCode = (EditText) getDialog().findViewById(R.id.txtCode);
		txtValue = (EditText) getDialog().findViewById(R.id.txtValue);
		// The lookup result is read as r[0] for the code and r[1] for the value, and a null result
		// leaves the fields untouched.
		if(id != null){
			String[] r = getDbService().findSynonumById(id);
			if(r != null){
				txtCode.setText(CommonUtils.emptyIfNull(r[0]));
				txtValue.setText(CommonUtils.emptyIfNull(r[1]));
			}
		}else{
			txtCode.setText("");
			txtValue.setText("");
		}
	}


	@Override
	protected int getResourceId() {
		return R.layout.dictionary_add_edit;
	}

	public static SynonymDialog newInstance(Integer id,OnDataChange listner){
		SynonymDialog dlg = new SynonymDialog();
		dlg.id = id;
		dlg.setDataChangeListner(listner);
		return dlg;
	}


	@Override
	protected boolean onOk() {
		return createSynonym();
	}

	@Override
	protected void onSave() {
		// Clearing id after a successful save makes the next save insert a new entry instead of
		// updating this one.
		if(createSynonym()){
			txtValue.setText("");
			txtCode.setText("");
			id=null;
		}
	}

	private boolean createSynonym() {
		boolean validated = false;
		String code = CommonUtils.getString(this.txtCode);
		String label = CommonUtils.getString(this.txtValue);
		PasDbService dbService;
		// Both code and value must be non-empty. The current id, null for a new entry, is passed
		// to the insert-or-update call.
		if (!CommonUtils.isEmpty(code) && !CommonUtils.isEmpty(label)) {
			dbService = getDbService();
			dbService.insertUpdateSynonum(id, code, label);
			validated = true;
		} else {
			showError(getActivity(), "Missing value",
					"Empty Code/value");
		}

		return validated;
	}

}
