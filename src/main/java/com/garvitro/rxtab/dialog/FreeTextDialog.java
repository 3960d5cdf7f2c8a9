/*
 * Adds or edits one free-text entry of a given FreeTextType. The field shows the type as its hint
 * and the given text as its value, and OK saves a non-empty value through insertUpdateFreeText
 * together with the type and id.
 */
package com.garvitro.rxtab.dialog;

import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.FreeTextType;
import com.garvitro.rxtab.util.general.CommonUtils;

public class FreeTextDialog extends AbstractDialog {

	private FreeTextType type;
	/**
	 * Passed unchanged to insertUpdateFreeText together with the type.
	 */
	private Integer txtId;
	private String text;
	private EditText txtCode;

	public static FreeTextDialog newInstance(FreeTextType type, Integer id, String text, OnDataChange listner) {
		FreeTextDialog dlg = new FreeTextDialog();
		dlg.type = type;
		dlg.txtId = id;
		dlg.text = text;
		dlg.setDataChangeListner(listner);
		return dlg;
	}

	@Override
	public void onStart() {
		super.onStart();
		txtCode = (EditText) getDialog().findViewById(R.id.txtCode);
		txtCode.setHint(type.toString());
		txtCode.setText(CommonUtils.emptyIfNull(text));
	}

	@Override
	protected int getResourceId() {
		return R.layout.free_text_add_edit;
	}

	@Override
	protected boolean onOk() {
		return createUpdateFreeText();
	}

	/**
	 * An empty value shows an error and returns false without touching the database; only a
	 * non-empty value is saved, and then the method returns true.
	 */
	private boolean createUpdateFreeText() {
		boolean saved = false;
		String lbl = CommonUtils.getString(txtCode);
		if (CommonUtils.isEmpty(lbl)) {
			showError(getActivity(), "Missing value", "Empty Value");
		} else {
			PasDbService dbService = getDbService();
			dbService.insertUpdateFreeText(type, txtId, lbl);
			saved = true;
		}
		return saved;
	}
}
